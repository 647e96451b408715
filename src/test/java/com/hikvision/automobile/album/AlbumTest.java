package com.hikvision.automobile.album;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.activity.DownloadListActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.HistoryActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.NetVideoPlayActivity;
import com.hikvision.automobile.activity.VideoPlayActivity;
import com.hikvision.automobile.adapter.GridAdapter;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.fragment.EventFragment;
import com.hikvision.automobile.fragment.ImageFragment;
import com.hikvision.automobile.fragment.LocalFragment;
import com.hikvision.automobile.fragment.NormalFragment;
import com.hikvision.automobile.model.DownloadTask;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.RtspClientManager;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The album tab and its players against the camera stand-in on 127.0.0.3. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * A fixed loopback address passed to startCamera.
     */
    private static final String IP = "127.0.0.3";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraServer camera;
    private File card;
    /**
     * Kept so a test can drive the player's lifecycle itself, as
     * landscapeHideTimerEndsWithThePlayer does.
     */
    private ActivityController<HikPlayActivity> playing;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        card = tmp.newFolder("card");
        CameraServer.fillSample(card, 25, 25);
        camera = TestHosts.startCamera(IP, card);
        Context app = RuntimeEnvironment.getApplication();
        // The session MainActivity makes: 257 gives the token, 1280 names the three folders.
        final RtspClientManager link = RtspClientManager.getInstance();
        // The listener is registered before initClient, so the first replies on the link are not
        // missed.
        link.register("session", Arrays.asList(257, 1280), new DataListener() {
            @Override
            public void onData(int id, String msg) {
                if (id == 257) {
                    // After the token is stored, the session asks for the folder listing with
                    // 1280.
                    link.setToken(JSON.parseObject(msg).getIntValue("param"));
                    link.sendParams(1280, null, null);
                    // Stops here so the token reply is never parsed as a listing.
                    return;
                }
                // The listing holds three entries, and each supplies two folders: entry 0 gives
                // the normal folder from "path" and the event folder from "type", and so on.
                JSONArray list = JSON.parseObject(msg).getJSONArray("listing");
                link.setNormalDir(list.getJSONObject(0).getString("path"));
                link.setEventDir(list.getJSONObject(0).getString("type"));
                link.setParkingDir(list.getJSONObject(1).getString("path"));
                link.setPhotoDir(list.getJSONObject(1).getString("type"));
                link.setLoopDir(list.getJSONObject(2).getString("path"));
                link.setManualDir(list.getJSONObject(2).getString("type"));
            }
        });
        link.initClient(app);
        // The manual folder is set last, so once it is non-null all six folders are known.
        waitFor(() -> link.getManualDir() != null);
        // Cleared so a value of 0 or more proves that a play started in this test.
        Player.lastPlayedPort = -1;
    }

    @After
    public void tearDown() throws Exception {
        TestHosts.stopCamera(camera);
    }

    /** The album tab in a host as MainActivity's pager holds it, then told that Wi-Fi is up. */
    private AlbumFragment openAlbum() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AlbumFragment album = new AlbumFragment();
        // The hint is set before adding, because the album tab sits hidden in MainActivity's
        // pager.
        album.setUserVisibleHint(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, album).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Idling the main looper runs work posted during creation before the Wi-Fi notice arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // The Wi-Fi notice is what starts each page's listing.
        album.onWifiConnected();
        return album;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(AlbumFragment album, Class<T> type) {
        for (Fragment f : album.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the page's grid up, as a drag at its end does. */
    private static void pullUp(Fragment page, int refreshId) throws Exception {
        PullToRefreshLayout layout = (PullToRefreshLayout) page.getView().findViewById(refreshId);
        // Reads the layout's private listener by reflection and calls it with the layout, skipping
        // touch handling. The cast and call depend on the library's types exactly as written.
        Field listener = PullToRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((com.tonicartos.widget.stickygridheaders.b) listener.get(layout)).a(layout);
    }

    /** First page of 20 under its date, a tap opens the viewer on the camera's URL, then page two. */
    private static void checkPage(final List<GridItemModel> files, final Callable<GridAdapter> adapter,
                                  Fragment page, int refreshId, Class<?> viewer) throws Exception {
        final View grid = page.getView().findViewById(refreshId); // shown once the page's dates are assigned
        // The adapter is read through a Callable on every poll because the field stays null until
        // the first page arrives.
        waitFor(() -> adapter.call() != null && adapter.call().getCount() == 20 && grid.getVisibility() == View.VISIBLE);
        View header = adapter.call().getHeaderView(0, null, null);
        // The first header gives the date of the 20 files on the first page.
        assertEquals("2024-05-01", text(header, R.id.header));
        assertEquals("20 files", text(header, R.id.header_count));
        adapter.call().getView(0, null, null).performClick();
        Intent open = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(viewer.getName(), open.getComponent().getClassName());
        // The viewer is opened on the download URL built from the first file's camera path.
        assertEquals(RtspClientManager.buildDownloadUrl(files.get(0).getPath()), open.getStringExtra("videoPath"));
        pullUp(page, refreshId);
        // Pulling up loads the second page: 20 + 5 = 25 files.
        waitFor(() -> files.size() == 25);
        assertEquals(25, adapter.call().getCount());
    }

    @Test
    public void cameraPagesListFilesUnderDatesAndLoadTheNextPage() throws Exception {
        AlbumFragment album = openAlbum();
        final EventFragment event = page(album, EventFragment.class);
        final NormalFragment normal = page(album, NormalFragment.class);
        final ImageFragment image = page(album, ImageFragment.class);
        checkPage(event.fileList, () -> event.adapter, event, R.id.refresh_view_event, HikPlayActivity.class);
        // NormalFragment keeps its adapter in fileAdapter, not adapter.
        checkPage(normal.fileList, () -> normal.fileAdapter, normal, R.id.refresh_view_normal, HikPlayActivity.class);
        checkPage(image.fileList, () -> image.adapter, image, R.id.refresh_view_image, ImageViewActivity.class);
        // a pushed event clip joins the event page only
        String clip = "/tmp/SD0/EVENT/E_20240502_090000_0100.mp4";
        // A pushed file_new carries the clip's camera path. Only the event page takes it: 25 + 1 =
        // 26, newest at index 0.
        camera.push("file_new", clip);
        waitFor(() -> event.fileList.size() == 26);
        assertEquals(clip, event.fileList.get(0).getPath());
        assertEquals(25, normal.fileList.size());
        assertEquals(25, image.fileList.size());
    }

    private static boolean shown(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lostCameraLinkShowsTheConnectPanelOnEachPage() throws Exception {
        AlbumFragment album = openAlbum();
        final EventFragment event = page(album, EventFragment.class);
        final NormalFragment normal = page(album, NormalFragment.class);
        final ImageFragment image = page(album, ImageFragment.class);
        // All three first pages must be loaded before the failure is sent.
        waitFor(() -> event.fileList.size() == 20 && normal.fileList.size() == 20 && image.fileList.size() == 20);
        // The result goes straight into the manager's dispatch, as the link itself would send it.
        RtspClientManager.getInstance().dispatchResult(-9, "amba_connect_failed"); // the link gave up reconnecting
        waitFor(() -> shown(event, R.id.dev_not_connect_layout_event) && shown(normal, R.id.dev_not_connect_layout_normal)
                && shown(image, R.id.dev_not_connect_layout_image));
    }

    private long listRequests() {
        // Counts the messages the camera received whose msg_id is 1289, parsing each one as JSON.
        return camera.received.stream().filter(t -> JSON.parseObject(t).getIntValue("msg_id") == 1289).count();
    }

    @Test
    public void unansweredReloadIsRetriedEachTimeout() throws Exception {
        final EventFragment event = page(openAlbum(), EventFragment.class);
        waitFor(() -> event.adapter != null && event.adapter.getCount() == 20);
        // With the page unregistered, the camera's replies reach no one. The pull-down sends one
        // request (asked + 1), and each timeout sends another (asked + 2, then asked + 3).
        RtspClientManager.getInstance().unregister("EventFragment"); // no answer reaches the page
        final long asked = listRequests();
        event.loadFileList(); // a pull-down
        waitFor(() -> listRequests() == asked + 2); // the timeout's reload
        waitFor(() -> listRequests() == asked + 3); // and the next one's
        // The same name and ids as before. The next resend's reply reaches the page again, and its
        // count returns to 20.
        RtspClientManager.getInstance().register("EventFragment", Arrays.asList(1282, 1289, -10, 7, -9), event);
        waitFor(() -> event.adapter.getCount() == 20);
    }

    @Test
    public void emptyCardShowsTheEmptyState() throws Exception {
        // The card is removed before the album opens, so the first listing is already empty.
        camera.setCardPresent(false);
        final EventFragment event = page(openAlbum(), EventFragment.class);
        final View status = event.getView().findViewById(R.id.status_layout);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("No files on the camera", text(status, R.id.status_txt));
    }

    @Test
    public void albumTabBeforeLinkingOffersConnect() throws Exception {
        TestHosts.stopCamera(null); // the link setUp made
        CloudServer cloud = TestHosts.startCloud();
        // Gives the circle tab a subject, which the tab-count wait below depends on.
        cloud.addSubject("Road");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final TabLayout circleTabs = (TabLayout) main.get().findViewById(R.id.tl_circle);
        waitFor(() -> circleTabs.getTabCount() == 4); // no circle reply comes after the test
        // The static tab bar selects index 2, the album tab. Idling then lets its fragment attach.
        MainActivity.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        AlbumFragment album = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last AlbumFragment among the activity's fragments.
            album = f instanceof AlbumFragment ? (AlbumFragment) f : album;
        }
        final EventFragment event = page(album, EventFragment.class);
        View panel = event.getView().findViewById(R.id.dev_not_connect_layout_event);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Camera not connected", text(panel, R.id.dev_not_connect_txt));
        // The connect button links to the camera, which is still running. The page then loads its
        // 20 files and hides the panel.
        panel.findViewById(R.id.dev_connect).performClick();
        waitFor(() -> event.adapter != null && event.adapter.getCount() == 20);
        assertEquals(View.GONE, panel.getVisibility());
        // The cloud was started by this test, so it is stopped here instead of in tearDown.
        cloud.stop();
    }

    /** Opens the player on a camera clip and lets its surface come up. */
    private HikPlayActivity play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HikPlayActivity.class);
        intent.putExtra("videoPath", path);
        playing = Robolectric.buildActivity(HikPlayActivity.class, intent).setup();
        HikPlayActivity player = playing.get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.sv);
        // Robolectric's fake holder never reports a surface by itself, so each callback is called
        // by hand to let playback begin.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return player;
    }

    @Test
    public void clipDownloadsPlaysLocallyAndIsDeleted() throws Exception {
        final LocalFragment local = page(openAlbum(), LocalFragment.class);
        // The event clip recorded at 08:00:30, taken from the card folder.
        File served = new File(card, "EVENT").listFiles((d, n) -> n.startsWith("E_20240501_080030"))[0];
        // The path the camera uses for the same file.
        String device = "/tmp/SD0/EVENT/" + served.getName();
        HikPlayActivity player = play(RtspClientManager.buildDownloadUrl(device));
        assertTrue(Player.lastPlayedPort >= 0);
        assertTrue(player.findViewById(R.id.btn_download).isEnabled());
        player.findViewById(R.id.btn_download).performClick();
        final File copy = new File(StoragePaths.eventDir, served.getName());
        // The copy lands in StoragePaths.eventDir, and the local page lists it as its only item.
        waitFor(() -> copy.isFile() && local.items.size() == 1);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), local.items.get(0).getPath());
        final ImageView[] cell = new ImageView[1];
        // The first cell shows a placeholder, then a TransitionDrawable once the thumbnail loads.
        // The test waits for both.
        waitFor(() -> (cell[0] = (ImageView) local.gridView.findViewById(R.id.grid_item)) != null // the placeholder
                && cell[0].getDrawable() instanceof TransitionDrawable); // fades into the picture
        ((View) cell[0].getParent()).performClick();
        String cover = shadowOf(local.getActivity()).getNextStartedActivity().getStringExtra("VideoCover");
        // The thumbnail name is the clip name with its extension swapped: "X.mp4" becomes "X.thm".
        // The cover must be a copy in eventDir with the card's bytes.
        String thm = served.getName().substring(0, served.getName().lastIndexOf('.')) + ".thm";
        assertEquals(new File(StoragePaths.eventDir, thm).getPath(), cover);
        assertArrayEquals(Files.readAllBytes(new File(served.getParentFile(), thm).toPath()), Files.readAllBytes(new File(cover).toPath()));

        // Cleared again so the second player must start its own stream.
        Player.lastPlayedPort = -1;
        HikPlayActivity again = play(RtspClientManager.buildDownloadUrl(device));
        assertTrue(Player.lastPlayedPort >= 0);
        // The delete button shows because a local copy of this clip now exists.
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_delete_file).getVisibility());
        again.findViewById(R.id.btn_delete_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Deleting removes both the file and the local page's entry.
        waitFor(() -> !copy.exists() && local.items.isEmpty());
    }

    @Test
    public void clipDownloadedWhileStreamingIsDeletedFromThePlayer() throws Exception {
        // The first .mp4 in the card's NORMAL folder.
        File served = new File(card, "NORMAL").listFiles((d, n) -> n.endsWith(".mp4"))[0];
        final HikPlayActivity player = play(RtspClientManager.buildDownloadUrl("/tmp/SD0/NORMAL/" + served.getName()));
        player.findViewById(R.id.btn_download).performClick();
        final File copy = new File(StoragePaths.normalDir, served.getName());
        // The delete button only appears once the copy is on disk.
        waitFor(() -> copy.isFile() && player.findViewById(R.id.btn_delete_file).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.btn_delete_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Checked with no wait, so the delete must already have happened when the confirm click
        // returns.
        assertFalse(copy.exists());
    }

    @Test
    public void streamKeepsItsPortWhenTheSurfaceComesBackEarly() throws Exception {
        HikPlayActivity player = play(RtspClientManager.buildDownloadUrl("/tmp/SD0/NORMAL/N_20240501_080000_0001.mp4"));
        // The port taken when play() reported the first surface.
        int port = Player.lastPlayedPort;
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.sv);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder()); // home pressed before a second has played
            cb.surfaceCreated(surface.getHolder());
        }
        assertEquals(port, Player.lastPlayedPort);
    }

    @Test
    public void landscapeHideTimerEndsWithThePlayer() throws Exception {
        HikPlayActivity player = play(RtspClientManager.buildDownloadUrl("/tmp/SD0/NORMAL/N_20240501_080000_0001.mp4"));
        player.findViewById(R.id.btn_zoom_preview).performClick(); // landscape starts the 3 s hide timer
        // The private hideThread field holds the timer thread that the landscape click started.
        Thread timer = ReflectionHelpers.getField(player, "hideThread");
        player.findViewById(R.id.sv).performClick(); // paused, the timer's hide is skipped
        // Ends the whole player lifecycle. The timer must then exit within the 10 s join.
        playing.pause().stop().destroy();
        timer.join(10000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void photoDownloadFinishingOnAnotherPageLeavesThatPage() throws Exception {
        File[] served = new File(card, "PHOTO").listFiles((d, n) -> n.endsWith(".jpg"));
        String first = RtspClientManager.buildDownloadUrl("/tmp/SD0/PHOTO/" + served[0].getName());
        String second = RtspClientManager.buildDownloadUrl("/tmp/SD0/PHOTO/" + served[1].getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        // imagePaths is a comma-joined list of both photos, first one shown.
        intent.putExtra("videoPath", first).putExtra("imagePaths", first + "," + second);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        viewer.findViewById(R.id.btn_download).performClick();
        ((ViewPager) viewer.findViewById(R.id.vp_image)).setCurrentItem(1); // swiped on before the download ends
        final File copy = new File(StoragePaths.imageDir, served[0].getName());
        waitFor(() -> copy.isFile());
        // The finished download belongs to the first photo, so the second one, now on screen,
        // keeps download enabled and delete hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_delete_file).getVisibility());
        assertTrue(viewer.findViewById(R.id.btn_download).isEnabled());
    }

    @Test
    public void photoDownloadLandsInTheImageFolder() throws Exception {
        final LocalFragment local = page(openAlbum(), LocalFragment.class);
        File served = new File(card, "PHOTO").listFiles((d, n) -> n.endsWith(".jpg"))[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class);
        intent.putExtra("videoPath", RtspClientManager.buildDownloadUrl("/tmp/SD0/PHOTO/" + served.getName()));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        viewer.findViewById(R.id.btn_download).performClick();
        final File copy = new File(StoragePaths.imageDir, served.getName());
        // The local page picks up the new photo as its only item.
        waitFor(() -> copy.isFile() && local.items.size() == 1);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_delete_file).getVisibility());
    }

    @Test
    public void shareTellsH265FromH264() throws Exception {
        File h265 = new File(StoragePaths.eventDir, "E_20240501_080000_0001.MP4");
        File h264 = new File(StoragePaths.eventDir, "E_20240501_080100_0002.MP4");
        h265.getParentFile().mkdirs();
        // "hvc1" and "avc1" are the MP4 sample-entry types for H.265 and H.264.
        Files.write(h265.toPath(), CameraServer.sampleClip("hvc1"));
        Files.write(h264.toPath(), CameraServer.sampleClip("avc1"));
        play(h265.getPath()).findViewById(R.id.btn_share).performClick();
        assertEquals("H.265 videos cannot be shared", ShadowToast.getTextOfLatestToast());
        HikPlayActivity player = play(h264.getPath());
        player.findViewById(R.id.btn_share).performClick();
        // With no one logged in after setUp, sharing the H.264 clip starts LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensNothingStartsRunWhenStartedDirectly() throws Exception {
        // Started with no extras, the history screen lists the camera's files on its own.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListAdapter grid = ((GridView) history.findViewById(R.id.history_grid)).getAdapter();
        waitFor(() -> grid.getCount() > 20);
        assertEquals("2024-05-01", text(grid.getView(0, null, null), R.id.header));
        // Header rows share positions with the files, so position 3 holds a GridItemModel.
        assertEquals("/tmp/SD0/NORMAL/N_20240501_082400_0049.mp4", ((GridItemModel) grid.getItem(3)).getPath());

        // Builds the DownloadTask table in "app.db" with two rows. The list screen must show both,
        // in insertion order, with their states.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE DownloadTask (fileName TEXT, downloadState INTEGER)");
        db.execSQL("INSERT INTO DownloadTask VALUES ('E_20240501_080030_0002.mp4', 1), ('P_20240501_080045_0051.jpg', 2)");
        db.close();
        DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView rows = (ListView) downloads.findViewById(R.id.lv_download);
        assertEquals(2, rows.getCount());
        assertEquals("P_20240501_080045_0051.jpg", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());
        assertEquals(2, ((DownloadTask) rows.getItemAtPosition(1)).getDownloadState());

        File clip = tmp.newFile("N_20240501_080000_0001.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // videoPaths is a comma-terminated list of local clips.
        intent.putExtra("videoPath", clip.getPath()).putExtra("videoPaths", clip.getPath() + ",");
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals(clip.getPath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());

        CarLog log = new CarLog();
        log.setMediaUrl("http://127.0.0.1:1/media/clip.mp4");
        log.setMediaCoverUrl("http://127.0.0.1:1/media/clip.jpg");
        intent = new Intent(RuntimeEnvironment.getApplication(), NetVideoPlayActivity.class);
        intent.putExtra("carlog_data", log).putExtra("videoPath", log.getMediaUrl());
        NetVideoPlayActivity net = Robolectric.buildActivity(NetVideoPlayActivity.class, intent).setup().get();
        // The title is the last path segment of the media URL.
        assertEquals("clip.mp4", text(net.getWindow().getDecorView(), R.id.top_center_title));
    }

    /** The files a history grid shows, without its date headers. */
    private static int files(GridView grid) {
        // Header rows are not GridItemModel instances, so only files are counted.
        int n = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            n += grid.getItemAtPosition(i) instanceof GridItemModel ? 1 : 0;
        }
        return n;
    }

    /** Scrolls the grid to its end and drags its layout up, as a user pulls for more. */
    private static void dragUp(GridView grid) throws InterruptedException {
        Thread.sleep(600); // the link drops a second message of the same id within 500 ms
        // Selects the last item, then idles 100 ms so the scroll settles before the drag.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View layout = (View) grid.getParent();
        long t = SystemClock.uptimeMillis();
        // DOWN at y 300 and UP at y 100 make a 200-pixel upward drag on the grid's parent layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void historyEmptyPageEndsTheLoadAndANewCardPagesAgain() throws Exception {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final GridView grid = (GridView) history.findViewById(R.id.history_grid);
        waitFor(() -> files(grid) == 20);
        camera.setCardPresent(false); // the camera's files are gone, so the next page comes back empty
        dragUp(grid);
        // An empty page ends with the get_data_failed toast.
        waitFor(() -> history.getString(R.string.get_data_failed).equals(ShadowToast.getTextOfLatestToast()));
        Field loading = PullToRefreshLayout.class.getDeclaredField("loading");
        loading.setAccessible(true);
        // The private loading flag must be false, showing that the empty reply ended the load.
        assertFalse(loading.getBoolean(grid.getParent()));
        camera.setCardPresent(true);
        Thread.sleep(600); // the link drops a second message of the same id within 500 ms
        // Splitting on the marker gives one more piece than the number of 1288 requests the camera
        // has received so far.
        final int lists = camera.received.toString().split("\"msg_id\":1288").length;
        // A pushed SD_insert must make the screen list again. The test waits for a new 1288
        // request and a fresh first page of 20.
        camera.push("SD_insert", "");
        waitFor(() -> camera.received.toString().split("\"msg_id\":1288").length > lists
                && grid.getVisibility() == View.VISIBLE && files(grid) == 20);
        dragUp(grid);
        waitFor(() -> files(grid) == 25);
    }

    @Test
    public void videoPlayerStepsBackFromAClipOutsideItsList() throws Exception {
        File clip = tmp.newFile("N_20240501_080000_0001.mp4");
        File other = tmp.newFile("N_20240501_080100_0002.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        // The list holds only the other clip, so the clip being played is not in it.
        intent.putExtra("videoPath", clip.getPath()).putExtra("videoPaths", other.getPath() + ",");
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        Field controller = VideoPlayActivity.class.getDeclaredField("mediaController");
        controller.setAccessible(true);
        // The private field where MediaController keeps the previous-button listener.
        Field previous = MediaController.class.getDeclaredField("mPrevListener"); // the controller's previous button
        previous.setAccessible(true);
        ((View.OnClickListener) previous.get(controller.get(video))).onClick(null);
        assertEquals(other.getPath(), shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());
    }
}
