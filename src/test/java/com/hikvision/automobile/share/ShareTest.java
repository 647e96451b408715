package com.hikvision.automobile.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.ViolationDesActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture, video and violation reports against the cloud stand-in, third-party share, album. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        clean(new File(StoragePaths.rootDir));
        clean(new File(Environment.getExternalStorageDirectory(), "ISP_Images"));
        cloud = new CloudServer(0);
        System.setProperty("appserv.url", cloud.getMethodUrl());
        System.setProperty("media.url", cloud.getUploadUrl());
        JSONObject p = new JSONObject();
        p.put("phoneNum", "+86-13800000009");
        p.put("action", 1);
        cloud.call("verify/code/get", null, p);
        p.put("password", "secret");
        p.put("nickName", "Carol");
        p.put("verifyCode", cloud.lastVerifyCode("+86-13800000009"));
        cloud.call("phone/register", null, p);
        MyApplication.getInstance().setUserId("+86-13800000009");
        MyApplication.getInstance().setUserPhone(cloud.call("phone/login", null, p).getString("sessionId"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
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
        ((EditText) activity.findViewById(R.id.contentET)).setText("pothole on main street");
        activity.findViewById(R.id.ll_platform_image).performClick();
        JSONObject log = awaitLog();
        assertEquals("pothole on main street", log.getString("textContent"));
        assertEquals("30.27410, 120.15510", log.getString("address"));
        assertEquals(1, log.getJSONArray("imageUrls").size());
        assertEquals(1, log.getIntValue("msgType"));
    }

    @Test
    public void videoReportUploadsClip() throws Exception {
        String path = file(StoragePaths.normalDir, "v1.mp4", CameraServer.sampleClip("avc1"));
        ReportVideoActivity activity = start(ReportVideoActivity.class, 2, 1, path);
        awaitPlace(activity);
        ((EditText) activity.findViewById(R.id.contentET)).setText("near miss");
        activity.findViewById(R.id.ll_platform_video).performClick();
        JSONObject log = awaitLog();
        assertEquals("near miss", log.getString("textContent"));
        assertEquals(2, log.getIntValue("msgType"));
        assertTrue(log.getString("mediaUrl").endsWith("/v1.mp4"));
    }

    @Test
    public void albumRefusesH265Clip() throws Exception {
        file(StoragePaths.normalDir, "h265.mp4", CameraServer.sampleClip("hvc1"));
        AlbumActivity activity = album(2);
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        grid.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.h265_unsuport), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((MediaGridAdapter) grid.getAdapter()).getSelectedCount());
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
        activity.findViewById(R.id.sendBtn).performClick();
        JSONObject log = awaitLog();
        assertEquals(2, log.getIntValue("type"));
        assertEquals("ZJ-A12345", log.getString("carNum"));
        assertEquals("Bridge exit", log.getString("occurAddress"));
        assertEquals("Illegal overtaking", log.getString("occurDescribe"));
        assertEquals("cut in line", log.getString("textContent"));
        assertTrue(log.getString("occurTime") != null && log.getString("mediaUrl").endsWith("/v2.mp4"));
    }

    @Test
    public void violationDescriptionReturnsChosenText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationDesActivity.class);
        intent.putExtra("chosen", "Speeding");
        ViolationDesActivity activity = Robolectric.buildActivity(ViolationDesActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_describe);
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
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(path, ((WXImageObject) req.message.mediaObject).imagePath);
        activity.findViewById(R.id.ll_qq).performClick();
        assertEquals(SHARE_MEDIA.QQ, UMSSOHandler.lastPlatform);
        assertTrue(UMSSOHandler.lastContent.mMedia != null);
    }

    @Test
    public void albumShowsFoldersAndLimitsSelection() throws Exception {
        for (int i = 0; i < 10; i++) {
            file(StoragePaths.imageDir, "a" + i + ".jpg", CameraServer.sampleJpeg(8, 8, i));
        }
        file(Environment.getExternalStorageDirectory() + "/ISP_Images/", "c.jpg", CameraServer.sampleJpeg(8, 8, 0));
        AlbumActivity activity = album(1);
        GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        assertEquals(12, grid.getAdapter().getCount()); // camera tile + 11 pictures
        assertNull(((MediaItem) grid.getAdapter().getItem(0)).getPath());
        for (int i = 1; i <= 10; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("At most 9 pictures", ShadowToast.getTextOfLatestToast());
        assertEquals("9", ((TextView) activity.findViewById(R.id.tv_album_number_selected)).getText().toString());

        activity.findViewById(R.id.text_catagory).performClick();
        ListView folders = (ListView) ShadowPopupWindow.getLatestPopupWindow().getContentView().findViewById(R.id.lv_dir);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            names.add(folders.getAdapter().getItem(i).toString());
        }
        assertTrue(names.toString(), names.contains("All (11)") && names.contains("image (10)") && names.contains("ISP_Images (1)"));
        folders.performItemClick(null, names.indexOf("ISP_Images (1)"), 0);
        assertEquals("ISP_Images", ((TextView) activity.findViewById(R.id.text_catagory)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(ShadowPopupWindow.getLatestPopupWindow().isShowing());
    }

    // ---- helpers ----

    private static void clean(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clean(files[i]);
        }
        dir.delete();
    }

    private static String file(String dir, String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f.getAbsolutePath();
    }

    private static <T extends Activity> T start(Class<T> type, int shareType, int uploadType, String path) {
        MediaItem item = new MediaItem();
        item.setPath(path);
        item.setSelected(true);
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putParcelableArrayListExtra("selected_image_items", items);
        intent.putExtra("share_type", shareType);
        intent.putExtra("upload_type", uploadType);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlbumActivity album(int shareType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("share_type", shareType);
        intent.putExtra("upload_type", 1);
        final AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.album_grid);
        await(new Callable<Boolean>() {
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

    private static void awaitPlace(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.locationText)).getText().length() > 0;
            }
        });
    }

    private JSONObject awaitLog() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.carLogs().size() == 1;
            }
        });
        return cloud.carLogs().get(0);
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
