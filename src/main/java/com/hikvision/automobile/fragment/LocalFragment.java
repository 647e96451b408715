/*
 * Lists media files found on the device in a grid with sticky date headers. reload switches to the
 * loading view, clears items and starts a MediaScanner scan. The scan callback keeps files of type
 * 2 or 3, sorts them and numbers their date sections in assignSections, builds a new GridAdapter,
 * and shows either the grid or the empty view through showState. A reload runs when listeners are
 * set up, on pull-down, and on the "download success", "delete success" and "connect success"
 * broadcasts, which a receiver registered on the parent fragment's activity picks up. The parent
 * fragment must be an AlbumFragment, because the adapter is given it through a cast.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.GridAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.GridItemComparator;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaScanner;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.b;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFragment extends BaseFragment {

    private final String tag = LocalFragment.class.getSimpleName();

    private PullToRefreshLayout refreshLayout;
    public StickyGridHeadersGridView gridView;

    private LinearLayout loadingLayout;
    private LinearLayout statusLayout;

    private ImageView statusImage;
    private TextView statusText;

    /**
     * These three values are the cases showState switches on; each one decides which of the
     * loading, status and grid views is visible.
     */
    private final int emptyState = -2;
    private final int listState = 1;
    private final int loadingState = 2;

    /**
     * Next section number to hand out. Neither it nor sectionIndex is reset in reload, so
     * numbering continues across reloads.
     */
    private int nextSection = 1;
    /**
     * Maps a date label to its section number, so every file with the same label shares one
     * header.
     */
    private Map<String, Integer> sectionIndex = new HashMap<String, Integer>();

    //Model list
    public List<GridItemModel> items = new ArrayList<GridItemModel>();
    /**
     * Replaced on every scan. It is null before the first scan finishes and after onDestroy, and
     * showState's list branch skips all adapter work while it is null.
     */
    public GridAdapter adapter = null;

    //Broadcast
    private ActionReceiver receiver = null;

    /**
     * Each of the three actions it handles calls reload. It is registered once in onCreateView and
     * unregistered in onDestroy, both times on the parent fragment's activity.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(tag, "MyReceiver:" + action);

            if ("download success".equals(action)) {
                reload();
            }

            if ("delete success".equals(action)) {
                reload();
            }

            if ("connect success".equals(action)) {
                reload();
            }
        }
    }

    /**
     * Change the layout state
     *
     * @param state The state can be: -2 - local files empty.
     *              1 - local files loaded success.
     *              2 - loading...
     */

    private void showState(int state) {

        // An exception thrown while switching views is printed and swallowed, so the views stay as
        // far as the switch got.
        try {
            refreshLayout.a(0);

            switch (state) {
                case emptyState:

                    loadingLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);

                    statusLayout.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(R.drawable.img_local_empty);
                    statusText.setText(R.string.no_local_file);
                    break;

                case listState:

                    loadingLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);

                    // Before the grid is shown, checked states are reset and the video and image
                    // path lists are rebuilt from the current items. Select mode is also turned
                    // off, and only then is the adapter notified.
                    if (adapter != null) {

                        adapter.initCheckedState();
                        adapter.buildVideoPaths();
                        adapter.buildImagePaths();

                        adapter.setSelectMode(false);
                        adapter.notifyDataSetChanged();

                        gridView.setVisibility(View.VISIBLE);
                    }

                    break;

                case loadingState:

                    loadingLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    break;


            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Assign sections to each item.
     *
     * @param gridItemModels The list of the grid Items.
     */
    private void assignSections(List<GridItemModel> gridItemModels) {

        try {
            //Sorting
            Collections.sort(gridItemModels, new GridItemComparator());

            //Assign sections
            String dateLabel = "";

            // Example with an empty map and nextSection at 1: the first file's label gets section
            // 1 and nextSection becomes 2. A second file with the same label reads 1 back from the
            // map, and a file with a new label gets 2.
            for (GridItemModel gi : gridItemModels) {

                // Files whose time is 0 are grouped together under the unknown-time label.
                if (gi.getTime() == 0) {

                    dateLabel = getString(R.string.unknown_time);
                } else {

                    // The date_format string resource sets how coarse the grouping is; only files
                    // whose formatted times match share a section.
                    dateLabel = FileUtils.formatTime(gi.getTime(), getString(R.string.date_format));
                }

                if (!sectionIndex.containsKey(dateLabel)) {

                    gi.setSection(nextSection);
                    sectionIndex.put(dateLabel, nextSection);

                    nextSection++;
                } else {

                    gi.setSection(sectionIndex.get(dateLabel));
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * items is cleared at once, before the asynchronous scan. The scan callback then refills that
     * same list before a new adapter takes it over.
     */
    public void reload() {

        showState(loadingState);

        items.clear();

        MediaScanner mediaScanner = new MediaScanner(getContext());
        mediaScanner.scanMediaFiles(new MediaScanner.ScanCallback() {
            @Override
            public void onFilesFound(List<File> files) {
                GridItemModel gridItemModel = null;
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    long time = file.lastModified();
                    gridItemModel = new GridItemModel(path, time);
                    // Only files whose GridItemModel type is 2 or 3 are kept; any other file is
                    // left out of the grid.
                    if (gridItemModel.getFileType() == 3 || gridItemModel.getFileType() == 2) {
                        items.add(gridItemModel);
                    }
                }

                assignSections(items);

                // The adapter gets the static AlbumFragment.appContext and the parent fragment
                // cast to AlbumFragment; any other parent fails the cast.
                adapter = new GridAdapter(AlbumFragment.appContext, items, (AlbumFragment) getParentFragment());
                gridView.setAdapter(adapter);

                // An empty result, including a scan that found no kept files, shows the
                // empty-state image and text.
                if (items.size() > 0) {

                    showState(listState);
                } else {

                    showState(emptyState);
                }
            }
        });
    }

    @Override
    public void initViews(View parent) {

        refreshLayout = (PullToRefreshLayout) parent.findViewById(R.id.refresh_view_local);
        gridView = (StickyGridHeadersGridView) parent.findViewById(R.id.gv_local_media);
        // The loading and status views each sit inside their own container; each is found through
        // its container first and then by its inner id.
        loadingLayout = (LinearLayout) parent.findViewById(R.id.his_loading_layout_local).findViewById(R.id.loading_layout);
        statusLayout = (LinearLayout) parent.findViewById(R.id.his_status_layout_local).findViewById(R.id.status_layout);
        statusImage = (ImageView) statusLayout.findViewById(R.id.status_img);
        statusText = (TextView) statusLayout.findViewById(R.id.status_txt);

        TextView loadingText = (TextView) loadingLayout.findViewById(R.id.loading_txt);
        loadingText.setText(getText(R.string.loading_album_file_list));
    }

    @Override
    public void initListeners(View parent) {

        // The first scan starts here rather than in initViews, so every view it touches has
        // already been looked up.
        reload();
        // Only the pull-down gesture is turned on; there is no paging, so each refresh scans
        // everything again.
        gridView.setCanPullDown(true);
        gridView.setCanPullUp(false);

        refreshLayout.setOnRefreshListener(new b() {

            @Override
            public void b(PullToRefreshLayout view) {
                reload();
            }
        });
    }

    @Override
    public void onWifiConnected() {

    }

    @Override
    public void onWifiDisconnected() {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("connect success");
        filter.addAction("download success");
        filter.addAction("delete success");

        // Registering only while the receiver is null keeps a repeated onCreateView from
        // registering a second receiver.
        if (receiver == null) {
            receiver = new ActionReceiver();
            Activity parentActivity = getParentFragment().getActivity();
            parentActivity.registerReceiver(receiver, filter);
        }


        return super.createView(inflater, parent, savedInstanceState, R.layout.fragment_local);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the adapter makes any later showState call take the null branch instead of
        // touching the old adapter.
        adapter = null;

        if (receiver != null) {
            getParentFragment().getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
