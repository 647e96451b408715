package com.hikvision.automobile.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.ViolationDesActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.utils.LocationHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Picture, video and violation reports against the cloud stand-in, third-party share, album. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Fixed-width fields make these strings sort in time order, so the send-time check can compare
     * them as text.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        // ISP_Images is emptied so the album's folder counts start from a known state.
        TestHosts.clean(new File(Environment.getExternalStorageDirectory(), "ISP_Images"));
        cloud = TestHosts.startCloud();
        MyApplication.getInstance().setUserId("+86-13800000009");
        // The session comes from registering with the cloud server, so uploads are accepted for
        // this user.
        MyApplication.getInstance().setSessionId(TestHosts.register(cloud, "+86-13800000009", "secret", "Carol"));
        // With this fix and no place name, the report's address reads "30.27410, 120.15510", five
        // decimals each.
        TestHosts.location(30.2741, 120.1551);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void pictureReportUploadsPictureWithTextAndPlace() throws Exception {
        String path = file(StoragePaths.imageDir, "p1.jpg", CameraServer.sampleJpeg(64, 48, 1));
        final ReportImageActivity activity = start(ReportImageActivity.class, 1, 1, path);
        awaitPlace(activity);
        text(activity, R.id.contentET, "pothole on main street");
        activity.findViewById(R.id.ll_platform_image).performClick();
        JSONObject log = awaitLog(1);
        assertEquals("pothole on main street", log.getString("textContent"));
        assertEquals("30.27410, 120.15510", log.getString("address"));
        assertEquals(1, log.getJSONArray("imageUrls").size());
        assertEquals(1, log.getIntValue("msgType"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_share_success_mask).getVisibility() == View.VISIBLE;
            }
        });
        // After the success mask shows, 3 s of main-looper time lets the screen close itself.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureReportCountsThePicturesOnScreen() throws Exception {
        String one = file(StoragePaths.imageDir, "p3.jpg", CameraServer.sampleJpeg(64, 48, 3));
        String two = file(StoragePaths.imageDir, "p4.jpg", CameraServer.sampleJpeg(64, 48, 4));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportImageActivity.class);
        // A single path with no list must still count as one picture.
        intent.putExtra("singleImagePath", one); // a single path and no list
        ReportImageActivity activity = Robolectric.buildActivity(ReportImageActivity.class, intent).setup().get();
        awaitPlace(activity);
        text(activity, R.id.contentET, "single");
        activity.findViewById(R.id.ll_platform_image).performClick();
        assertEquals(1, awaitLog(1).getJSONArray("imageUrls").size());

        activity = start(ReportImageActivity.class, 1, 1, one, two);
        awaitPlace(activity);
        ((GridView) activity.findViewById(R.id.imageGrid)).performItemClick(null, 0, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        ArrayList<MediaItem> left = new ArrayList<>();
        // Keeping only the item at index 1 stands for the preview returning with the first one
        // deleted; the report then uploads 1 picture, not 2.
        left.add((MediaItem) preview.getParcelableArrayListExtra("current_image_items").get(1)); // the first one deleted there
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("current_image_items", left));
        text(activity, R.id.contentET, "one left");
        activity.findViewById(R.id.ll_platform_image).performClick();
        assertEquals(1, awaitLog(2).getJSONArray("imageUrls").size());
    }

    @Test
    public void videoReportUploadsClip() throws Exception {
        String path = file(StoragePaths.normalDir, "v1.mp4", CameraServer.sampleClip("avc1"));
        ReportVideoActivity activity = start(ReportVideoActivity.class, 2, 1, path);
        awaitPlace(activity);
        text(activity, R.id.contentET, "near miss");
        activity.findViewById(R.id.ll_platform_video).performClick();
        JSONObject log = awaitLog(1);
        assertEquals("near miss", log.getString("textContent"));
        assertEquals(2, log.getIntValue("msgType"));
        assertTrue(log.getString("mediaUrl").endsWith("/v1.mp4"));
    }

    @Test
    public void videoReportKeepsPickedPlaceAfterLaterFix() throws Exception {
        String path = file(StoragePaths.normalDir, "v7.mp4", CameraServer.sampleClip("avc1"));
        ReportVideoActivity activity = start(ReportVideoActivity.class, 2, 1, path);
        awaitPlace(activity);
        // The place is picked on the location screen and handed back as a PoiInfo.
        activity.findViewById(R.id.location_layout).performClick();
        PoiInfo picked = new PoiInfo();
        picked.name = "West Lake";
        picked.location = new LatLng(30.25, 120.14);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("poi_info", picked));
        // A later fix at other coordinates must not replace the place the user picked.
        TestHosts.location(31.2304, 121.4737);
        LocationHelper.getInstance().startLocation();
        ShadowLooper.idleMainLooper(); // the new fix and its reverse geocode
        text(activity, R.id.contentET, "near miss");
        activity.findViewById(R.id.ll_platform_video).performClick();
        JSONObject log = awaitLog(1);
        assertEquals("West Lake", log.getString("address"));
        assertEquals(30.25, log.getDoubleValue("latitude"), 1e-9);
        assertEquals(120.14, log.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void albumRefusesH265Clip() throws Exception {
        // An "hvc1" sample is an H.265 clip; tapping it shows h265_unsuport and selects nothing.
        file(StoragePaths.normalDir, "h265.mp4", CameraServer.sampleClip("hvc1"));
        AlbumActivity activity = album(2);
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        grid.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.h265_unsuport), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((MediaGridAdapter) grid.getAdapter()).getSelectedCount());
    }

    @Test
    public void albumWithPriorCountFinishesWithNothingPickedHere() throws Exception {
        file(StoragePaths.normalDir, "v4.mp4", CameraServer.sampleClip("avc1"));
        file(StoragePaths.imageDir, "w.jpg", CameraServer.sampleJpeg(8, 8, 0));
        // With one item already selected elsewhere, finishing with nothing picked here still
        // returns OK.
        AlbumActivity video = album(2, new Intent().putExtra("current_selected_count", 1));
        video.findViewById(R.id.text_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());

        // In WeChat mode, finishing with nothing picked here closes without sending anything.
        AlbumActivity weChat = album(1, new Intent().putExtra("current_selected_count", 1).putExtra("isShareToWeChat", true));
        WXAPIFactory.sent.clear();
        weChat.findViewById(R.id.text_finish).performClick();
        assertTrue(weChat.isFinishing());
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void videoPreviewPlaysClipThenOpensVideoReport() throws Exception {
        file(StoragePaths.normalDir, "v3.mp4", CameraServer.sampleClip("avc1"));
        AlbumActivity album = album(2);
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.preview).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ReportPreviewActivity.class.getName(), intent.getComponent().getClassName());
        // -1 is set first, so a port of 0 or more afterwards proves the preview started playing.
        Player.lastPlayedPort = -1;
        ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) preview.findViewById(R.id.sv);
        // Robolectric does not create surfaces, so the surface callbacks are fired by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(Player.lastPlayedPort >= 0);
        preview.findViewById(R.id.text_finish).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ReportVideoActivity.class.getName(), next.getComponent().getClassName());
        // The album closes once its preview moves on to the report.
        assertTrue(album.isFinishing());
    }

    @Test
    public void picturePreviewDropsUnselectedPictureAndGoesBack() throws Exception {
        file(StoragePaths.imageDir, "s1.jpg", CameraServer.sampleJpeg(8, 8, 1));
        file(StoragePaths.imageDir, "s2.jpg", CameraServer.sampleJpeg(8, 8, 2));
        AlbumActivity album = album(1);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        // Positions 1 and 2 are pictures; position 0 is the camera tile for share type 1.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        album.findViewById(R.id.preview).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.iv_back_landscape).performClick();
        assertTrue(preview.isFinishing());

        preview = Robolectric.buildActivity(ReportPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.btn_select).performClick(); // the picture shown is dropped
        // Two pictures were selected and the one shown was dropped, leaving 1.
        assertEquals("1", ((TextView) preview.findViewById(R.id.tv_album_number_selected)).getText().toString());
        preview.findViewById(R.id.text_finish).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(ReportImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getParcelableArrayListExtra("selected_image_items").size());
    }

    @Test
    public void cameraTileTakesPictureIntoReport() throws Exception {
        // Mounted storage and a media provider are what the camera tile's capture target needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaScanStandIn.class).create(MediaStore.AUTHORITY);
        file(StoragePaths.imageDir, "a.jpg", CameraServer.sampleJpeg(8, 8, 0));
        AlbumActivity album = album(1);
        ((GridView) album.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
        Intent capture = shadowOf(album).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        String path = ((Uri) capture.getParcelableExtra("output")).getPath();
        // Writes a picture at the capture's output path as a camera app would.
        file(new File(path).getParent(), new File(path).getName(), CameraServer.sampleJpeg(64, 48, 3));
        shadowOf(album).receiveResult(capture, Activity.RESULT_OK, null);
        Intent previewIntent = shadowOf(album).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.text_finish).performClick();
        Intent report = shadowOf(preview).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The captured picture reaches the report as its single path.
        assertEquals(path, report.getStringExtra("singleImagePath"));
        shadowOf(album).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
    }

    @Test
    public void violationReportCarriesCarPlaceTimeAndDescription() throws Exception {
        String path = file(StoragePaths.normalDir, "v2.mp4", CameraServer.sampleClip("avc1"));
        ReportActivity activity = start(ReportActivity.class, 2, 2, path);
        awaitPlace(activity);
        text(activity, R.id.contentET, "report");
        text(activity, R.id.et_car_num, "ZJ-A12345");
        text(activity, R.id.et_occur_address, "Bridge exit");
        text(activity, R.id.et_occur_content, "cut in line");
        text(activity, R.id.et_occur_describe, "Illegal overtaking");
        activity.findViewById(R.id.date_time_textpreference).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.syn_system_time)).setChecked(false); // stops the clock
        ShadowLooper.idleMainLooper(); // its first tick, sent as the dialog opened
        ((DatePicker) dialog.findViewById(R.id.date)).updateDate(2025, Calendar.NOVEMBER, 3);
        ((NumberPicker) dialog.findViewById(R.id.hour)).setValue(17);
        ((NumberPicker) dialog.findViewById(R.id.minute)).setValue(42);
        ((NumberPicker) dialog.findViewById(R.id.second)).setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.sendBtn).performClick();
        JSONObject log = awaitLog(1);
        assertEquals(2, log.getIntValue("type"));
        assertEquals("ZJ-A12345", log.getString("carNum"));
        assertEquals("Bridge exit", log.getString("occurAddress"));
        assertEquals("Illegal overtaking", log.getString("occurDescribe"));
        assertEquals("cut in line", log.getString("textContent"));
        // Calendar.NOVEMBER is 10 because months count from zero, and the report shows it as 11.
        assertEquals("2025-11-03 17:42:05", log.getString("occurTime"));
        assertTrue(log.getString("mediaUrl").endsWith("/v2.mp4"));

        activity = start(ReportActivity.class, 2, 2, path); // time row untouched: the moment of sending
        awaitPlace(activity);
        text(activity, R.id.contentET, "report");
        // One second of slack before sending; the sent time must lie between this and now.
        String before = TIME.format(new Date(System.currentTimeMillis() - 1000));
        activity.findViewById(R.id.sendBtn).performClick();
        String sent = awaitLog(2).getString("occurTime");
        assertTrue(sent, sent != null && sent.compareTo(before) >= 0 && sent.compareTo(TIME.format(new Date())) <= 0);
    }

    @Test
    public void violationReportCanBeSentAgainAfterFailedUpload() throws Exception {
        String path = file(StoragePaths.normalDir, "v5.mp4", CameraServer.sampleClip("avc1"));
        final ReportActivity activity = start(ReportActivity.class, 2, 2, path);
        awaitPlace(activity);
        text(activity, R.id.contentET, "report");
        new File(path).delete(); // the clip is gone by the time it is sent
        activity.findViewById(R.id.sendBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a failed upload the send button is enabled again, so the report can be resent.
        assertTrue(activity.findViewById(R.id.sendBtn).isEnabled());
    }

    @Test
    public void violationTimeClockStopsWhenScreenCloses() throws Exception {
        String path = file(StoragePaths.normalDir, "v6.mp4", CameraServer.sampleClip("avc1"));
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class,
                intent(ReportActivity.class, 2, 2, path)).setup();
        controller.get().findViewById(R.id.date_time_textpreference).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        // Destroying the screen must leave no timer behind.
        assertNull(ReflectionHelpers.getField(controller.get(), "timer"));
    }

    @Test
    public void violationDescriptionReturnsChosenText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationDesActivity.class);
        intent.putExtra("chosen", "Speeding");
        ViolationDesActivity activity = Robolectric.buildActivity(ViolationDesActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_describe);
        // The list holds 20 descriptions, and row 2 returns "Wrong-way driving".
        assertEquals(20, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Wrong-way driving", shadowOf(activity).getResultIntent().getStringExtra("chosen"));
    }

    @Test
    public void shareButtonsHandPictureToShareServices() throws Exception {
        String path = file(StoragePaths.imageDir, "p2.jpg", CameraServer.sampleJpeg(64, 48, 2));
        ReportImageActivity activity = start(ReportImageActivity.class, 1, 1, path);
        WXAPIFactory.sent.clear();
        activity.findViewById(R.id.ll_image_wechat_image).performClick();
        // The first request handed to WeChat carries the picture's path for a chat share.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(path, ((WXImageObject) req.message.mediaObject).imagePath);
        activity.findViewById(R.id.ll_qq).performClick();
        // QQ goes through the share service's handler with media attached.
        assertEquals(SHARE_MEDIA.QQ, UMSSOHandler.lastPlatform);
        assertTrue(UMSSOHandler.lastContent.mMedia != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wechatSharesSkipUndecodablePicture() throws Exception {
        String path = file(StoragePaths.imageDir, "bad.jpg", "not a picture".getBytes());
        ReportImageActivity activity = start(ReportImageActivity.class, 1, 1, path);
        WXAPIFactory.sent.clear();
        // Neither WeChat button may send anything for a picture that cannot be decoded.
        activity.findViewById(R.id.ll_wechat_circle_image).performClick();
        activity.findViewById(R.id.ll_image_wechat_image).performClick();
        assertTrue(WXAPIFactory.sent.isEmpty());
    }

    @Test
    public void albumShowsFoldersAndLimitsSelection() throws Exception {
        for (int i = 0; i < 10; i++) {
            file(StoragePaths.imageDir, "a" + i + ".jpg", CameraServer.sampleJpeg(8, 8, i));
        }
        file(Environment.getExternalStorageDirectory() + "/ISP_Images/", "c.jpg", CameraServer.sampleJpeg(8, 8, 0));
        AlbumActivity activity = album(1);
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        // 10 pictures in the image folder plus 1 in ISP_Images, and the camera tile at position 0,
        // which has no path.
        assertEquals(12, grid.getAdapter().getCount()); // camera tile + 11 pictures
        assertNull(((MediaItem) grid.getAdapter().getItem(0)).getPath());
        // Ten picks against a limit of 9: the tenth is refused with a toast.
        for (int i = 1; i <= 10; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("At most 9 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals("9", ((TextView) activity.findViewById(R.id.tv_album_number_selected)).getText().toString());

        activity.findViewById(R.id.text_catagory).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dir);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            names.add(folders.getAdapter().getItem(i).toString());
        }
        // Each folder is listed with its count, and "All" covers every folder.
        assertTrue(names.toString(), names.contains("All (11)") && names.contains("image (10)") && names.contains("ISP_Images (1)"));
        folders.performItemClick(null, names.indexOf("ISP_Images (1)"), 0);
        assertEquals("ISP_Images", ((TextView) activity.findViewById(R.id.text_catagory)).getText().toString());
        // 2 means the camera tile plus the one picture in ISP_Images.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        TestHosts.clean(new File(Environment.getExternalStorageDirectory(), "ISP_Images")); // removed while shown
        activity.findViewById(R.id.text_catagory).performClick();
        folders.performItemClick(null, names.indexOf("ISP_Images (1)"), 0);
        // A folder emptied while shown leaves only the camera tile after it is picked again.
        assertEquals(1, grid.getAdapter().getCount()); // the camera tile alone
    }

    // ---- helpers ----

    /** The platform's media provider as far as a file:// capture target needs it: the scan answers its own uri. */
    public static class MediaScanStandIn extends ContentProvider {
        /**
         * Returns the file uri of the path it is asked about, which is all the capture flow reads
         * from the provider.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        /**
         * Queries and changes are answered empty; nothing here uses them.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String file(String dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        // Creates missing folders first so helpers can write into fresh storage paths.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f.getAbsolutePath();
    }

    private static <T extends Activity> T start(Class<T> type, int shareType, int uploadType, String... paths) {
        return Robolectric.buildActivity(type, intent(type, shareType, uploadType, paths)).setup().get();
    }

    /**
     * Every path becomes an item already marked selected.
     */
    private static Intent intent(Class<? extends Activity> type, int shareType, int uploadType, String... paths) {
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String path : paths) {
            MediaItem item = new MediaItem();
            item.setPath(path);
            item.setSelected(true);
            items.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putParcelableArrayListExtra("selected_image_items", items);
        intent.putExtra("share_type", shareType);
        intent.putExtra("upload_type", uploadType);
        return intent;
    }

    private static AlbumActivity album(int shareType) throws Exception {
        return album(shareType, new Intent());
    }

    /** The album for the share type, launched with the given extras too. */
    private static AlbumActivity album(int shareType, Intent extras) throws Exception {
        // share_type and upload_type are put after the caller's extras, so they override any given
        // there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtras(extras);
        intent.putExtra("share_type", shareType);
        intent.putExtra("upload_type", 1);
        final AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        // Share type 2 shows no camera tile, so any item means the scan is done; other types need
        // more than the tile.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > (activity.getIntent().getIntExtra("share_type", 1) == 2 ? 0 : 1);
            }
        });
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The location row has text once a place has arrived.
     */
    private static void awaitPlace(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.locationText)).getText().length() > 0;
            }
        });
    }

    /**
     * Waits for exactly count logs on the cloud server and returns the newest; count starts at 1.
     */
    private JSONObject awaitLog(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.carLogs().size() == count;
            }
        });
        return cloud.carLogs().get(count - 1);
    }
}
