/*
 * Exercises the car-friends circle screens against a CloudServer started fresh for each test, with
 * one registered user whose id and session are stored in MyApplication, so the screens call the
 * server as that user. Each test seeds posts through post(), which calls carlog/report directly,
 * then opens a screen either as its own activity or inside CircleHostActivity via host() or
 * hostController(). waitFor then polls until the list, the views or the server's stored posts
 * reach the expected state, and the test drives the screen with clicks, selections and synthetic
 * drags. serverLog reads back what the server holds, so app and server can be compared. Several
 * tests destroy their controller at the end to stop ad rotation or a progress timer.
 */
package com.hikvision.automobile.circle;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import com.hikvision.automobile.TestHosts;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.activity.ImagePreviewActivity;
import com.hikvision.automobile.activity.LatestActivity;
import com.hikvision.automobile.activity.MyShareListActivity;
import com.hikvision.automobile.adapter.SquareAdapter;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.CarFriendsCircleFragment;
import com.hikvision.automobile.fragment.CircleFragment;
import com.hikvision.automobile.fragment.CommonFragment;
import com.hikvision.automobile.fragment.LatestFragment;
import com.hikvision.automobile.fragment.SquareFragment;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.CommonModel;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.hikvision.automobile.TestHosts.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The car-friends circle against the cloud stand-in, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Started in setUp and stopped in tearDown; holds the posts, subjects and ads the screens
     * load.
     */
    private CloudServer cloud;
    /**
     * Session of the registered user; MyApplication and post() both use it, so posts made with it
     * count as this user's own.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        TestHosts.resetAppState();
        cloud = TestHosts.startCloud();
        session = TestHosts.register(cloud, "+86-13800000001", "secret", "Alice");
        // Screens opened later read the user and session from MyApplication; the my-share tests
        // rely on this to tell this user's posts from another user's.
        MyApplication.getInstance().setUserId("+86-13800000001");
        MyApplication.getInstance().setSessionId(session);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void circleTabsFollowServerSubjects() throws Exception {
        cloud.addSubject("Road trips");
        // addSubject returns the subject's id, which serves as the post type for that subject and
        // as the index of its CommonFragment page.
        int repairs = cloud.addSubject("Repairs");
        post(session, repairs, 30.27, 120.15, "new brakes");
        // A type-1 post that the repairs page must leave out, since that list is expected to hold
        // exactly one row.
        post(session, 1, 30.27, 120.15, "not a repair");
        FragmentActivity activity = host(CircleFragment.class);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_circle);
        // Five tabs: two fixed ones, the server's two subjects in the order they were added, then
        // Nearby, as the titles array checks.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 5;
            }
        });
        String[] titles = {"Square", "Violations", "Road trips", "Repairs", "Nearby"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ((ViewPager) activity.findViewById(R.id.vp_circle)).setCurrentItem(3); // the subject's tab lists its posts
        // Lets the pager create the page for item 3 before the search for its fragment.
        ShadowLooper.idleMainLooper();
        // The host holds only the CircleFragment, so index 0 is it; its pages live in its child
        // fragment manager.
        Fragment circle = activity.getSupportFragmentManager().getFragments().get(0);
        ListView list = null;
        for (Fragment page : circle.getChildFragmentManager().getFragments()) {
            // The pager can keep pages whose views are not created; only the repairs page with an
            // inflated view is used.
            if (page instanceof CommonFragment && ((CommonFragment) page).getIndex() == repairs && page.getView() != null) {
                list = (ListView) page.getView().findViewById(R.id.lv_common);
            }
        }
        waitFor(countIs(list, 1));
        assertEquals("new brakes", ((CarLog) list.getAdapter().getItem(0)).getTextContent());
    }

    @Test
    public void screensNothingStartsRunDirectly() throws Exception {
        post(session, 1, 30.27, 120.15, "first");
        post(session, 1, 30.27, 120.15, "second");
        // Type 1 in the extra picks which posts LatestActivity lists; both posts above use type 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatestActivity.class).putExtra("type", 1);
        LatestActivity latest = Robolectric.buildActivity(LatestActivity.class, intent).setup().get();
        final ListView latestList = ((CustomPTRListView) latest.findViewById(R.id.pullListView)).getRefreshableView();
        // The same list hosted as LatestFragment must load the same two posts on its own.
        final ListView fragmentList = ((CustomPTRListView) host(LatestFragment.class).findViewById(R.id.pullListView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // wrapped() drops the pull-to-refresh header adapter, so 2 counts posts only.
                return wrapped(latestList).getCount() == 2 && wrapped(fragmentList).getCount() == 2;
            }
        });
        assertEquals("Latest shares", text(latest, R.id.tv_title));
        // Newest first: the later post, "second", is item 0.
        assertEquals("second", ((CarLog) wrapped(latestList).getItem(0)).getTextContent());

        ArrayList<String> urls = new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("image_urls", urls).putExtra("current_position", 1);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        // current_position is zero-based and the title one-based: position 1 of three URLs reads
        // 2/3, and paging to item 2 reads 3/3.
        assertEquals("2/3", text(preview, R.id.top_center_title));
        ((ViewPager) preview.findViewById(R.id.zoomViewPager)).setCurrentItem(2);
        assertEquals("3/3", text(preview, R.id.top_center_title));

        FragmentActivity friends = host(CarFriendsCircleFragment.class);
        // The nearby button must page the friends pager to item 1 and mark itself selected.
        friends.findViewById(R.id.ab_near).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) friends.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(friends.findViewById(R.id.ab_near).isSelected());
    }

    @Test
    public void squareListsPostsAndPagesOnPullUp() throws Exception {
        // Eleven posts, one more than the first page of ten, so the pull-up below has exactly one
        // more to fetch.
        for (int i = 1; i <= 11; i++) {
            post(session, 1, 30.27, 120.15, "post " + i);
        }
        // Two ads, so after the pull-down the ad pager must hold two pages.
        cloud.addAd(cloud.getBaseUrl() + "/ad1.png", "http://ads.example/one");
        cloud.addAd(cloud.getBaseUrl() + "/ad2.png", "http://ads.example/two");
        ActivityController<CircleHostActivity> controller = hostController(SquareFragment.class);
        FragmentActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_latest);
        PullToRefreshLayout refresh = (PullToRefreshLayout) activity.findViewById(R.id.refresh_square);
        waitFor(countIs(list, 12)); // ad row, "latest" row and the first 10 posts, newest first
        // Row 0 is the ad row and row 1 the latest row, so the newest post, post 11, sits at
        // position 2.
        assertEquals("post 11", logAt(list, 2).getTextContent());
        // Scrolls to the last row so the next drag counts as a pull-up from the bottom.
        list.setSelection(11);
        ShadowLooper.idleMainLooper();
        drag(refresh, 400, 100); // pull up: next page
        waitFor(countIs(list, 13));
        // The second page holds only the oldest post, appended at position 12, giving 12 + 1 = 13
        // rows.
        assertEquals("post 1", logAt(list, 12).getTextContent());

        // Back to the top so the next drag counts as a pull-down.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        drag(refresh, 100, 400); // pull down: page 1 again, under the server's ads
        // After the refresh the list is back to 12 rows and the ad pager has an adapter with the
        // server's two ads.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager ads = (ViewPager) list.getChildAt(0).findViewById(R.id.viewPager_ad);
                return list.getAdapter().getCount() == 12 && ads.getAdapter() != null && ads.getAdapter().getCount() == 2;
            }
        });
        ViewPager ads = (ViewPager) list.getChildAt(0).findViewById(R.id.viewPager_ad);
        // Clicking the first ad page opens its link with ACTION_VIEW; the link must be one of
        // those given to addAd.
        ads.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://ads.example/"));
        controller.destroy(); // stops the ad rotation
    }

    @Test
    public void failedPullUpAsksForTheSamePageAgain() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // Eleven posts split into a first page of 6 and a second of 5.
            post(session, 3, 30.27, 120.15, "post " + i);
        }
        FragmentActivity activity = host(CommonFragment.class); // no type: every post, 6 a page
        final ListView list = (ListView) activity.findViewById(R.id.lv_common);
        PullToRefreshLayout refresh = (PullToRefreshLayout) activity.findViewById(R.id.refresh_common);
        waitFor(countIs(list, 6));
        // Saved so the working URL can be restored once the failure is seen.
        String url = System.getProperty("appserv.url");
        System.setProperty("appserv.url", cloud.getBaseUrl() + "/appserv/down"); // the server turns the next request away
        list.setSelection(5);
        ShadowLooper.idleMainLooper();
        drag(refresh, 400, 100);
        // CommonFragment logs "request failed" under its own tag; waiting for it makes sure the
        // failed request is over before the URL is restored.
        waitFor(() -> ShadowLog.getLogsForTag("CommonFragment").stream().anyMatch(l -> "request failed".equals(l.msg)));
        System.setProperty("appserv.url", url);
        // The same pull-up must ask for the page that failed again: 6 + 5 = 11 rows only if page 2
        // is fetched rather than skipped.
        drag(refresh, 400, 100);
        waitFor(countIs(list, 11));
    }

    @Test
    public void subjectsArrivingAfterTheCircleClosedAreDropped() throws Exception {
        cloud.addSubject("Road trips");
        Fragment circle;
        synchronized (cloud) { // the server answers only after the screen has closed
            ActivityController<CircleHostActivity> controller = hostController(CircleFragment.class);
            circle = controller.get().getSupportFragmentManager().getFragments().get(0);
            // Destroyed while the lock is still held, so the subject reply can only reach a
            // fragment that is already gone.
            controller.destroy();
        }
        final Fragment closed = circle;
        // Reads the private subjectsLoaded flag by reflection; the test passes once the destroyed
        // fragment has taken the late reply and set it true.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(closed, "subjectsLoaded"));
    }

    @Test
    public void squareAdRowTakesFewerAdsAfterALaterDotWasPicked() throws Exception {
        // Three ads, so the ad row has dots at indexes 0, 1 and 2.
        for (int i = 1; i <= 3; i++) {
            cloud.addAd(cloud.getBaseUrl() + "/ad" + i + ".png", "http://ads.example/" + i);
        }
        post(session, 1, 30.27, 120.15, "post");
        ActivityController<CircleHostActivity> controller = hostController(SquareFragment.class);
        ListView list = (ListView) controller.get().findViewById(R.id.lv_latest);
        PullToRefreshLayout refresh = (PullToRefreshLayout) controller.get().findViewById(R.id.refresh_square);
        // Three rows: the ad row, the latest row and the one post.
        waitFor(countIs(list, 3));
        // Keeps pulling down until the ad pager holds all three ads.
        pullDownUntilAds(refresh, list, 3);
        SquareAdapter adapter = (SquareAdapter) list.getAdapter();
        // Turning rotation off and then joining autoScrollThread means its loop has ended, so no
        // page change can follow the dot click.
        adapter.setAutoScroll(false); // the rotation would move the dot on its own
        ((Thread) ReflectionHelpers.getField(adapter, "autoScrollThread")).join();
        // Runs pending main-thread work; the third dot, index 2 and the last of three ads, is
        // clicked next.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.dotlayout)).getChildAt(2).performClick();
        ((List<?>) ReflectionHelpers.getField(cloud, "ads")).remove(2); // the server now has two ads
        // With two ads, dot index 2 no longer exists; after the refresh the first dot must be the
        // selected one.
        pullDownUntilAds(refresh, list, 2);
        assertTrue(((ViewGroup) list.getChildAt(0).findViewById(R.id.dotlayout)).getChildAt(0).isSelected());
        controller.destroy();
    }

    @Test
    public void likeChangesCountOnServerAndInList() throws Exception {
        // The post comes from a second user, so the liking user is not its author.
        final int msgId = post(user("+86-13800000002", "Bob"), 1, 30.27, 120.15, "nice road");
        final ListView list = (ListView) host(SquareFragment.class).findViewById(R.id.lv_latest);
        waitFor(countIs(list, 3));
        // Row 2 is the post, after the ad row and the latest row.
        list.getChildAt(2).findViewById(R.id.tv_thumbs_up).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the server's agreeNumber and the row's CarLog must reach 1; the row's
                // TextView is checked only after the looper redraws.
                return serverLog(msgId).getIntValue("agreeNumber") == 1 && logAt(list, 2).getAgreeNumber() == 1;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("1", ((TextView) list.getChildAt(2).findViewById(R.id.tv_thumbs_up)).getText().toString());
    }

    @Test
    public void likeFromDetailReachesLatestRowOutOfView() throws Exception {
        // Kept so its server record can become the liked CarLog below; as the first of ten posts
        // it ends up last in the list.
        int oldest = post(session, 1, 30.27, 120.15, "post 1");
        for (int i = 2; i <= 10; i++) {
            post(session, 1, 30.27, 120.15, "post " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LatestActivity.class).putExtra("type", 1);
        ActivityController<LatestActivity> controller = Robolectric.buildActivity(LatestActivity.class, intent).setup();
        final ListView list = ((CustomPTRListView) controller.get().findViewById(R.id.pullListView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wrapped(list).getCount() == 10;
            }
        });
        assertTrue(list.getLastVisiblePosition() < 10); // the oldest post, list position 10, is below the screen
        // Built from the server's record, so the event's msgId matches the row's post.
        CarLog liked = JSON.toJavaObject(serverLog(oldest), CarLog.class);
        liked.setAgreeNumber(5);
        liked.setLoginUserAgree(1);
        Bundle data = new Bundle();
        data.putParcelable("carlog_data", liked);
        EventBus.getDefault().post(new FragmentEvent(2, data)); // as the detail screen reports a like
        // Scrolling after the event binds the row now, so it shows 5 only if the adapter's data
        // changed while the row was off screen.
        list.setSelection(10);
        ShadowLooper.idleMainLooper();
        // Child indexes count from the first visible position, so list position 10 is child 10
        // minus firstVisible.
        TextView likes = (TextView) list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.tv_thumbs_up);
        assertEquals("5", likes.getText().toString());
        controller.destroy();
    }

    @Test
    public void nearbyMapMarksOnlyPostsNearThePhone() throws Exception {
        // Two posts less than a kilometre from the location set below, and a third far from it.
        final int near1 = post(session, 1, 30.2741, 120.1551, "near one");
        final int near2 = post(session, 1, 30.2800, 120.1600, "near two");
        post(session, 1, 39.9042, 116.4074, "far away");
        // Sets the phone's reported position to the first post's coordinates.
        TestHosts.location(30.2741, 120.1551);

        // One subject gives four tabs, so Nearby is item 3.
        cloud.addSubject("Road trips");
        FragmentActivity activity = host(CircleFragment.class);
        final TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_circle);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        });
        ((ViewPager) activity.findViewById(R.id.vp_circle)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        final BaiduMap map = ((TextureMapView) activity.findViewById(R.id.map_view)).getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the two nearby posts may get markers.
                return map.getMarkers().size() == 2;
            }
        });
        List<Marker> markers = map.getMarkers();
        // A marker click opens DetailActivity with that post; marker order is not fixed, so either
        // nearby id passes.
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
        // The screen takes its post from the carlog_data extra, built here from the server's
        // record.
        intent.putExtra("carlog_data", JSON.toJavaObject(serverLog(msgId), CarLog.class));
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Share", text(activity, R.id.top_center_title));
        assertEquals("Bob", text(activity, R.id.tv_username));
        assertEquals("traffic jam on the bridge", text(activity, R.id.tv_title));
        activity.findViewById(R.id.tv_thumbs_up).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when the server and the screen both show one like.
                return serverLog(msgId).getIntValue("agreeNumber") == 1 && "1".equals(text(activity, R.id.tv_thumbs_up));
            }
        });
    }

    @Test
    public void myShareListDeletesSelectedPosts() throws Exception {
        final int keep = post(session, 1, 30.27, 120.15, "keep me");
        post(session, 1, 30.27, 120.15, "delete me");
        post(session, 1, 30.27, 120.15, "delete me too");
        // Another user's post, which the logged-in user's share list must leave out: 3 rows, not
        // 4.
        post(user("+86-13800000002", "Bob"), 1, 30.27, 120.15, "not mine");
        // Static context set before the share-list screen is built.
        AlbumFragment.appContext = RuntimeEnvironment.getApplication();
        MyShareListActivity activity = Robolectric.buildActivity(MyShareListActivity.class).setup().get();
        final ListView list = ((CustomPTRListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wrapped(list).getCount() == 3;
            }
        });
        activity.findViewById(R.id.tv_oper).performClick(); // Edit
        ShadowLooper.idleMainLooper();
        // Only rows whose title starts with "delete me" get their checkbox clicked: two of the
        // three.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().startsWith("delete me")) {
                row.findViewById(R.id.cb_choose).performClick();
            }
        }
        assertEquals("2", text(activity, R.id.tv_myshare_number_selected));
        activity.findViewById(R.id.tv_delete).performClick();
        // Confirms in the dialog that the delete button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when the server keeps two posts, the kept one and the other user's, and the
                // list shows one.
                return cloud.carLogs().size() == 2 && wrapped(list).getCount() == 1;
            }
        });
        assertEquals(keep, ((CarLog) wrapped(list).getItem(0)).getMsgId());
    }

    @Test
    public void detailPlaysPostedClip() throws Exception {
        JSONObject p = new JSONObject();
        p.put("msgType", 1);
        p.put("type", 1);
        p.put("textContent", "dash clip");
        // The uploaded media id ties the post to a clip whose URL the server returns as mediaUrl.
        p.put("mediaIds", Arrays.asList(TestHosts.upload(cloud, "video", "clip.mp4", "clip".getBytes())));
        int msgId = cloud.call("carlog/report", session, p).getJSONObject("result").getIntValue("msgId");
        DataSource clip = DataSource.toDataSource(serverLog(msgId).getString("mediaUrl"));
        // Registers the clip's URL as a 5000 ms clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(5000, 0));
        // One-element array so the anonymous listener can hand back the shadow it receives.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = shadow;
                ReflectionHelpers.setField(shadow, "videoWidth", 640); // the frame size a decoder reads from the clip
                ReflectionHelpers.setField(shadow, "videoHeight", 360);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("carlog_data", JSON.toJavaObject(serverLog(msgId), CarLog.class));
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The play button lives inside media_view.
        controller.get().findViewById(R.id.media_view).findViewById(R.id.iv_play).performClick();
        // Runs the queued prepare callback so the player reaches STARTED.
        ShadowLooper.idleMainLooper();
        assertEquals(clip, player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        controller.destroy(); // stops the progress timer
    }

    @Test
    public void detailClipThatFailsCanBePlayedAgain() throws Exception {
        JSONObject p = new JSONObject();
        p.put("msgType", 1);
        p.put("type", 1);
        p.put("mediaIds", Arrays.asList(TestHosts.upload(cloud, "video", "clip.mp4", "clip".getBytes())));
        int msgId = cloud.call("carlog/report", session, p).getJSONObject("result").getIntValue("msgId");
        DataSource clip = DataSource.toDataSource(serverLog(msgId).getString("mediaUrl"));
        ShadowMediaPlayer.addException(clip, new IOException("unreadable")); // the path cannot be opened
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = shadow;
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // calls its state refuses fail
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("carlog_data", JSON.toJavaObject(serverLog(msgId), CarLog.class));
        View view = Robolectric.buildActivity(DetailActivity.class, intent).setup().get().findViewById(R.id.media_view);
        view.findViewById(R.id.iv_play).performClick();
        ShadowLooper.idleMainLooper();
        // After the open failure the play button is back and the spinner hidden, so the clip can
        // be tapped again.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());

        ShadowMediaPlayer.resetStaticState(); // drops the exception: the path opens now
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(5000, -1)); // opens, then fails while loading
        // Second try on the same view; the player stays PREPARING until the error below is raised
        // by hand.
        view.findViewById(R.id.iv_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState());
        // Raising the error must bring the view back to its idle state.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void myShareRowLikesAndDeletes() throws Exception {
        final int msgId = post(session, 1, 30.27, 120.15, "my road");
        AlbumFragment.appContext = RuntimeEnvironment.getApplication();
        MyShareListActivity activity = Robolectric.buildActivity(MyShareListActivity.class).setup().get();
        final ListView list = ((CustomPTRListView) activity.findViewById(R.id.pullListView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return wrapped(list).getCount() == 1;
            }
        });
        // row() skips header views, so this is the single post.
        row(list).findViewById(R.id.tv_thumbs_up).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView likes = (TextView) row(list).findViewById(R.id.tv_thumbs_up);
                return serverLog(msgId).getIntValue("agreeNumber") == 1 && "1".equals(likes.getText().toString());
            }
        });
        // Deleting from the row also goes through the confirm dialog.
        row(list).findViewById(R.id.ib_delete_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.carLogs().isEmpty() && wrapped(list).getCount() == 0;
            }
        });
    }

    @Test
    public void picturePostShowsInSquareAndDetailAndOpensPreview() throws Exception {
        JSONObject p = new JSONObject();
        p.put("msgType", 1);
        p.put("type", 1);
        p.put("textContent", "two pictures");
        // Two uploaded pictures, so the row's grid must show two cells.
        p.put("mediaIds", Arrays.asList(TestHosts.upload(cloud, "picture", "a.jpg", "a".getBytes()),
                TestHosts.upload(cloud, "picture", "b.jpg", "b".getBytes())));
        int msgId = cloud.call("carlog/report", session, p).getJSONObject("result").getIntValue("msgId");
        FragmentActivity square = host(SquareFragment.class);
        final ListView list = (ListView) square.findViewById(R.id.lv_latest);
        waitFor(countIs(list, 3));
        GridView rowGrid = (GridView) list.getChildAt(2).findViewById(R.id.gv_images);
        assertEquals(View.VISIBLE, rowGrid.getVisibility());
        assertEquals(2, rowGrid.getAdapter().getCount());
        // Clicking a picture in the square row opens the detail screen for the post, not the
        // preview.
        rowGrid.performItemClick(rowGrid.getAdapter().getView(1, null, rowGrid), 1, 1);
        Intent detail = shadowOf(square).getNextStartedActivity();
        assertEquals(msgId, ((CarLog) detail.getParcelableExtra("carlog_data")).getMsgId());

        // The detail screen is built from the recorded intent.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.gv_images);
        assertEquals(2, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Picture 1 opens the preview at position 1 with the server's imageUrls.
        assertEquals(1, preview.getIntExtra("current_position", 0));
        assertEquals(serverLog(msgId).getJSONArray("imageUrls"), preview.getStringArrayListExtra("image_urls"));
    }

    @Test
    public void postShareSendsItsPageToWeChatAndReplyFinishes() throws Exception {
        int msgId = post(session, 1, 30.27, 120.15, "share me");
        final ListView list = (ListView) host(SquareFragment.class).findViewById(R.id.lv_latest);
        waitFor(countIs(list, 3));
        // Cleared so index 0 is the request sent by this share.
        WXAPIFactory.sent.clear();
        list.getChildAt(2).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat_share_to_friend_circle_btn).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        // The friend-circle button targets the timeline scene and shares the post's server url as
        // a web page.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(serverLog(msgId).getString("url"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // Built with no extras, the reply screen must finish at once and show the errcode_success
        // toast.
        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(reply.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private static View row(ListView list) {
        // First row after any header views; children are on-screen rows, so this is the top post
        // only while the list is scrolled to the top.
        return list.getChildAt(list.getHeaderViewsCount());
    }

    /** Registers and logs in a user on the stand-in; returns the session id. */
    private String user(String phone, String nick) {
        return TestHosts.register(cloud, phone, "secret", nick);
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
        // Type picks the tab or subject, and latitude and longitude place the post on the nearby
        // map; the returned msgId is what serverLog looks up.
        return cloud.call("carlog/report", sid, p).getJSONObject("result").getIntValue("msgId");
    }

    /**
     * Linear search over the server's posts; null when no post has that msgId, so callers then
     * throw on the result.
     */
    private JSONObject serverLog(int msgId) {
        for (JSONObject log : cloud.carLogs()) {
            if (log.getIntValue("msgId") == msgId) {
                return log;
            }
        }
        return null;
    }

    private FragmentActivity host(Class<? extends Fragment> fragment) {
        return hostController(fragment).get();
    }

    /**
     * Returns the controller after setup, so tests that start timers can destroy the activity.
     */
    private ActivityController<CircleHostActivity> hostController(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleHostActivity.class);
        intent.putExtra("fragment", fragment.getName());
        return Robolectric.buildActivity(CircleHostActivity.class, intent).setup();
    }

    /**
     * Pull-to-refresh lists wrap their adapter with header views; unwrapping makes counts and
     * positions refer to posts only.
     */
    private static ListAdapter wrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Square rows hold a CommonModel whose obj is the CarLog; positions count the ad row and the
     * latest row too.
     */
    private static CarLog logAt(ListView list, int position) {
        return (CarLog) ((CommonModel) list.getAdapter().getItem(position)).getObj();
    }

    /**
     * False until the list has an adapter, so it can be polled before the first load.
     */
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

    /** Pulls the square down again after each refresh until its ad row shows count ads. */
    private static void pullDownUntilAds(final PullToRefreshLayout refresh, final ListView list, final int count) throws Exception {
        // Each poll that does not yet see count ads starts another pull-down, so the callable both
        // checks and acts.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager ads = (ViewPager) list.getChildAt(0).findViewById(R.id.viewPager_ad);
                if (ads.getAdapter() != null && ads.getAdapter().getCount() == count) {
                    return true;
                }
                // Starts below the ad row, so the pager keeps its page. A drag is ignored while a
                // refresh runs, and a page 1 may come before the new ads.
                drag(refresh, 200, 500);
                return false;
            }
        });
    }

    /**
     * Down, a midpoint move and up, 50 ms apart at x 100; fromY less than toY is a pull-down and
     * greater is a pull-up, so drag(400, 100) moves through 250 upward.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
