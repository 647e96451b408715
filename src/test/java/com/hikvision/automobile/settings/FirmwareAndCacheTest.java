/*
 * Checks two things end to end: a firmware update that goes from CloudServer to the app to the
 * camera, and the General page's clear-cache action. The firmware test first links to the camera
 * through the Camera tab and then gives FirmwareUpdater an older device version. It confirms the
 * offer and checks the same bytes at each hop: the local download, then the camera's upgrade file.
 * The cache test writes a file, clears it through the page's confirm dialog and checks the folder
 * and the shown size.
 */
package com.hikvision.automobile.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.camera.CameraHostActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.utils.FirmwareUpdater;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CameraServer;
import standin.CloudServer;

import static com.hikvision.automobile.TestHosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Firmware from the cloud stand-in to the camera stand-in, and the General page's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareAndCacheTest {

    /**
     * JUnit makes a fresh temporary folder for each test and deletes it afterwards, so each camera
     * gets an empty SD root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Runs before each test in this class, because both tests write under the shared
        // StoragePaths folders.
        TestHosts.resetAppState();
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedAndProgressShows() throws Exception {
        // The camera serves files from the "sd" folder inside the temporary folder.
        final CameraServer camera = TestHosts.startCamera(SettingsTest.HOST, tmp.newFolder("sd"));
        CloudServer cloud = new CloudServer(0);
        try {
            // This is set before the activity is built and before checkForUpdate, so any read of
            // this property during the test sees the cloud server's URL.
            System.setProperty("appserv.url", cloud.getMethodUrl());
            // The image is filled with a non-zero byte, so the later byte-for-byte checks cannot
            // pass on a zero-filled file that only has the right length.
            byte[] image = new byte[100000];
            Arrays.fill(image, (byte) 7);
            cloud.addFirmware("DC100", "V2.0.0", image);
            CameraHostActivity host = Robolectric.buildActivity(CameraHostActivity.class).setup().get();
            // Linking through the Camera tab matches what a user does before an update. The wait
            // below ends once the camera's log of received messages shows a "resv" request.
            host.findViewById(R.id.dev_connect).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return camera.received.toString().contains("\"resv\"");
                }
            });
            FirmwareUpdater updater = FirmwareUpdater.getInstance(host);
            updater.setDeviceInfo("DC100", "V1.0.0");
            updater.checkForUpdate();
            // An update check runs asynchronously, so the test polls until the offer dialog
            // appears.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            // The path is built by plain concatenation as firmwareDir + model/version/digicap.dav,
            // so firmwareDir must end with a separator. The test reads the file as soon as the
            // dialog shows, so the download must be complete before the offer appears.
            File local = new File(StoragePaths.firmwareDir + "DC100/V2.0.0/digicap.dav");
            assertArrayEquals(image, Files.readAllBytes(local.toPath()));
            // Confirming the offer starts the upload to the camera.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The latest dialog may not be the upgrade dialog yet, so findViewById can
                    // give null; the null check keeps the poll going instead of throwing.
                    TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_title);
                    return title != null && title.getText().toString().equals(title.getContext().getString(R.string.upgrade_success));
                }
            });
            Dialog progress = ShadowDialog.getLatestDialog();
            // At the end, the progress bar must sit at 100.
            assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
            // The camera must hold exactly the bytes that the cloud served, which shows that the
            // file passed through unchanged.
            assertArrayEquals(image, Files.readAllBytes(camera.getUpgradeFile().toPath()));
            assertEquals("V2.0.0", updater.getLatestVersion());
        } finally {
            // The finally block stops both servers even when an assertion fails, so their sockets
            // and threads do not leak into later tests.
            cloud.stop();
            TestHosts.stopCamera(camera);
        }
    }

    @Test
    public void clearCacheEmptiesAppFolder() throws Exception {
        // mkdirs creates the cache folder first; without it, FileOutputStream fails on a missing
        // parent folder.
        new File(StoragePaths.cacheDir).mkdirs();
        FileOutputStream out = new FileOutputStream(StoragePaths.cacheDir + "a.bin");
        // 4096 bytes give the cache a non-zero size before it is cleared.
        out.write(new byte[4096]);
        out.close();
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        activity.findViewById(R.id.rl_clear_cache).performClick();
        // No wait follows the confirm click, so deletion must finish on the main thread within the
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // The check is on rootDir, not only cacheDir: clearing must remove the whole app folder.
        assertFalse(new File(StoragePaths.rootDir).exists());
        // After clearing, the size row must read the cache_size string formatted with "0.00".
        assertEquals(activity.getString(R.string.cache_size, "0.00"),
                ((TextView) activity.findViewById(R.id.tv_cache_size)).getText().toString());
    }
}
