/*
 * Backs the album grid: a list of MediaItem entries and, in image mode, one extra leading cell
 * drawn as the camera tile. offset() shifts every position by that cell, so getCount, getItem and
 * getView agree on which item a position shows. Selection is stored on the MediaItem objects
 * themselves. toggleItem updates the visible check mark directly once the grid has been set, and
 * getSelectedItems collects selected entries from the list only, never from the camera cell.
 */
package com.hikvision.automobile.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：图片模式下第一格为拍照格（路径为 null），其余为可选中的媒体文件
 */
public class MediaGridAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * A single shared item stands for the camera cell. Its path stays null, which is how getView
     * knows to draw the camera icon.
     */
    private final MediaItem cameraItem = new MediaItem();
    /**
     * 1 is image mode with the camera cell, and 2 is video mode without it.
     */
    private int mode = 1;
    private GridView gridView;

    public MediaGridAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setMode(int shareType) {
        mode = shareType;
        notifyDataSetChanged();
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * The number of cells before the media items: 1 in image mode and 0 in video mode.
     */
    private int offset() {
        return mode == 2 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return items.size() + offset();
    }

    @Override
    public MediaItem getItem(int position) {
        // In image mode, position 0 is the camera cell and position 3 maps to items.get(2). In
        // video mode, position 3 is items.get(3).
        return position < offset() ? cameraItem : items.get(position - offset());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public boolean isItemSelected(int position) {
        return getItem(position).isSelected();
    }

    public void toggleItem(int position) {
        MediaItem item = getItem(position);
        item.setSelected(!item.isSelected());
        // Grid children exist only for visible rows, so the adapter position is made relative to
        // the first visible one. Without setGridView, child is always null.
        View child = gridView == null ? null : gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        if (child != null) {
            // Changing just the check mark avoids a full rebind, which would clear and reload
            // every visible thumbnail. Items that are not on screen fall back to
            // notifyDataSetChanged.
            child.findViewById(R.id.iv_album_check).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        } else {
            notifyDataSetChanged();
        }
    }

    public ArrayList<MediaItem> getSelectedItems() {
        ArrayList<MediaItem> selected = new ArrayList<>();
        for (MediaItem item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<MediaItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_album_image);
        MediaItem item = getItem(position);
        // Clears any pending load on a recycled view, so an earlier request cannot finish into a
        // cell that now shows another item.
        Glide.clear(imageView);
        if (item.getPath() == null) {
            imageView.setImageResource(R.drawable.album_camera);
        } else {
            // The placeholder and error image match the mode: video in mode 2, image otherwise.
            int placeholder = mode == 2 ? R.drawable.img_default_video : R.drawable.img_default_image;
            Glide.with(context).load(new File(item.getPath())).placeholder(placeholder)
                    .error(placeholder).centerCrop().into(imageView);
        }
        view.findViewById(R.id.iv_album_check).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        return view;
    }
}
