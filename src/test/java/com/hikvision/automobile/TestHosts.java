package com.hikvision.automobile;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.DatabaseManager;
import com.hikvision.automobile.utils.FirmwareUpdater;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobile.utils.WifiManagerHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CameraServer;
import standin.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the phone on the camera's Wi-Fi, the stand-ins started and stopped, polling
 * with a deadline, and the app's singletons reset (Robolectric keeps them from one test class to the next).
 */
public final class TestHosts {

    private TestHosts() {
    }

    /** Puts the phone on the camera's Wi-Fi ("HZST..." SSID) with the given address. */
    public static void cameraWifi(String host) throws Exception {
        // Both WifiManager's connection info and ConnectivityManager's network are set, so the
        // phone reads as on this Wi-Fi whichever service the app asks.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID needs the camera prefix, or the app treats this as an ordinary Wi-Fi.
        shadowOf(info).setSSID("HZST_CAM");
        shadowOf(info).setInetAddress(InetAddress.getByName(host));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A connected TYPE_WIFI network, set both as the Wi-Fi entry and as the active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Starts the camera stand-in on the host with the card in root, points device.ip at it and joins its Wi-Fi. */
    public static CameraServer startCamera(String host, File root) throws Exception {
        // device.ip is set before the phone joins the Wi-Fi, so code reacting to the connection
        // already reads this host.
        System.setProperty("device.ip", host);
        CameraServer camera = new CameraServer(host, root);
        camera.start();
        cameraWifi(host);
        return camera;
    }

    /** Ends the camera link (reset drops the singleton on a worker thread) and stops the stand-in. */
    public static void stopCamera(CameraServer camera) throws Exception {
        // The old instance is taken before reset. reset swaps the singleton on another thread, and
        // awaitNewLink compares by identity against this one.
        final RtspClientManager old = RtspClientManager.getInstance();
        old.reset();
        awaitNewLink(old);
        // A null camera only drops the link. The camera is stopped only after the old link is
        // gone.
        if (camera != null) {
            camera.stop();
        }
    }

    /** Waits until the link singleton is no longer the given one. */
    public static void awaitNewLink(final RtspClientManager old) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // This is a reference compare: only a new instance ends the wait, not a reset of
                // the old one.
                return RtspClientManager.getInstance() != old;
            }
        });
    }

    /** Starts the cloud stand-in and points appserv.url and media.url at it. */
    public static CloudServer startCloud() throws Exception {
        // Port 0 takes a free port, so the app finds the server only through these two properties.
        CloudServer cloud = new CloudServer(0);
        System.setProperty("appserv.url", cloud.getMethodUrl());
        System.setProperty("media.url", cloud.getUploadUrl());
        return cloud;
    }

    /** Registers the account on the cloud stand-in and logs it in there; returns the session id. */
    public static String register(CloudServer cloud, String account, String password, String nick) {
        // One object is reused: the code request gets phone and action, then register and login
        // get every field added since.
        JSONObject p = new JSONObject();
        p.put("phoneNum", account);
        p.put("action", 1);
        cloud.call("verify/code/get", null, p);
        p.put("password", password);
        p.put("nickName", nick);
        // The code exists only after the request above, so lastVerifyCode must come after it.
        p.put("verifyCode", cloud.lastVerifyCode(account));
        cloud.call("phone/register", null, p);
        return cloud.call("phone/login", null, p).getString("sessionId");
    }

    /** Uploads a file to the cloud stand-in's media endpoint as a multipart form; returns its media id. */
    public static int upload(CloudServer cloud, String type, String name, byte[] data) throws Exception {
        // The boundary is the fixed "b", so the payload must not contain a "--b" line. The type
        // field is sent first, then the file, then the closing "--b--".
        HttpURLConnection c = (HttpURLConnection) new URL(cloud.getUploadUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        String part = "--b\r\nContent-Disposition: form-data; name=\"";
        c.getOutputStream().write((part + "type\"\r\n\r\n" + type + "\r\n" + part + "file\"; filename=\"" + name
                + "\"\r\n\r\n").getBytes("UTF-8"));
        c.getOutputStream().write(data);
        c.getOutputStream().write("\r\n--b--\r\n".getBytes("UTF-8"));
        // Reading the response sends the request. The new media id is the JSON field "id".
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getIntValue("id");
    }

    /** Grants location and gives the phone a last known place. */
    public static void location(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the location is set, since reading the last known place
        // needs it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked after each idle, so main-thread posts run first. It is also
        // checked before the deadline assert, so a condition met at the deadline still passes. An
        // exception thrown by the condition ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 20 ms pause lets worker threads and the servers move on between checks.
            Thread.sleep(20);
        }
    }

    /** Deletes a folder and all below it. */
    public static void clean(File dir) {
        // listFiles is null for a plain file or a missing folder, so those are just deleted.
        // Failed deletes are ignored.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clean(files[i]);
        }
        dir.delete();
    }

    /**
     * Drops what an earlier test class leaves behind: the app's folder (downloads, firmware), and in
     * the app's singletons the Wi-Fi helpers' service, the firmware updater's dialogs, listeners,
     * the download marks, the full-screen flag.
     */
    public static void resetAppState() throws Exception {
        // The folder goes first, then the singletons. Each field named "instance" is set to null,
        // so the next getInstance builds a fresh object.
        clean(new File(StoragePaths.rootDir));
        for (Class<?> type : new Class<?>[] {WifiHelper.class, WifiManagerHelper.class, FirmwareUpdater.class,
                DatabaseManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The notifier itself is kept and only its listener list is emptied in place. The
        // reflected field names must match the app's.
        Field listeners = StateNotifier.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(StateNotifier.getInstance())).clear();
        CacheHolder.cache.clear();
        CameraFragment.isFullScreen = false;
    }
}
