package com.hikvision.automobile.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.PersonalInfoActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import standin.CloudServer;

import static com.hikvision.automobile.account.AccountTest.PHONE;
import static com.hikvision.automobile.account.AccountTest.addUser;
import static com.hikvision.automobile.account.AccountTest.logIn;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Me tab follows the login: it shows the user, logs out, and logs out when the server ends the
 * session (code 501).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    private CloudServer server;
    private ActivityController<MeHost> host;
    private View me;

    public static class MeHost extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(View.generateViewId());
            setContentView(frame);
            getSupportFragmentManager().beginTransaction().add(frame.getId(), new MeFragment()).commit();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        server = TestHosts.startCloud();
        addUser(server, PHONE, "abc12345");
        host = Robolectric.buildActivity(MeHost.class).setup();
        me = host.get().findViewById(R.id.rl_logout).getRootView();
        logIn(PHONE, "abc12345");
        assertEquals("Ann", text(R.id.tv_username));
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_logout).getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
        // MeFragment never removes its StateNotifier listener; drop it so later tests don't reach it
        TestHosts.resetAppState();
        server.stop();
    }

    @Test
    public void logOutFromMeTab() throws Exception {
        me.findViewById(R.id.rl_logout).performClick();
        waitFor(() -> host.get().getString(R.string.not_login_tip).equals(text(R.id.tv_username)));
        assertEquals("", MyApplication.getInstance().getUserId());
        assertEquals("", host.get().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void sessionEndedByServerLogsOut() throws Exception {
        JSONObject p = new JSONObject();
        p.put("phoneNum", AccountTest.ACCOUNT);
        server.call("phone/logout", null, p);
        Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        waitFor(() -> host.get().getString(R.string.not_login_tip).equals(text(R.id.tv_username)));
        assertEquals("", MyApplication.getInstance().getUserPhone());
        assertEquals(View.GONE, me.findViewById(R.id.rl_logout).getVisibility());
        assertTrue(host.get().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", "").isEmpty());
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }
}
