/*
 * Robolectric tests of MeFragment hosted in a bare BaseActivity, checking that the tab follows the
 * login state. setUp seeds a user, builds the host first and logs in afterwards. The tab is
 * already on screen during login, so it must update from notifications, and setUp asserts that it
 * did. The tests then cover logging out from the tab, the server ending the session, the avatar
 * being fetched and saved, the listener count staying the same across a view rebuild, and the info
 * rows opening their screens. State is shared through MyApplication, the "userInfo" preferences
 * and StateNotifier's listener list.
 */
package com.hikvision.automobile.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.AgreementActivity;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.HelpActivity;
import com.hikvision.automobile.activity.PersonalInfoActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.fragment.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.CameraServer;
import standin.CloudServer;

import static com.hikvision.automobile.account.AccountTest.PHONE;
import static com.hikvision.automobile.account.AccountTest.addUser;
import static com.hikvision.automobile.account.AccountTest.logIn;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab follows the login: it shows the user, logs out, and logs out when the server ends the
 * session (code 501).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private CloudServer server;
    /**
     * The controller is kept so tearDown can destroy the host and take its tab's listeners with
     * it.
     */
    private ActivityController<MeHost> host;
    /**
     * The root view of the host window. Every row and label lookup goes through it.
     */
    private View me;

    /**
     * Public and static so Robolectric can create it. Extending BaseActivity means whatever that
     * base does for every screen also runs around the tab.
     */
    public static class MeHost extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The fragment transaction needs a container id, so the frame gets a generated one.
            frame.setId(View.generateViewId());
            setContentView(frame);
            // setUp looks up rl_logout right after setup() returns, so it relies on this commit
            // having run by then.
            getSupportFragmentManager().beginTransaction().add(frame.getId(), new MeFragment()).commit();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        server = TestHosts.startCloud();
        addUser(server, PHONE, "abc12345");
        host = Robolectric.buildActivity(MeHost.class).setup();
        // getRootView gives the window's root, the same view later lookups use.
        me = host.get().findViewById(R.id.rl_logout).getRootView();
        // The login comes after the tab exists, so the username and logout row below can only
        // change through the tab reacting to the login.
        logIn(PHONE, "abc12345");
        assertEquals("Ann", text(R.id.tv_username));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_logout).getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
        // a later host a test builds is never destroyed; drop its listeners so later tests don't reach them
        TestHosts.resetAppState();
        server.stop();
    }

    @Test
    public void logOutFromMeTab() throws Exception {
        me.findViewById(R.id.rl_logout).performClick();
        // The tab shows the not_login_tip text in place of a name once no one is logged in.
        waitFor(() -> host.get().getString(R.string.not_login_tip).equals(text(R.id.tv_username)));
        assertEquals("", MyApplication.getInstance().getUserId());
        // The saved password is overwritten with "" rather than removed. The default of null would
        // fail this check if the key were gone.
        assertEquals("", host.get().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void sessionEndedByServerLogsOut() throws Exception {
        JSONObject p = new JSONObject();
        p.put("phoneNum", AccountTest.ACCOUNT);
        // Ends the account's session on the server without any session id, as if done from
        // elsewhere.
        server.call("phone/logout", null, p);
        // The app only notices the ended session when it makes a request. Opening the personal
        // info screen makes one.
        Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        waitFor(() -> host.get().getString(R.string.not_login_tip).equals(text(R.id.tv_username)));
        assertEquals("", MyApplication.getInstance().getSessionId());
        assertEquals(View.GONE, me.findViewById(R.id.rl_logout).getVisibility());
        // The default "" lets both a removed key and an emptied value pass.
        assertTrue(host.get().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", "").isEmpty());
    }

    @Test
    public void meTabBuiltAfterLoginShowsRowsAndSavesAvatar() throws Exception {
        byte[] avatar = CameraServer.sampleJpeg(64, 64, 3);
        JSONObject p = new JSONObject();
        // The upload returns a mediaId. The headimage call then sets it as the user's avatar,
        // using the current session.
        p.put("mediaId", TestHosts.upload(server, "picture", "me.jpg", avatar));
        server.call("phone/headimage/upload", MyApplication.getInstance().getSessionId(), p);
        // The second logIn makes the existing tab fetch the details again and write the avatar
        // file.
        logIn(PHONE, "abc12345"); // the Me tab fetches the user's details and saves the avatar
        File saved = new File(StoragePaths.userIconDir + "user_icon.jpg");
        // A matching length shows the file has been fully written. The byte comparison then checks
        // its content.
        waitFor(() -> saved.length() == avatar.length);
        assertArrayEquals(avatar, Files.readAllBytes(saved.toPath()));

        byte[] changed = CameraServer.sampleJpeg(64, 64, 4); // set from another phone
        p.put("mediaId", TestHosts.upload(server, "picture", "me2.jpg", changed));
        server.call("phone/headimage/upload", MyApplication.getInstance().getSessionId(), p);
        saved.delete(); // only the later tab's fetch writes it again
        // This host is built while already logged in, so its rows must be visible from the start,
        // not after a notification.
        View later = Robolectric.buildActivity(MeHost.class).setup().get().findViewById(R.id.rl_logout).getRootView();
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_logout).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_info).getVisibility());
        waitFor(() -> saved.length() == changed.length);
        assertArrayEquals(changed, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void rebuiltMeViewListensOnce() throws Exception {
        // Reflection reads StateNotifier's private list. The same list object is read again after
        // the rebuild.
        List<?> listeners = ReflectionHelpers.getField(StateNotifier.getInstance(), "listeners");
        int before = listeners.size();
        Fragment tab = host.get().getSupportFragmentManager().getFragments().get(0);
        // Detach and attach destroy and recreate the tab's view, and executePendingTransactions
        // runs each step at once. The size stays the same only if the old view's listener is
        // removed before the new one registers.
        host.get().getSupportFragmentManager().beginTransaction().detach(tab).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.get().getSupportFragmentManager().beginTransaction().attach(tab).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals(before, listeners.size());
    }

    @Test
    public void infoPagesShowVersionsHelpAndAssetPages() throws Exception {
        // commit() writes at once, so VersionActivity reads these values when it is created.
        host.get().getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                .putString("firmName", "DC100").putString("firmVersion", "V2.0.0").commit();
        VersionActivity version = open(R.id.rl_version, VersionActivity.class);
        assertEquals("App version: 1.0", ((TextView) version.findViewById(R.id.appVersion)).getText().toString());
        // The firmware label joins firmName and firmVersion with an underscore.
        assertEquals("Camera firmware: DC100_V2.0.0", ((TextView) version.findViewById(R.id.deviceVersion)).getText().toString());

        HelpActivity help = open(R.id.rl_help, HelpActivity.class);
        // ll holds one dot per page. The current page's dot is disabled and the others are
        // enabled, so selecting page 2 disables dot 2, and clicking dot 3 moves the pager and
        // re-enables dot 2.
        ViewGroup dots = (ViewGroup) help.findViewById(R.id.ll);
        ((ViewPager) help.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
        dots.getChildAt(3).performClick();
        assertEquals(3, ((ViewPager) help.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(dots.getChildAt(2).isEnabled());

        FAQActivity faq = open(R.id.rl_faq, FAQActivity.class);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) faq.findViewById(R.id.faq_web)).getLastLoadedUrl());
        // The agreement screen is started directly, not through a Me row.
        AgreementActivity agreement = Robolectric.setupActivity(AgreementActivity.class);
        assertEquals("file:///android_asset/haizhen.html",
                shadowOf((WebView) agreement.findViewById(R.id.agreement_web)).getLastLoadedUrl());
        // open() throws if an asset is absent, so this proves the loaded URLs name files that
        // exist.
        faq.getAssets().open("help.html").close();
        faq.getAssets().open("haizhen.html").close();
    }

    /** Taps a Me row and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        me.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent, so each call sees only the start caused by
        // its own click.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the tab's own intent, so any extras it sets reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }
}
