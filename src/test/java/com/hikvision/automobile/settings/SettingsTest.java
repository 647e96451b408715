/*
 * Drives SettingActivity and the screens it opens against a CameraServer whose SD root is a
 * temporary folder filled with sample files. Each test starts with openSettings, which links
 * through the Camera tab, opens settings and waits until the camera's values have filled the rows.
 * Changes go in through clicks, dialogs and result intents, or directly through
 * RtspClientManager.sendParams. They are checked on the camera's parameter map, its log of
 * received messages, toasts and row summaries. Camera replies arrive asynchronously, so waitFor
 * polls for each outcome, and a pause separates two messages that share an id.
 */
package com.hikvision.automobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DeviceInfoActivity;
import com.hikvision.automobile.activity.DeviceUpgradeActivity;
import com.hikvision.automobile.activity.ParamsListActivity;
import com.hikvision.automobile.activity.ResvActivity;
import com.hikvision.automobile.activity.SDInfoActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.camera.CameraHostActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.preference.MySwitchPreference;
import com.hikvision.automobile.preference.MyTextPreference;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.RtspClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.CameraServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera settings screen against the camera stand-in on 127.0.0.4.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * FirmwareAndCacheTest and WifiPairingTest also use this host, so all three classes reach the
     * camera at the same loopback host.
     */
    static final String HOST = "127.0.0.4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new camera is created for each test in setUp and stopped in tearDown.
     */
    private CameraServer camera;
    private File root;
    private SettingActivity activity;
    /**
     * The controller is kept alongside the activity so that a test can drive the lifecycle, as
     * clockRowStopsTickingOnceSettingsClose does.
     */
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        root = tmp.newFolder("sd");
        // The sample files go in before the camera starts, so the camera sees them from its first
        // listing. formatEmptiesCameraFiles depends on these files to show that the format removed
        // something.
        CameraServer.fillSample(root, 2, 2);
        camera = TestHosts.startCamera(HOST, root);
    }

    @After
    public void tearDown() throws Exception {
        TestHosts.stopCamera(camera);
    }

    /**
     * The order of steps matters. The link must reach the camera's "resv" request before
     * SettingActivity is built, and the rows must have their summaries before any test reads or
     * taps them.
     */
    private void openSettings() throws Exception {
        // linked from the Camera tab first, as the user does
        Robolectric.buildActivity(CameraHostActivity.class).setup().get().findViewById(R.id.dev_connect).performClick();
        waitFor(() -> camera.received.toString().contains("\"resv\""));
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = settings.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are checked, the video resolution and the SD lock status, because they
                // are filled by separate camera answers.
                return text(R.id.video_resolution_textpreference).length() > 0
                        && text(R.id.sd_card_lock_textpreference).length() > 0;
            }
        });
        // This runs the main-thread tasks still queued after the last reply, so the views are
        // settled before the test touches them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void optionAndSwitchReachCameraAndShowOnNextRead() throws Exception {
        openSettings();
        // Tapping the row opens ParamsListActivity for a result once the options are known. The
        // test plays that list's role by feeding the result back itself.
        activity.findViewById(R.id.video_resolution_textpreference).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ParamsListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("position", 2).putExtra("param", "video_resolution"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1280x720 60P 16:9".equals(camera.get("video_resolution"));
            }
        });
        Thread.sleep(600); // the link drops a second message of the same id within 500 ms
        MySwitchPreference motion = (MySwitchPreference) activity.findViewById(R.id.motion_detect_switchpreference);
        motion.switchButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "on".equals(camera.get("motion_detect"));
            }
        });
        // The switch and the summary are reset locally before requestAllParams. The values that
        // then appear can only come from a fresh read of the camera, not from the earlier state of
        // the UI.
        motion.setCheck(false);
        pref(R.id.video_resolution_textpreference).setSummary("");
        activity.requestAllParams();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.video_resolution_textpreference).equals(DisplayTextUtils.translateValue("1280x720 60P 16:9"));
            }
        });
        // getChecked reports the switch as the string "on" or "off".
        assertEquals("on", motion.getChecked());
    }

    @Test
    public void phoneClockReachesCamera() throws Exception {
        openSettings();
        // The camera clock is first set to 2010, so the later check for today's date cannot pass
        // on the camera's starting value.
        RtspClientManager.getInstance().sendParams(2, "2010-01-01 00:00:00", "date_time");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.get("date_time").startsWith("2010");
            }
        });
        activity.findViewById(R.id.date_time_textpreference).performClick();
        // btn_sure confirms the time dialog, which sends the phone's current time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // The yyyy-MM-dd pattern matches the start of the camera's "date_time" value, for example
        // "2010-01-01 00:00:00".
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.get("date_time").startsWith(today);
            }
        });
    }

    @Test
    public void clockRowStopsTickingOnceSettingsClose() throws Exception {
        openSettings();
        // The settings screen is taken through pause, stop and destroy before the row is read.
        settings.pause().stop().destroy();
        String shown = text(R.id.date_time_textpreference);
        // This advances the main looper by three seconds and runs any tasks due in that span. An
        // equal summary afterwards means that no posted update touched the row after destroy.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, text(R.id.date_time_textpreference));
    }

    @Test
    public void formatEmptiesCameraFiles() throws Exception {
        openSettings();
        // This is a precondition: without sample files, the emptiness check below would prove
        // nothing.
        assertTrue(new File(root, "NORMAL").list().length > 0);
        activity.findViewById(R.id.clean_sd_textpreference).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.sd_clean_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Every sample folder must be empty, not only NORMAL.
        for (String folder : CameraServer.FOLDERS) {
            assertEquals(0, new File(root, folder).list().length);
        }
    }

    @Test
    public void sdInfoShowsCameraSizes() throws Exception {
        openSettings();
        SDInfoActivity info = open(R.id.sd_card_status_textpreference, SDInfoActivity.class);
        // The total size comes from the camera's answer; only its leading "29" is checked.
        assertTrue(((MyTextPreference) info.findViewById(R.id.total_space_textpreference)).getSummary().startsWith("29"));
        assertEquals(View.GONE, info.findViewById(R.id.ll_no_card).getVisibility());
    }

    @Test
    public void aboutShowsCameraInfo() throws Exception {
        openSettings();
        DeviceInfoActivity about = open(R.id.device_type_textpreference, DeviceInfoActivity.class);
        // These three values are what the camera reports for its type, firmware and serial number.
        assertEquals("DC100", ((MyTextPreference) about.findViewById(R.id.camera_type_textpreference)).getSummary());
        assertEquals("V1.0.0", ((MyTextPreference) about.findViewById(R.id.firm_ver_textpreference)).getSummary());
        assertEquals("SN00000001", ((MyTextPreference) about.findViewById(R.id.serial_num_textpreference)).getSummary());
    }

    @Test
    public void sdInfoWithoutCardShowsNoCardPanel() throws Exception {
        // The card is removed before openSettings, so the camera reports no card from its very
        // first read.
        camera.setCardPresent(false);
        openSettings();
        SDInfoActivity info = open(R.id.sd_card_status_textpreference, SDInfoActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_no_card).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_sd_info).getVisibility());
    }

    @Test
    public void wifiChangeReachesCamera() throws Exception {
        openSettings();
        activity.findViewById(R.id.change_wifi_mode_textpreference).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wifi_name)).setText("HZST_NEW");
        ((EditText) dialog.findViewById(R.id.wifi_password)).setText("abcd1234");
        ((EditText) dialog.findViewById(R.id.wifi_password_second)).setText("abcd1234");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The Wi-Fi dialog is done once a different dialog has become the latest, meaning the one
        // with wifi_name has been replaced.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.wifi_name) == null;
            }
        });
        assertEquals("HZST_NEW", camera.get("ssid"));
        assertEquals("abcd1234", camera.get("passwd"));
        // Confirming the follow-up dialog sends one more message. The wait below ends once the
        // camera's log contains a message with msg_id 1537.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.received.toString().contains("\"msg_id\":1537");
            }
        });
    }

    @Test
    public void wrongSdPasswordIsRefused() throws Exception {
        openSettings();
        activity.findViewById(R.id.sd_card_lock_textpreference).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_psd)).setText("123456");
        ((EditText) dialog.findViewById(R.id.et_psd_again)).setText("123456");
        // Both password fields hold 123456, so locking goes ahead. The wait needs both the camera
        // state and the translated row text to show the lock.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "locked".equals(camera.get("sd_status")) && text(R.id.sd_card_lock_textpreference).equals(DisplayTextUtils.translateValue("locked"));
            }
        });
        activity.findViewById(R.id.sd_card_lock_textpreference).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_psd)).setText("654321");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The toast is posted to the main looper, so the looper is run before the toast is read.
        // The SD state must stay "locked".
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong password, try again", ShadowToast.getTextOfLatestToast());
        assertEquals("locked", camera.get("sd_status"));
    }

    @Test
    public void redLineShowsCameraValueAndReachesCamera() throws Exception {
        openSettings();
        // The red-line row shows the camera's "resv" value, 50 at the start, and a change is
        // checked on "resv" below.
        assertEquals("50", text(R.id.red_line_textpreference));
        activity.findViewById(R.id.red_line_textpreference).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_input_content)).setText("150");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // 150 is refused with the red_line_limit toast and the dialog stays open, so the same
        // dialog then takes 30, which is accepted.
        assertEquals(activity.getString(R.string.red_line_limit), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.tv_input_content)).setText("30");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "30".equals(camera.get("resv")));
        assertEquals("30", text(R.id.red_line_textpreference));
    }

    @Test
    public void reservedValueReachesCamera() throws Exception {
        openSettings();
        activity.findViewById(R.id.resv_textpreference).performClick();
        final ResvActivity resv = Robolectric.buildActivity(ResvActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The first reserved row shows the same "resv" value, 50, as the red-line row.
        assertEquals("50", ((MyTextPreference) resv.findViewById(R.id.resv_1_textpreference)).getSummary());
        resv.findViewById(R.id.resv_2_textpreference).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.resv_cotent)).setText(" plate A1 ");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "plate A1".equals(((MyTextPreference) resv.findViewById(R.id.resv_2_textpreference)).getSummary()));
        assertEquals("plate A1", camera.get("resv1"));
    }

    @Test
    public void dvModeMasksAdasSwitchesUntilOff() throws Exception {
        openSettings();
        final View mask = activity.findViewById(R.id.iv_mask);
        MySwitchPreference dv = (MySwitchPreference) activity.findViewById(R.id.dv_mode_switchpreference);
        MySwitchPreference motion = (MySwitchPreference) activity.findViewById(R.id.motion_detect_switchpreference);
        // Motion detection is switched on locally first, so the "off" read after DV mode shows
        // that DV mode turned it off.
        motion.setCheck(true);
        dv.switchButton.performClick();
        waitFor(() -> "on".equals(camera.get("dev_DV_mode")) && mask.getVisibility() == View.VISIBLE);
        assertEquals("off", motion.getChecked());
        // Turning DV mode on must also store true under the "isdv" preference.
        assertTrue(PreferencesUtils.getBooleanPref(activity, "isdv"));
        Thread.sleep(600); // the link drops a second message of the same id within 500 ms
        dv.switchButton.performClick();
        waitFor(() -> "off".equals(camera.get("dev_DV_mode")) && mask.getVisibility() == View.GONE);
    }

    @Test
    public void factoryResetRebootsAndCloses() throws Exception {
        openSettings();
        // "resv" is moved to 20 first, so the camera's return to 50 after the reset is visible.
        RtspClientManager.getInstance().sendParams(2, "20", "resv");
        waitFor(() -> "20".equals(camera.get("resv")));
        activity.findViewById(R.id.reset_status_textpreference).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("50", camera.get("resv"));
        // The trailing comma stops longer ids that begin with 32 from matching.
        assertTrue(camera.received.toString().contains("\"msg_id\":32,"));
        assertEquals(activity.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeScreenUploadsLocalFirmware() throws Exception {
        // The camera reports V1.9.0, and a V1.10.0 image sits in the local firmware folder.
        // V1.10.0 counts as newer only when the parts are compared as numbers (10 > 9), because as
        // text "1.10" sorts before "1.9".
        camera.info.put("firm_ver", "V1.9.0");
        File image = new File(StoragePaths.firmwareDir + "DC100/V1.10.0/digicap.dav");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[50000]);
        // This V1.8.0 folder holds no image, and it is older than the camera's version.
        new File(StoragePaths.firmwareDir + "DC100/V1.8.0").mkdirs(); // an older one beside it
        openSettings(); // the Camera tab's link saves the camera's type and firmware in the deviceInfo prefs
        final DeviceUpgradeActivity upgrade = open(R.id.device_upgrade_textpreference, DeviceUpgradeActivity.class);
        upgrade.findViewById(R.id.btn_check_upgrade).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> upgrade.getString(R.string.upgrade_success).equals(ShadowToast.getTextOfLatestToast()));
        // The camera must receive the same bytes as the local V1.10.0 image.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(camera.getUpgradeFile().toPath()));
        waitFor(() -> "V1.10.0".equals(MyApplication.getInstance().getFirmVersion())); // deviceInfo's firmVersion
        // A system_reboot message pushed from the camera must close the upgrade screen.
        camera.push("system_reboot", "");
        waitFor(() -> upgrade.isFinishing());
    }

    /** Taps a settings row and starts the screen it asks for once the camera has answered. */
    private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        activity.findViewById(row).performClick();
        // The wait only peeks at the started activity; the next line takes it, so it is no longer
        // pending for later checks.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the row started, so it sees the same extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * This cast assumes the id belongs to a MyTextPreference; any other view type throws
     * ClassCastException.
     */
    private MyTextPreference pref(int id) {
        return (MyTextPreference) activity.findViewById(id);
    }

    private String text(int id) {
        return pref(id).getSummary();
    }
}
