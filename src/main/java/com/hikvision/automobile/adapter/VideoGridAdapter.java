/*
 * Backs a sticky-header grid of device video thumbnails from one list, which is re-sorted with
 * GridItemComparator after each insert. A header id is the hash of the item's formatted date, so
 * neighbouring items with the same date string share one header, and the sort is what keeps a
 * day's items next to each other. The add, remove and clear methods lock on the adapter but do not
 * call notifyDataSetChanged; the caller does that.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.GridItemComparator;
import com.hikvision.automobile.utils.RtspClientManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of device videos, newest first, under one header per day.
 */
public class VideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept sorted; getView and the header methods look items up by their index in it.
     */
    private final List<GridItemModel> items = new ArrayList<GridItemModel>();

    public VideoGridAdapter(Context context, List<GridItemModel> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (items != null) {
            addItems(items);
        }
    }

    /**
     * Adds every item, duplicates included, then re-sorts the whole list; unlike addItem it does
     * no contains check.
     */
    public synchronized void addItems(List<GridItemModel> list) {
        items.addAll(list);
        Collections.sort(items, new GridItemComparator());
    }

    public synchronized void addItem(GridItemModel item) {
        // contains and the sort both run over the whole list, so each single add costs a scan plus
        // a full sort.
        if (!items.contains(item)) {
            items.add(item);
            Collections.sort(items, new GridItemComparator());
        }
    }

    public synchronized boolean removeItemByPath(String path) {
        // Removes the first element equal to a fresh GridItemModel built from the path and 0, and
        // reports whether one was found.
        return items.remove(new GridItemModel(path, 0));
    }

    public synchronized void clearItems() {
        items.clear();
    }

    public List<GridItemModel> getItems() {
        // Hands out the live list, not a copy; changes made through it are neither sorted nor
        // locked.
        return items;
    }

    private String getDate(int position) {
        // Formats the item's time with the localised date_format pattern; the header text and the
        // header id both come from this one string.
        return FileUtils.formatTime(items.get(position).getTime(), context.getString(R.string.date_format));
    }

    @Override
    public long getHeaderId(int position) {
        // Items formatted to the same date get the same id and so sit under one header; two
        // different dates with equal string hashes would also share a header.
        return getDate(position).hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.header)).setText(getDate(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move whenever a sort inserts items ahead of
        // others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.grid_item);
        // Glide loads the thumbnail from the URL RtspClientManager builds from the thumb path,
        // showing the default video image while loading and on failure; loading into a reused
        // ImageView cancels the earlier request for it.
        Glide.with(context).load(RtspClientManager.buildDownloadUrl(items.get(position).getThumbPath()))
                .placeholder(R.drawable.img_default_video).error(R.drawable.img_default_video).into(thumbnail);
        return convertView;
    }
}
