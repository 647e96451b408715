/*
 * Grid adapter for the report page, holding MediaItem objects in an ArrayAdapter of Object. Items
 * with a null or empty path draw as the add tile, and the rest load a thumbnail from their file
 * with a placeholder chosen by mode.
 */
package com.hikvision.automobile.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 上报页面的媒体网格：路径为空的项显示为“+”添加格
 */
public class ReportGridAdapter extends ArrayAdapter<Object> {

    private final int layoutId;
    /**
     * 2 selects the video placeholder and any other value selects the image one. setMode does not
     * call notifyDataSetChanged, so a new mode shows only in rows bound afterwards.
     */
    private int mode = 1;

    public ReportGridAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.layoutId = layoutId;
    }

    public void setMode(int shareType) {
        mode = shareType;
    }

    /**
     * 返回全部已添加的媒体项（不含“+”格）
     */
    public ArrayList<MediaItem> getMediaItems() {
        ArrayList<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            // Every item is cast to MediaItem, so any other object added through the Object-typed
            // adapter throws ClassCastException here.
            MediaItem item = (MediaItem) getItem(i);
            // TextUtils.isEmpty treats null and "" alike, so add tiles of either kind are left
            // out.
            if (!TextUtils.isEmpty(item.getPath())) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_report_image);
        MediaItem item = (MediaItem) getItem(position);
        // Cancels the previous load on a recycled view before it is rebound to another item.
        Glide.clear(imageView);
        if (TextUtils.isEmpty(item.getPath())) {
            imageView.setImageResource(R.drawable.report_add);
        } else {
            int placeholder = mode == 2 ? R.drawable.img_default_video : R.drawable.img_default_image;
            Glide.with(getContext()).load(new File(item.getPath())).placeholder(placeholder)
                    .error(placeholder).centerCrop().into(imageView);
        }
        return view;
    }
}
