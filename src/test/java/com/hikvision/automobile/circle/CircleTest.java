package com.hikvision.automobile.circle;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.activity.MyShareListActivity;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.CircleFragment;
import com.hikvision.automobile.fragment.NearFragment;
import com.hikvision.automobile.fragment.SquareFragment;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.CommonModel;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car-friends circle against the cloud stand-in, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private CloudServer cloud;
    private String session;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer(0);
        System.setProperty("appserv.url", cloud.getMethodUrl());
        System.setProperty("media.url", cloud.getUploadUrl());
        session = user("+86-13800000001", "Alice");
        MyApplication.getInstance().setUserId("+86-13800000001");
        MyApplication.getInstance().setUserPhone(session);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void circleTabsFollowServerSubjects() throws Exception {
        cloud.addSubject("Road trips");
        cloud.addSubject("Repairs");
        final TabLayout tabs = (TabLayout) host(CircleFragment.class).findViewById(R.id.tl_circle);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 5;
            }
        });
        String[] titles = {"Square", "Violations", "Road trips", "Repairs", "Nearby"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void squareListsPostsAndPagesOnPullUp() throws Exception {
        for (int i = 1; i <= 11; i++) {
            post(session, 1, 30.27, 120.15, "post " + i);
        }
        FragmentActivity activity = host(SquareFragment.class);
        final ListView list = (ListView) activity.findViewById(R.id.lv_latest);
        await(countIs(list, 12)); // ad row, "latest" row and the first 10 posts, newest first
        assertEquals("post 11", logAt(list, 2).getTextContent());
        list.setSelection(11);
        ShadowLooper.idleMainLooper();
        drag((PullToRefreshLayout) activity.findViewById(R.id.refresh_square), 400, 100);
        await(countIs(list, 13));
        assertEquals("post 1", logAt(list, 12).getTextContent());
    }

    @Test
    public void likeChangesCountOnServerAndInList() throws Exception {
        final int msgId = post(user("+86-13800000002", "Bob"), 1, 30.27, 120.15, "nice road");
        final ListView list = (ListView) host(SquareFragment.class).findViewById(R.id.lv_latest);
        await(countIs(list, 3));
        list.getChildAt(2).findViewById(R.id.tv_thumbs_up).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return serverLog(msgId).getIntValue("agreeNumber") == 1 && logAt(list, 2).getAgreeNumber() == 1;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) list.getChildAt(2).findViewById(R.id.tv_thumbs_up)).getText().toString());
    }

    @Test
    public void nearbyMapMarksOnlyPostsNearThePhone() throws Exception {
        final int near1 = post(session, 1, 30.2741, 120.1551, "near one");
        final int near2 = post(session, 1, 30.2800, 120.1600, "near two");
        post(session, 1, 39.9042, 116.4074, "far away");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FragmentActivity activity = host(CircleFragment.class);
        ((ViewPager) activity.findViewById(R.id.vp_circle)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        final BaiduMap map = ((TextureMapView) activity.findViewById(R.id.map_view)).getMap();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        List<Marker> markers = map.getMarkers();
        map.performMarkerClick(markers.get(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        int opened = ((CarLog) detail.getParcelableExtra("carlog_data")).getMsgId();
        assertTrue(opened == near1 || opened == near2);
    }

    @Test
    public void detailShowsPostAndLikes() throws Exception {
        final int msgId = post(user("+86-13800000002", "Bob"), 1, 30.27, 120.15, "traffic jam on the bridge");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("carlog_data", JSON.toJavaObject(serverLog(msgId), CarLog.class));
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Share", text(activity, R.id.top_center_title));
        assertEquals("Bob", text(activity, R.id.tv_username));
        assertEquals("traffic jam on the bridge", text(activity, R.id.tv_title));
        activity.findViewById(R.id.tv_thumbs_up).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return serverLog(msgId).getIntValue("agreeNumber") == 1 && "1".equals(text(activity, R.id.tv_thumbs_up));
            }
        });
    }

    @Test
    public void myShareListDeletesSelectedPosts() throws Exception {
        final int keep = post(session, 1, 30.27, 120.15, "keep me");
        post(session, 1, 30.27, 120.15, "delete me");
        post(session, 1, 30.27, 120.15, "delete me too");
        post(user("+86-13800000002", "Bob"), 1, 30.27, 120.15, "not mine");
        AlbumFragment.appContext = RuntimeEnvironment.getApplication();
        MyShareListActivity activity = Robolectric.buildActivity(MyShareListActivity.class).setup().get();
        final ListView list = ((CustomPTRListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return wrapped(list).getCount() == 3;
            }
        });
        activity.findViewById(R.id.tv_oper).performClick(); // Edit
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().startsWith("delete me")) {
                row.findViewById(R.id.cb_choose).performClick();
            }
        }
        assertEquals("2", text(activity, R.id.tv_myshare_number_selected));
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.carLogs().size() == 2 && wrapped(list).getCount() == 1;
            }
        });
        assertEquals(keep, ((CarLog) wrapped(list).getItem(0)).getMsgId());
    }

    // ---- helpers ----

    /** Registers and logs in a user on the stand-in; returns the session id. */
    private String user(String phone, String nick) {
        JSONObject p = new JSONObject();
        p.put("phoneNum", phone);
        p.put("action", 1);
        cloud.call("verify/code/get", null, p);
        p.put("password", "secret");
        p.put("nickName", nick);
        p.put("verifyCode", cloud.lastVerifyCode(phone));
        cloud.call("phone/register", null, p);
        return cloud.call("phone/login", null, p).getString("sessionId");
    }

    /** Reports a post as the app's share path does; returns its msgId. */
    private int post(String sid, int type, double lat, double lon, String text) {
        JSONObject p = new JSONObject();
        p.put("msgType", 1);
        p.put("type", type);
        p.put("latitude", lat);
        p.put("longitude", lon);
        p.put("textContent", text);
        p.put("addr", "Somewhere");
        return cloud.call("carlog/report", sid, p).getJSONObject("result").getIntValue("msgId");
    }

    private JSONObject serverLog(int msgId) {
        for (JSONObject log : cloud.carLogs()) {
            if (log.getIntValue("msgId") == msgId) {
                return log;
            }
        }
        return null;
    }

    private FragmentActivity host(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleHostActivity.class);
        intent.putExtra("fragment", fragment.getName());
        return Robolectric.buildActivity(CircleHostActivity.class, intent).setup().get();
    }

    private static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static CarLog logAt(ListView list, int position) {
        return (CarLog) ((CommonModel) list.getAdapter().getItem(position)).getObj();
    }

    private static Callable<Boolean> countIs(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void drag(View view, float fromY, float toY) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
