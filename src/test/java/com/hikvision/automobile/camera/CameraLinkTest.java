/*
 * Drives the Camera tab of MainActivity against a CameraServer bound to HOST, covering connecting,
 * live view with full screen, photo capture, event recording, pushed notices, clock setting and
 * capture with no link. setUp resets app state, fills a temporary SD folder, starts the server on
 * it, points the app-server and media URLs at the same host, then builds MainActivity and keeps
 * the Camera page's root view. Every test except the last calls connect() first, which waits until
 * the server has seen a "resv" field and the connect layout is visible. Assertions compare the
 * server's received text with what the tab shows.
 */
package com.hikvision.automobile.camera;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.utils.RtspClientManager;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Camera tab of MainActivity against the camera stand-in on 127.0.0.2: connect, live view and
 * full screen, photo, event clip, pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private static final String HOST = "127.0.0.2";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraServer camera;
    private MainActivity activity;
    /**
     * Root view of the CameraFragment page; it stays null if no CameraFragment is found after the
     * tab switch, and view() then throws.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        File root = tmp.newFolder("sd");
        // Seeds the folder before startCamera serves it from root.
        CameraServer.fillSample(root, 1, 1);
        camera = TestHosts.startCamera(HOST, root);
        // Both URLs target HOST, so the tab's app-server and media calls go to the test host
        // rather than a real one.
        System.setProperty("appserv.url", "http://" + HOST + ":9/appserv/method");
        System.setProperty("media.url", "http://" + HOST + ":9/service/media/upload");
        // setup() runs create, start and resume, so the tab layout exists; selecting tab 1 next
        // brings up the Camera page.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Picks the CameraFragment out of the support manager's fragments and keeps its view for
        // view().
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                tab = f.getView();
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        TestHosts.stopCamera(camera);
    }

    @Test
    public void connectGetsTokenAndListing() throws Exception {
        connect();
        // These values show that connect() finished the handshake: the manager holds a token and
        // the NORMAL directory from the listing.
        assertEquals(1, RtspClientManager.getInstance().getToken());
        assertEquals(CameraServer.DEVICE_ROOT + "/NORMAL", RtspClientManager.getInstance().getNormalDir());
        assertEquals(View.VISIBLE, view(R.id.dev_connect_layout).getVisibility());
    }

    @Test
    public void liveViewReachesPlayAndGoesFullScreen() throws Exception {
        connect();
        // Reset to -1 so the wait below passes only once a Player plays on a port of 0 or more
        // during this test.
        Player.lastPlayedPort = -1;
        view(R.id.camera_play).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Player.lastPlayedPort >= 0;
            }
        });
        assertEquals(View.GONE, view(R.id.camera_play).getVisibility());
        // Zoom asks for landscape and hides the activity's tab bar; ib_back reverses both, as the
        // next four asserts check.
        view(R.id.btn_zoom_preview).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        view(R.id.ib_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void captureShowsNewPhotoInLatestPanel() throws Exception {
        connect();
        view(R.id.capture).performClick();
        final TextView name = (TextView) view(R.id.tv_file_name);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().length() > 0;
            }
        });
        // Confirms that the server received a message with msg_id 769 before the panel showed a
        // .jpg name.
        assertTrue(camera.received.toString().contains("\"msg_id\":769"));
        assertTrue(name.getText().toString().endsWith(".jpg"));
        assertEquals(View.VISIBLE, view(R.id.tv_picture).getVisibility());
        // Robolectric records the started Intent instead of launching it, so the target class and
        // its videoPath extra can be read back.
        view(R.id.rl_latest_file).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("videoPath").startsWith("http://" + HOST + "/SMCAR/DOWNLOAD/"));
    }

    @Test
    public void recordStartsEventClipWithCountdown() throws Exception {
        connect();
        final Button record = (Button) view(R.id.record);
        record.performClick();
        // Both conditions must hold together: the button disabled and the video label shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !record.isEnabled() && view(R.id.tv_video).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(camera.received.toString().contains("\"msg_id\":513"));
        assertEquals("6s", record.getText().toString());
        // Runs main-looper tasks due within 2 seconds; 6s minus those 2 seconds gives the 4s
        // asserted next.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("4s", record.getText().toString());
    }

    @Test
    public void sdAndUpgradePushesShow() throws Exception {
        connect();
        // An SD_full push with an empty value must raise the sd_full toast.
        camera.push("SD_full", "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.sd_full));
            }
        });
        // An upgrade_status push of 40 must show a dialog whose progress bar reads 40.
        camera.push("upgrade_status", "40");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && ((ProgressBar) d.findViewById(R.id.progress)).getProgress() == 40;
            }
        });
    }

    @Test
    public void heartbeatSetsCameraClockOnce() throws Exception {
        // -3600000 ms puts the server clock one hour behind, so a later match with the phone clock
        // shows the app set it.
        camera.setClockOffset(-3600000L);
        connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The trailing comma keeps msg_id 2 from matching ids such as 20 or 257.
                return camera.received.toString().contains("\"msg_id\":2,");
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parses the server's date_time with the same pattern and takes the gap to the phone
        // clock; under 60000 ms means the one-hour offset is gone.
        long off = format.parse(camera.get("date_time")).getTime() - System.currentTimeMillis();
        assertTrue(Math.abs(off) < 60000L);
    }

    @Test
    public void captureWithoutLinkShowsError() throws Exception {
        // No connect() here, so the capture has no link and must end in the take_photo_failed
        // toast.
        view(R.id.capture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(activity.getString(R.string.take_photo_failed));
            }
        });
    }

    /**
     * Tests rely on both conditions: the server has seen a "resv" field and the tab shows the
     * connected layout.
     */
    private void connect() throws Exception {
        view(R.id.dev_connect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.received.toString().contains("\"resv\"")
                        && view(R.id.dev_connect_layout).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Looks ids up only inside the Camera page; views outside it, such as tab_layout, are read
     * through the activity.
     */
    private View view(int id) {
        return tab.findViewById(id);
    }
}
