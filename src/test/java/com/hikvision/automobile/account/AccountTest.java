/*
 * Robolectric tests that drive the account screens by typing into their fields and clicking their
 * buttons, then check the results on a CloudServer and in app state. setUp clears app-wide state
 * and starts a new server for each test, and tearDown stops it. Each test builds activities with
 * setup(), acts on them, and uses waitFor to poll for asynchronous results: an activity finishing,
 * a toast, or a server record changing. Server user records are keyed by ACCOUNT, and the app also
 * keeps the login in MyApplication and the "userInfo" preferences. The static helpers addUser,
 * logIn and type are package-visible so MeTabTest can reuse them.
 */
package com.hikvision.automobile.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.activity.ModifyPwdActivity;
import com.hikvision.automobile.activity.PersonalInfoActivity;
import com.hikvision.automobile.activity.RegisterActivity;
import com.hikvision.automobile.activity.ResetPasswordActivity;
import com.hikvision.automobile.activity.SetUserIconActivity;
import com.hikvision.automobile.activity.VehicleInfoActivity;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account screens against the cloud stand-in: register, log in, passwords, vehicle, avatar, feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String PHONE = "13800000001";
    /**
     * The server stores users under the prefixed form, here "+86-13800000001". user() reads
     * records by this key and addUser builds the same prefix, so all three must change together.
     */
    static final String ACCOUNT = "+86-" + PHONE;
    /**
     * A new server is started for each test, so records from one test never reach the next.
     */
    CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so a session, user or preferences left by an earlier test
        // cannot satisfy checks such as the empty session id in
        // wrongPasswordIsRefusedWithServerMessage.
        TestHosts.resetAppState();
        server = TestHosts.startCloud();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test so the next setUp can start its own.
        server.stop();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // be typed into.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.account, PHONE);
        reg.findViewById(R.id.do_retry).performClick();
        // The code is read from the server only after the button turns disabled. That way
        // lastVerifyCode returns the code this click asked for.
        waitFor(() -> !reg.findViewById(R.id.do_retry).isEnabled());
        type(reg, R.id.et_nickname, "Ann");
        type(reg, R.id.password, "abc12345");
        // Reads the code the server generated for this phone number, in place of an SMS.
        type(reg, R.id.verify_code, server.lastVerifyCode(PHONE));
        reg.findViewById(R.id.btn_register).performClick();
        // The screen finishing is the only sign that registration succeeded. If the server
        // refuses, waitFor keeps polling.
        waitFor(reg::isFinishing);
        assertEquals("Ann", user().getString("nickName"));
        assertEquals("Ann", MyApplication.getInstance().getUserName());
        // saved for the next start's automatic login
        SharedPreferences prefs = reg.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals(ACCOUNT, prefs.getString("account", ""));
        // The saved password is the SHA-256 hex of the typed text, the same hash addUser stores on
        // the server.
        assertEquals(HashUtils.sha256Hex("abc12345"), prefs.getString("password", ""));

        // The session is cleared first, so the non-empty check below can only pass if logIn
        // created a new session.
        MyApplication.getInstance().setSessionId("");
        logIn(PHONE, "abc12345");
        assertFalse(TextUtils.isEmpty(MyApplication.getInstance().getSessionId()));
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() throws Exception {
        addUser(server, PHONE, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number, PHONE);
        type(login, R.id.password, "abc99999");
        login.findViewById(R.id.btn_login).performClick();
        // The expected toast is the app's own reason text for status "301". It is resolved once,
        // before waiting, so the lambda compares against a fixed string.
        String refused = HttpStatusText.getStatusReason("301", login);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must keep the screen open and leave the session id empty.
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(MyApplication.getInstance().getSessionId()));
    }

    @Test
    public void resetAndChangePasswordThenLogInWithNewOne() throws Exception {
        // Puts the user straight on the server, without going through the register screen.
        addUser(server, PHONE, "abc12345");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.account, PHONE);
        reset.findViewById(R.id.do_retry).performClick();
        waitFor(() -> !reset.findViewById(R.id.do_retry).isEnabled());
        type(reset, R.id.verify_code, server.lastVerifyCode(PHONE));
        type(reset, R.id.password, "new12345");
        reset.findViewById(R.id.btn_commit).performClick();
        waitFor(reset::isFinishing);
        // Passes only if the server accepts "new12345", because logIn waits for the login screen
        // to finish.
        logIn(PHONE, "new12345");

        // No account is typed here. The screen works from the session logIn just made, and the
        // code is read back under PHONE.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        modify.findViewById(R.id.tb_retry).performClick();
        waitFor(() -> !modify.findViewById(R.id.tb_retry).isEnabled());
        type(modify, R.id.et_oldPwd, "new12345");
        type(modify, R.id.et_newPwd, "mod-12345");
        // TextWatchers fire on setText, so the strength label is already rated level_high for
        // "mod-12345" before anything is submitted.
        assertEquals(modify.getString(R.string.level_high),
                ((android.widget.TextView) modify.findViewById(R.id.tv_safe_level)).getText().toString());
        type(modify, R.id.et_verifyCode, server.lastVerifyCode(PHONE));
        modify.findViewById(R.id.tv_oper).performClick();
        waitFor(modify::isFinishing);
        // After a successful change the screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        logIn(PHONE, "mod-12345");
        // The server now holds the hash of the new password.
        assertEquals(HashUtils.sha256Hex("mod-12345"), user().getString("password"));
    }

    @Test
    public void vehicleAndAvatarReachServerAndShowOnPersonalInfo() throws Exception {
        addUser(server, PHONE, "abc12345");
        logIn(PHONE, "abc12345");
        VehicleInfoActivity vehicle = Robolectric.buildActivity(VehicleInfoActivity.class).setup().get();
        type(vehicle, R.id.et_carPlate, "B12345");
        type(vehicle, R.id.et_carBrand, "Volvo");
        vehicle.findViewById(R.id.rl_car_ym).performClick();
        vehicle.findViewById(R.id.tv_sure_ym).performClick();
        vehicle.findViewById(R.id.tv_oper).performClick();
        // The car object appears on the server record only after the submit request finishes.
        waitFor(() -> user().getJSONObject("car") != null);
        assertEquals("B12345", user().getJSONObject("car").getString("carNum"));

        // The empty userIconUrl extra opens the avatar screen with no current avatar.
        Intent open = new Intent(vehicle, SetUserIconActivity.class)
                .putExtra("userIconFile", "user_icon.jpg").putExtra("userIconUrl", "");
        SetUserIconActivity icon = Robolectric.buildActivity(SetUserIconActivity.class, open).setup().get();
        icon.findViewById(R.id.iv_oper).performClick();
        icon.findViewById(R.id.btn_album).performClick();
        ShadowActivity shadow = shadowOf(icon);
        // The album chooser is started for a result. The test takes that intent and answers it
        // itself.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // Writes a real 16×16 JPEG, so the crop and upload steps get a decodable image.
        File picked = writeJpeg(new File(icon.getCacheDir(), "picked.jpg"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request carries the picked file's uri as its data.
        assertEquals(Uri.fromFile(picked), crop.getData());
        // No cropper runs here, so the test writes the output file at the EXTRA_OUTPUT path the
        // app asked for.
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The server sets mediaUrl only after the upload has finished.
        waitFor(() -> !TextUtils.isEmpty(user().getString("mediaUrl")));
        String mediaUrl = user().getString("mediaUrl");

        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        SharedPreferences prefs = info.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // PersonalInfoActivity fetches the user's details and saves the avatar URL into the
        // preferences. The test waits for that write.
        waitFor(() -> mediaUrl.equals(prefs.getString("iconUrl", null)));
        assertTrue(prefs.getString("carInfos", "").contains("B12345"));
        info.findViewById(R.id.rl_user_icon).performClick();
        // Tapping the avatar row hands the saved URL to the avatar screen.
        assertEquals(mediaUrl, shadowOf(info).getNextStartedActivity().getStringExtra("userIconUrl"));
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        // No login happens first, so feedback is sent without a session.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.feedback_txt, "Night video is too dark");
        type(feedback, R.id.feedback_num, PHONE);
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(feedback::isFinishing);
        JSONObject sent = server.feedbacks().get(0);
        assertEquals("Night video is too dark", sent.getString("feedbackMsg"));
        // The number was typed without a prefix but reaches the server as "+86-13800000001".
        assertEquals(ACCOUNT, sent.getString("phoneNum"));
    }

    private JSONObject user() {
        return server.users().getJSONObject(ACCOUNT);
    }

    static void addUser(CloudServer server, String phone, String password) {
        // Stores the hash instead of the plain password, the same form the app saves, so logging
        // in with the plain text succeeds.
        TestHosts.register(server, "+86-" + phone, HashUtils.sha256Hex(password), "Ann");
    }

    static void logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits only for the screen to finish. Callers must pass credentials the server accepts,
        // or the wait never ends.
        waitFor(login::isFinishing);
    }

    /**
     * Sets the text directly, with no key events. TextWatchers still run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static File writeJpeg(File file) throws Exception {
        // Creates missing parent folders, since the EXTRA_OUTPUT path may point into a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Produces a 16×16 ARGB bitmap encoded as JPEG at quality 90. Its content does not matter,
        // only that it decodes.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
