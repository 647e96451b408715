/*
 * Drives MainActivity through Robolectric against a local cloud server and, in one test, a camera
 * server bound to HOST. Each test starts from setUp's reset state: one cloud subject, device.ip
 * set to HOST and an empty session id, which the menu treats as logged out. start() builds the
 * activity and blocks until its four tabs exist. The helpers tapTab and menuItem click through
 * real views, then idle the main looper so posted work runs before assertions. tearDown must take
 * down the activity and wait for RtspClientManager to be replaced before stopping servers, so no
 * worker thread outlives the test.
 */
package com.hikvision.automobile.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.request.PhoneDetailQuery;
import com.hikvision.automobile.share.AlbumActivity;
import com.hikvision.automobile.utils.HashUtils;
import com.hikvision.automobile.utils.RtspClientManager;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: its four tabs, auto-login, the top-right menu, BACK and an ended session. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * One address shared by the device.ip property, the camera Wi-Fi state and the camera server.
     */
    private static final String HOST = "127.0.0.5";

    /**
     * Gives the camera test a fresh SD root directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudServer cloud;
    private CameraServer camera;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        cloud = TestHosts.startCloud();
        cloud.addSubject("Road"); // start() waits for its tab, so no reply arrives after a test ends
        System.setProperty("device.ip", HOST);
        MyApplication.getInstance().setSessionId("");
    }

    @After
    public void tearDown() throws Exception {
        // Held before destroy, because destroying drops this singleton and awaitNewLink needs the
        // old instance to know when it has been replaced.
        final RtspClientManager old = RtspClientManager.getInstance();
        if (controller != null) {
            controller.destroy(); // resets RtspClientManager, which drops the singleton on a worker thread
        } else {
            // Without an activity nothing resets the manager, so it is reset here to give
            // awaitNewLink the same change to wait for.
            old.reset();
        }
        TestHosts.awaitNewLink(old);
        // Only the camera-settings test starts a camera.
        if (camera != null) {
            camera.stop();
        }
        cloud.stop();
    }

    @Test
    public void fourTabsEachShownByItsTab() throws Exception {
        start();
        assertEquals(4, MainActivity.tabLayout.getTabCount());
        String[] titles = {"Circle", "Camera", "Album", "Me"};
        // Walking from tab 3 down to 0 makes every tap change the selection away from the tab just
        // checked.
        for (int i = 3; i >= 0; i--) {
            tapTab(i);
            TextView tab = (TextView) MainActivity.tabLayout.getTabAt(i).getCustomView();
            assertEquals(titles[i], tab.getText().toString());
            assertTrue(tab.isSelected());
            assertEquals(i, activity.getCurrentTab());
        }
    }

    @Test
    public void leavingCameraOnCameraWifiOffersToCloseIt() throws Exception {
        TestHosts.cameraWifi(HOST);
        start();
        tapTab(1);
        tapTab(0);
        // The dialog holds the switch back, so tab 1 stays current until the negative button lets
        // tab 0 take over.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, activity.getCurrentTab());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getCurrentTab());
    }

    @Test
    public void savedLoginLogsInAgainAtStart() throws Exception {
        // The same hash is registered with the cloud and saved in userInfo, so the automatic login
        // at start sends matching credentials.
        String password = HashUtils.sha256Hex("secret");
        TestHosts.register(cloud, "+86-13800000009", password, "Carol");
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("account", "+86-13800000009").putString("password", password).commit();
        start();
        // The login reply arrives on another thread, so the test polls until a session id is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getInstance().getSessionId().length() > 0;
            }
        });
        assertEquals("Carol", MyApplication.getInstance().getUserName());
    }

    @Test
    public void cameraSettingsNeedLinkAndMainGetsCameraMessagesOnce() throws Exception {
        start();
        // Menu position 1 is camera settings, refused with a toast while no camera is linked.
        menuItem(1);
        // the circle's pages may answer "No more data" during the same idle, so not only the latest toast
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.setting_not_connected)));

        File root = tmp.newFolder("sd");
        camera = TestHosts.startCamera(HOST, root);
        // With no card present the linked camera should produce the sd_not_found dialog.
        camera.setCardPresent(false);
        // The connect button lives in CameraFragment's view, found among the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                f.getView().findViewById(R.id.dev_connect).performClick();
            }
        }
        final String noCard = activity.getString(R.string.sd_not_found);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView text = ShadowDialog.getLatestDialog() == null ? null
                        : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content);
                // Waits for both the camera to have received a message with "resv" and the no-card
                // dialog to show.
                return camera.received.toString().contains("\"resv\"") && text != null && noCard.equals(text.getText().toString());
            }
        });
        // Counts occurrences by splitting: one "msg_id":1280 between other text gives two pieces,
        // so 2 − 1 = 1, proving the message went out once.
        assertEquals(1, camera.received.toString().split("\"msg_id\":1280").length - 1);
        menuItem(1);
        // Once linked, the same menu item starts SettingActivity instead of toasting.
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensPhoneAlbumAndShareFlows() throws Exception {
        start();
        menuItem(0);
        assertEquals(2, activity.getCurrentTab());
        // With the empty session from setUp, this item sends the user to LoginActivity.
        menuItem(2);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        MyApplication.getInstance().setSessionId("session");
        menuItem(4);
        Intent share = nextActivity();
        assertEquals(AlbumActivity.class.getName(), share.getComponent().getClassName());
        // getIntExtra defaults to 0, so these checks fail if either extra is missing.
        assertEquals(2, share.getIntExtra("share_type", 0));
        assertEquals(2, share.getIntExtra("upload_type", 0));
    }

    @Test
    public void firstBackAsksForSecond() throws Exception {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.click_exit_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedSessionShowsSessionInvalid() throws Exception {
        start();
        MyApplication.getInstance().setSessionId("gone");
        // The query carries a session id the cloud does not know, and the app's handling of that
        // reply is what clears the session id to "".
        PhoneDetailQuery query = new PhoneDetailQuery(null);
        query.setSessionId("gone");
        RequestManager.getInstance().submit(query);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the circle tab's empty pages may toast after it, so any toast shown counts
                return ShadowToast.showedToast(activity.getString(R.string.session_invalid));
            }
        });
        assertEquals("", MyApplication.getInstance().getSessionId());
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TabLayout) activity.findViewById(R.id.tl_circle)).getTabCount() == 4;
            }
        });
    }

    /** A tap on a tab as the user gives it: down and up on the tab's view. */
    private void tapTab(int index) {
        // Touches go to the custom view's parent, the tab view that handles selection.
        View tab = (View) MainActivity.tabLayout.getTabAt(index).getCustomView().getParent();
        // Both events sit at (0, 0) with zero times, which is enough for the tab view to see a
        // tap.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    private void menuItem(int position) {
        activity.findViewById(R.id.btn_main_menu).performClick();
        // The popup's content rows are the menu items in order, so position indexes them directly.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextActivity() {
        // Robolectric removes the intent it returns, so each call yields the next activity started
        // after the previous call.
        return shadowOf(activity).getNextStartedActivity();
    }
}
