/*
 * Community screen built as a tab layout over a view pager. It starts with three fixed pages
 * (square, violation platform, nearby) and asks the server for subject categories in onCreate, and
 * again on each onVisible until a request succeeds. A result rebuilds the pages on the main thread
 * as square, violation platform, one list page per new subject title, and nearby last. Tabs are
 * fixed when there are fewer than five pages and scrollable otherwise.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.FragmentAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.SubjectLog;
import com.hikvision.automobile.http.callback.SubjectLogCallback;
import com.hikvision.automobile.http.request.CarLogTypeQuery;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 车环界面
 */
public class CircleFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    private final String tag = getClass().getSimpleName();
    private Context context = null;
    private Activity activity = null;

    private ViewPager viewPager = null;
    private TabLayout tabLayout = null;
    List<BaseFragment> pages = new ArrayList<>();
    /**
     * Latest subject list; replaced wholesale on each successful result.
     */
    private List<SubjectLog> subjects = new ArrayList<>();

    private FragmentAdapter pagerAdapter = null;

    /**
     * True after a successful subject request; onVisible keeps retrying while it is false, and
     * onDestroy resets it.
     */
    private boolean subjectsLoaded = false;

    /**
     * 获取专题栏目数据
     */
    private void requestSubjects()
    {
        // The callback results are handed to buildTabs, which moves to the main thread before
        // touching views.
        CarLogTypeQuery query = new CarLogTypeQuery(new SubjectLogCallback()
        {
            @Override
            public void onSubjectLogs(int count, List<SubjectLog> list)
            {
                subjectsLoaded = true;
                buildTabs(count, list);
            }

            @Override
            public void onError(String tips)
            {
                subjectsLoaded = false;
                Logger.i(tag, "subject request failed: " + tips);
            }
        });
        RequestManager.getInstance().submit(query);
    }

    /**
     * 绑定请求到的专题栏目到tab
     */
    private void buildTabs(final int count, final List<SubjectLog> list)
    {
        ThreadManager.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Results arriving before the adapter exists or after onDestroy are dropped.
                if (pagerAdapter != null)
                {
                    // The page index shown before the rebuild, or 0 when there is no pager yet.
                    int current = 0;
                    if (viewPager != null)
                    {
                        current = viewPager.getCurrentItem();
                    }
                    subjects.clear();
                    subjects.addAll(list);
                    // Both the local list and the adapter are emptied so no page from the previous
                    // build survives.
                    pages.clear();
                    pagerAdapter.clearFragments();
                    pages.add(new SquareFragment());
                    pages.add(new CommonFragment());
                    pages.get(0).setTitle(getString(R.string.square));
                    pages.get(1).setTitle(getString(R.string.violatonPlatform));
                    // Each index is handed to CommonFragment as its request type, so the violation
                    // platform page queries type 2.
                    pages.get(0).setIndex(1);
                    pages.get(1).setIndex(2);
                    // Each of the first count subjects becomes a list page whose index is the
                    // subject's type id, which that page later uses as its request type.
                    for (int i = 0; i < count; i++)
                    {
                        Logger.i(tag, "type: " + subjects.get(i).getTypeName());
                        Logger.i(tag, "type id: " + subjects.get(i).getTypeId());

                        CommonFragment page = new CommonFragment();
                        page.setTitle(subjects.get(i).getTypeName());
                        page.setIndex(subjects.get(i).getTypeId());
                        // A subject whose title matches an existing tab, including the two fixed
                        // ones, is skipped.
                        if (!hasTab(page))
                        {
                            pages.add(page);
                        }
                    }
                    // Nearby always goes last, after the subject pages.
                    NearFragment near = new NearFragment();
                    near.setTitle(getString(R.string.nearby));
                    pages.add(near);
                    pagerAdapter.setFragments(pages);
                    updateTabMode();
                    pagerAdapter.notifyDataSetChanged();
                    // Index 2 was the nearby page in the initial layout, so a user who was there
                    // is moved to its new last position; with two new subjects, nearby ends up at
                    // index 4.
                    if (viewPager != null && current == 2)
                    {
                        viewPager.setCurrentItem(pages.size() - 1);
                    }
                }
            }
        });
    }

    /**
     * 判断tab是否存在
     */
    private boolean hasTab(BaseFragment page)
    {
        // Tabs are matched by title alone.
        boolean ok = false;
        for (int i = 0; i < pages.size(); i++)
        {
            if (pages.get(i).getTitle().equals(page.getTitle()))
            {
                ok = true;
                break;
            }
        }
        return ok;
    }

    /**
     * 根据tab的数量切换模式
     */
    private void updateTabMode()
    {
        // For example three pages give fixed tabs, and five or more give scrollable ones.
        if (pages.size() < 5)
        {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        else
        {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void initViews(View main)
    {
        viewPager = (ViewPager) main.findViewById(R.id.vp_circle);
        tabLayout = (TabLayout) main.findViewById(R.id.tl_circle);
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    /**
     * Builds the initial three pages; the adapter already exists because onCreate creates it
     * before the view.
     */
    @Override
    public void initListeners(View main)
    {
        // 初始化所有tabs
        pages.add(new SquareFragment());
        pages.add(new CommonFragment());
        pages.add(new NearFragment());
        pages.get(0).setTitle(getString(R.string.square));
        pages.get(1).setTitle(getString(R.string.violatonPlatform));
        pages.get(2).setTitle(getString(R.string.nearby));
        pages.get(0).setIndex(1);
        pages.get(1).setIndex(2);
        // Pages are handed to the adapter before it is set on the pager, so the first layout sees
        // all three.
        pagerAdapter.setFragments(pages);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        updateTabMode();
        // Links the tabs to the pager so tab clicks and swipes stay in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVisible()
    {
        // Retries the subject request on each showing until one succeeds.
        if (!subjectsLoaded)
        {
            requestSubjects();
        }
        if (pages.size() > 2)
        {
            // Only the page at position 1, the violation platform list, is told it is visible.
            pages.get(1).onVisible();
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Created before the request is sent, so an early result finds an adapter to fill.
        pagerAdapter = new FragmentAdapter(getChildFragmentManager());
        requestSubjects();
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        context = getContext();
        activity = getActivity();
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_circle);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter is nulled too, so a late buildTabs callback drops its result.
        pagerAdapter = null;
        pages = null;
        subjects = null;
        subjectsLoaded = false;
    }
}
