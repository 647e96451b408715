/*
 * Album screen with four swipeable pages (event, normal, image, local) and a matching row of four
 * tabs. Swiping selects the matching tab and clicking a tab moves the pager, so both stay in step
 * through page index 0 to 3. Wifi and device connection events received here are forwarded to
 * every page through the adapter. On each view creation it also stores the context statically and
 * subscribes to a fixed set of message types with RtspClientManager, using this fragment as the
 * data listener.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.RtspClientManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment implements View.OnClickListener, DataListener
{
    public static boolean pageVisible = false;

    /**
     * Static copy of the context, set in onCreateView and shared by every instance.
     */
    public static Context appContext = null;
    private final String tag = AlbumFragment.class.getSimpleName();
    private ViewPager viewPager = null;
    private RelativeLayout eventTab;
    private RelativeLayout normalTab;
    private RelativeLayout imageTab;
    private RelativeLayout localTab;

    /**
     * Registers this fragment under its class-name tag for the listed message type codes; matching
     * messages come back through onData.
     */
    private void subscribeTypes()
    {
        List<Integer> types = new ArrayList<>();
        types.add(1282);
        types.add(1288);
        types.add(1289);
        types.add(1290);
        types.add(-10);
        types.add(258);
        types.add(7);
        RtspClientManager.getInstance().register(tag, types, this);
    }

    private AlbumPagerAdapter pagerAdapter = null;

    /**
     * Subscribed messages arrive here but are not acted on.
     */
    @Override
    public void onData(int type, String data)
    {
    }

    @Override
    public void initViews(View rootView)
    {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_album);
        eventTab = (RelativeLayout) rootView.findViewById(R.id.ab_event);
        normalTab = (RelativeLayout) rootView.findViewById(R.id.ab_normal);
        imageTab = (RelativeLayout) rootView.findViewById(R.id.ab_image);
        localTab = (RelativeLayout) rootView.findViewById(R.id.ab_local);
    }

    @Override
    public void initListeners(View rootView)
    {
        // List order fixes the page indexes used by onPageSelected, onClick and
        // onVisibleWithState: 0 event, 1 normal, 2 image, 3 local.
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(new EventFragment());
        pages.add(new NormalFragment());
        pages.add(new ImageFragment());
        pages.add(new LocalFragment());
        pagerAdapter = new AlbumPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With four pages, a limit of three keeps all the other pages alive, so none is rebuilt
        // when swiping across tabs.
        viewPager.setOffscreenPageLimit(3);
        // Set by hand because the page-change listener is added afterwards and setCurrentItem(0)
        // on a fresh pager does not report a selection.
        eventTab.setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Exactly one tab is left selected; a position outside 0 to 3 leaves the tabs as
                // they were.
                switch (position)
                {
                    case 0:
                        eventTab.setSelected(true);
                        normalTab.setSelected(false);
                        imageTab.setSelected(false);
                        localTab.setSelected(false);
                        break;
                    case 1:
                        eventTab.setSelected(false);
                        normalTab.setSelected(true);
                        imageTab.setSelected(false);
                        localTab.setSelected(false);
                        break;
                    case 2:
                        eventTab.setSelected(false);
                        normalTab.setSelected(false);
                        imageTab.setSelected(true);
                        localTab.setSelected(false);
                        break;
                    case 3:
                        eventTab.setSelected(false);
                        normalTab.setSelected(false);
                        imageTab.setSelected(false);
                        localTab.setSelected(true);
                        break;
                }
            }
        });
        eventTab.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
    }

    @Override
    public void onVisibleWithState(int state)
    {
        // The state is used directly as a page index, so 2 opens the image page.
        viewPager.setCurrentItem(state);
    }

    @Override
    public void onWifiConnected()
    {
        // The adapter is null until initListeners has run; before that the event is dropped.
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                pagerAdapter.getFragment(i).onWifiConnected();
            }
        }
    }

    @Override
    public void onWifiDisconnected()
    {
        // dispatcher to pages
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                pagerAdapter.getFragment(i).onWifiDisconnected();
            }
        }
    }

    @Override
    public void onDeviceDisconnected()
    {
        // dispatcher to pages
        if (pagerAdapter != null)
        {
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                pagerAdapter.getFragment(i).onDeviceDisconnected();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.ab_event:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ab_normal:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ab_image:
                viewPager.setCurrentItem(2);
                break;
            case R.id.ab_local:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Stored before subscribing so code reached through the subscription can find a context.
        appContext = getContext();
        subscribeTypes();
        // The layout is inflated by the base class; initListeners relies on the tab and pager
        // views found in initViews.
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_album);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Only logs the change; no page is refreshed here.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            Logger.i(tag, "album is visible");
        }
        else
        {
            Logger.i(tag, "album is invisible");
        }
    }

    /**
     * Serves the prebuilt page list; the FragmentPagerAdapter base keeps created pages in the
     * child fragment manager.
     */
    class AlbumPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {
        private List<BaseFragment> fragments = new ArrayList<>();

        public AlbumPagerAdapter(FragmentManager fm, List<BaseFragment> fs)
        {
            super(fm);
            // Keeps the caller's list object itself, so entries replaced in instantiateItem are
            // seen by whoever holds that list.
            fragments = fs;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the prebuilt page; the base class calls this only when no page is stored for
            // this position.
            return getFragment(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        // After a restore the pager reuses the pages the child fragment manager kept, so the list
        // takes the page actually shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // Keeps getFragment, and with it the wifi and device forwarding loops, pointed at the
            // page that is really attached.
            fragments.set(position, fragment);
            return fragment;
        }

        public BaseFragment getFragment(int position)
        {
            // A position outside the list throws IndexOutOfBoundsException rather than returning
            // null.
            return fragments == null ? null : fragments.get(position);
        }
    }

}
