package com.hikvision.automobile.camera;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.activity.ImageViewActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.CameraServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Camera tab against the camera stand-in on 127.0.0.2: connect, live view, photo, event clip.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
    private static final String HOST = "127.0.0.2";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CameraServer camera;
    private CameraHostActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("device.ip", HOST);
        File root = tmp.newFolder("sd");
        CameraServer.fillSample(root, 1, 1);
        camera = new CameraServer(HOST, root);
        camera.start();
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HZST_CAM");
        shadowOf(info).setInetAddress(InetAddress.getByName(HOST));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        activity = Robolectric.buildActivity(CameraHostActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        final RtspClientManager old = RtspClientManager.getInstance();
        old.reset();
        // reset ends on a worker thread that drops the singleton; wait for it
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RtspClientManager.getInstance() != old;
            }
        });
        camera.stop();
    }

    @Test
    public void connectGetsTokenAndListing() throws Exception {
        connect();
        assertEquals(1, RtspClientManager.getInstance().getToken());
        assertEquals(CameraServer.DEVICE_ROOT + "/NORMAL", RtspClientManager.getInstance().getNormalDir());
        assertEquals(View.VISIBLE, view(R.id.dev_connect_layout).getVisibility());
    }

    @Test
    public void liveViewReachesPlay() throws Exception {
        connect();
        Player.lastPlayedPort = -1;
        view(R.id.camera_play).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Player.lastPlayedPort >= 0;
            }
        });
        assertEquals(View.GONE, view(R.id.camera_play).getVisibility());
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
        assertTrue(camera.received.toString().contains("\"msg_id\":769"));
        assertTrue(name.getText().toString().endsWith(".JPG"));
        assertEquals(View.VISIBLE, view(R.id.tv_picture).getVisibility());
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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !record.isEnabled() && view(R.id.tv_video).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(camera.received.toString().contains("\"msg_id\":513"));
        assertEquals("6s", record.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("4s", record.getText().toString());
    }

    @Test
    public void captureWithoutLinkShowsError() throws Exception {
        view(R.id.capture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.take_photo_failed), ShadowToast.getTextOfLatestToast());
    }

    private void connect() throws Exception {
        view(R.id.dev_connect).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.received.toString().contains("\"resv\"")
                        && view(R.id.dev_connect_layout).getVisibility() == View.VISIBLE;
            }
        });
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
