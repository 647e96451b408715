/*
 * Tests the Wi-Fi pairing screens with scan results and saved networks kept by Robolectric's
 * WifiManager shadow. setUp gives a scan of four networks and waits until the list has rows. The
 * tests then check which networks are shown, that a new scan replaces the rows, and that joining
 * through WifiConnectActivity sends RESULT_OK back and closes the list. Joining is finished by
 * TestHosts.cameraWifi.
 */
package com.hikvision.automobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.activity.ConnectWifiActivity;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.activity.WifiListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import static com.hikvision.automobile.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi pairing screens that nothing starts, started directly; the platform's scan and join
 * come from Robolectric's Wi-Fi shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiPairingTest {
    /**
     * This capability string marks a network as WPA2-PSK; the open network uses "[ESS]" only.
     */
    private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
    private WifiManager wifi;
    private WifiListActivity list;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // There are four networks: HZST_CAM (WPA2, strong signal), hzst_cam (lower case, weaker),
        // HZST_OPEN (open) and HomeNet. listShowsCameraNetworksOfScan expects only HZST_CAM to
        // remain.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HZST_CAM", "02:00:00:00:00:01", PSK, -40, 2412),
                ShadowScanResult.newInstance("hzst_cam", "02:00:00:00:00:02", PSK, -60, 2412),
                ShadowScanResult.newInstance("HZST_OPEN", "02:00:00:00:00:03", "[ESS]", -40, 2437),
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:04", PSK, -40, 2462)));
        list = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        rows = (ListView) list.findViewById(R.id.lv_wifi);
        // The list fills asynchronously; every test starts only after at least one row is shown.
        waitFor(() -> rows.getAdapter().getCount() > 0);
    }

    @Test
    public void listShowsCameraNetworksOfScan() {
        // Exactly one row remains, so the lower-case variant, the open network and HomeNet are all
        // left out.
        assertEquals(1, rows.getAdapter().getCount());
        TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_wifi_name);
        assertEquals("HZST_CAM", name.getText().toString());
    }

    @Test
    public void scanWithoutCameraNetworksClearsShownRows() {
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:04", PSK, -40, 2462)));
        // A new scan that contains only HomeNet must leave zero rows, so the old rows are replaced
        // rather than kept.
        wifi.startScan();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getCount());
    }

    @Test
    public void connectJoinsChosenNetworkAndClosesList() throws Exception {
        // Tapping row 0 starts WifiConnectActivity for a result; its intent is used both to build
        // that screen and to answer the list.
        rows.performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        final WifiConnectActivity connect = Robolectric.buildActivity(WifiConnectActivity.class, intent).setup().get();
        ((EditText) connect.findViewById(R.id.et_wifi_password)).setText("abcd1234");
        connect.findViewById(R.id.btn_login).performClick();
        // The platform stores a saved network's SSID inside double quotes, so the name is checked
        // with quotes.
        assertEquals("\"HZST_CAM\"", wifi.getConfiguredNetworks().get(0).SSID);
        TestHosts.cameraWifi(SettingsTest.HOST); // the platform joins it
        waitFor(() -> connect.isFinishing());
        // The connect screen must finish with RESULT_OK. Passing that result back to the list must
        // close the list too.
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void connectWifiScreenShowsItsLayout() {
        // This screen is only built and checked for its tab layout.
        ConnectWifiActivity screen = Robolectric.buildActivity(ConnectWifiActivity.class).setup().get();
        assertNotNull(screen.findViewById(R.id.tab_layout));
    }
}
