/*
 * Feeds a sticky-header grid of album entries, where each entry is either a local file or a file
 * on a device reached through RtspClientManager, with headers grouping entries by section. The
 * constructor fills checkedMap and builds two comma-separated lists, videoPaths and imagePaths,
 * which each click handler passes to the player or image viewer together with the tapped entry.
 * getView picks one of five branches by file type and remote type to set the thumbnail source,
 * play button and click target. It then applies selection state from checkedMap and download state
 * from CacheHolder.cache. setSelectMode switches every cell between opening its file and toggling
 * its checkbox.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.customview.RoundProgressBar;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.RtspClientManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    /**
     * Used as the log tag for every Logger call in this adapter.
     */
    private final String tag = GridAdapter.class.getSimpleName();
    private Context context;
    private List<GridItemModel> items;
    private LayoutInflater inflater;
    /**
     * Keyed by list position, not by file, so it only matches the list while indexes 0..size-1
     * have entries. The checkbox listener writes it and getView reads it back, so a recycled cell
     * shows the state of its new position.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<>();
    /**
     * When true, checkboxes are visible and a tap toggles the cell's checkbox instead of opening
     * the file.
     */
    private boolean selectMode;

    // Comma-separated paths handed to the players
    private String videoPaths = "";
    private String imagePaths = "";

    private AlbumFragment fragment;


    /**
     * The list is held by reference, so items the caller adds or removes show in getCount and
     * getView after notifyDataSetChanged. The checked states and path lists are only rebuilt when
     * their methods are called again.
     */
    public GridAdapter(Context context, List<GridItemModel> items, AlbumFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.items = items;
        inflater = LayoutInflater.from(context);
        //Init the checkbox states
        initCheckedState();

        // Both path builders read items, so they have to run after the list is assigned above.
        buildVideoPaths();

        buildImagePaths();
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-header library places consecutive items with the same id under one header, so
        // the section number decides the grouping.
        return items.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A recycled header view carries its holder in its tag, which saves the findViewById
        // lookups on each bind.
        HeaderHolder holder;

        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.grid_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.header);
            holder.count = (TextView) convertView.findViewById(R.id.header_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // A time of 0 is shown as the unknown-time text. The size checks keep an empty list from
        // throwing.
        if (items.size() > 0 && items.get(position).getTime() != 0){
            holder.title.setText(FileUtils.formatTime(items.get(position).getTime(),context.getString(R.string.date_format)));
        }else if(items.size() > 0 && items.get(position).getTime() == 0){
            holder.title.setText(context.getString(R.string.unknown_time));
        }
        if (items.size() > 0){
            // Counts every item in the whole list that has this position's section, not only
            // neighbouring ones. For sections [1, 1, 2], the header for position 0 shows 2 and the
            // header for position 2 shows 1.
            int section = items.get(position).getSection();
            int count = 0;
            for(int i = 0; i < items.size(); i++){
                if (items.get(i).getSection() == section){
                    count++;
                }
            }
            holder.count.setText(context.getString(R.string.album_count,count));
        }

        return convertView;
    }


    /**
     * Writes false at each index from 0 to size-1, which resets any earlier selection. Keys at or
     * above a smaller new size are left in the map.
     */
    public void initCheckedState() {
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    public void setSelectMode(boolean selectMode) {

        this.selectMode = selectMode;
        // Rebinds the visible cells so checkbox visibility and the click behaviour follow the new
        // mode.
        notifyDataSetChanged();
    }


    /**
     * An item is a local video when its type is 3 and it has no remote type, and its raw path is
     * added. A remote item is added as a download URL when its remote type matches the photo or
     * event directory, ignoring case, whatever its type. Each entry ends with a comma, so two
     * local videos a.mp4 and b.mp4 give "a.mp4,b.mp4,".
     */
    public void buildVideoPaths() {
        videoPaths = "";
        for (int i = 0; i < items.size(); i++) {
            // Local dir
            if (items.get(i).getFileType() == 3 && CommonUtils.isEmpty(items.get(i).getRemoteType())) {
                videoPaths += items.get(i).getPath() + ",";
            }else if (!CommonUtils.isEmpty(RtspClientManager.getInstance().getPhotoDir())
                    && RtspClientManager.getInstance().getPhotoDir().equalsIgnoreCase(items.get(i).getRemoteType())){
                // Normal dir
                videoPaths += RtspClientManager.buildDownloadUrl(items.get(i).getPath()) + ",";
            }else if (!CommonUtils.isEmpty(RtspClientManager.getInstance().getEventDir())
                    && RtspClientManager.getInstance().getEventDir().equalsIgnoreCase(items.get(i).getRemoteType())){
                // Event dir
                videoPaths += RtspClientManager.buildDownloadUrl(items.get(i).getPath()) + ",";
            }
        }

    }

    /**
     * Same scheme as buildVideoPaths. Local images have type 2 and no remote type. Remote images
     * are those whose remote type equals the manual directory, ignoring case, and they are added
     * as download URLs.
     */
    public void buildImagePaths(){
        imagePaths = "";
        for(int i = 0; i < items.size(); i++) {
            // Local dir
            if (items.get(i).getFileType() == 2 && CommonUtils.isEmpty(items.get(i).getRemoteType())) {
                imagePaths += items.get(i).getPath() + ",";
            }else if (!CommonUtils.isEmpty(RtspClientManager.getInstance().getManualDir())
                    && RtspClientManager.getInstance().getManualDir().equalsIgnoreCase(items.get(i).getRemoteType())) {
                // Manual dir
                imagePaths += RtspClientManager.buildDownloadUrl(items.get(i).getPath()) + ",";
            }
        }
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
        // The id is just the position, so it changes when items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listeners below can toggle this cell's checkbox.
        final ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_item);
            // The default image is only set when the view is first inflated. Later binds rely on
            // Glide's placeholder.
            holder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_default_image));
            holder.playButton = (ImageView) convertView.findViewById(R.id.btn_play);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_chosen);
            holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.rpb_download);
            holder.downloadedIcon = (ImageView) convertView.findViewById(R.id.img_downloaded);
            holder.durationText = (TextView) convertView.findViewById(R.id.tv_videoTime);
            convertView.setTag(holder);

        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Guards against the grid asking for a position after the list has shrunk.
        if (position < items.size()) {
            final String path = items.get(position).getPath();
            // The file name, without its directory, is the key into CacheHolder.cache, so two
            // items with the same file name share one download state.
            String key = FileUtils.getFileName(path);
            int type = items.get(position).getFileType();
            final String remoteType = items.get(position).getRemoteType();
            final String thumbPath = items.get(position).getThumbPath();
            holder.playButton.setTag(path);
            holder.playButton.setTag("img_" + FileUtils.getFileName(path));
            holder.checkBox.setTag(path);
            holder.progressBar.setTag("rpb_" + FileUtils.getFileName(path));
            // Hidden on every bind because views are recycled. The download-state block at the end
            // shows it again when needed.
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadedIcon.setTag("img2_" + FileUtils.getFileName(path));

            // File type 3 is a video
            if (type == 3 && CommonUtils.isEmpty(remoteType)) {
                // Local file
                final String coverPath = path.replace(".mp4", ".thm");
                // The cover is the .thm file beside the video: /x/a.mp4 loads /x/a.thm. If that
                // file is missing, the error drawable is shown.
                Glide.with(context).load(new File(coverPath)).placeholder(R.drawable.img_default_video).error(R.drawable.img_default_video).into(holder.thumbnail);

                holder.playButton.setVisibility(View.VISIBLE);
                // A new listener is set on each bind so a recycled view opens this position's
                // file, not the last one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        } else {
                            Intent intent = new Intent(context, HikPlayActivity.class);
                            Logger.log(tag, path);
                            intent.putExtra("videoPath", path);
                            intent.putExtra("VideoCover", coverPath);
                            // Extra that marks the path as a local file, unlike the remote
                            // branches, which pass download URLs.
                            intent.putExtra("Media_image_local", true);
                            intent.putExtra("videoPaths", videoPaths);
                            context.startActivity(intent);
                        }
                    }
                });
            }else if (!CommonUtils.isEmpty(remoteType)
                    && remoteType.equals(RtspClientManager.getInstance().getPhotoDir())) {
                // Remote normal video
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.btn_play_small_bg);
                // For photo-directory items, the downloaded mark depends on a file of the same
                // name existing in StoragePaths.eventDir.
                if (FileUtils.fileExists(StoragePaths.eventDir + FileUtils.getFileName(path))) {
                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedIcon.setVisibility(View.GONE);
                }


                // The cover comes from the item's separate thumbPath, turned into a download URL.
                // The video URL is built from the main path.
                final String coverPath = RtspClientManager.buildDownloadUrl(thumbPath);
                final String devicePath = RtspClientManager.buildDownloadUrl(path);
                Glide.with(context).load(coverPath).placeholder(R.drawable.img_default_video).error(R.drawable.img_default_video).into(holder.thumbnail);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        } else {
                            Intent intent = new Intent(context, HikPlayActivity.class);
                            intent.putExtra("videoPath", devicePath);
                            intent.putExtra("VideoCover", coverPath);
                            intent.putExtra("videoPaths", videoPaths);
                            Logger.log(tag, "device:" + devicePath);
                            context.startActivity(intent);
                        }
                    }
                });
            } else if (!CommonUtils.isEmpty(remoteType)
                    && remoteType.equals(RtspClientManager.getInstance().getEventDir())) {
                // Remote event video
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.btn_play_small_bg);
                // For event-directory items, the local copy is looked for in
                // StoragePaths.normalDir.
                final String fileLocal = StoragePaths.normalDir + FileUtils.getFileName(path);
                final String coverPath = RtspClientManager.buildDownloadUrl(thumbPath);
                final String devicePath = RtspClientManager.buildDownloadUrl(path);
                if (FileUtils.fileExists(fileLocal)) {
                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedIcon.setVisibility(View.GONE);
                }

                Glide.with(context).load(coverPath).placeholder(R.drawable.img_default_video).error(R.drawable.img_default_video).into(holder.thumbnail);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        } else {
                            Intent intent = new Intent(context, HikPlayActivity.class);
                            intent.putExtra("videoPath", devicePath);
                            intent.putExtra("VideoCover", coverPath);
                            intent.putExtra("videoPaths", videoPaths);
                            Logger.log(tag, "device:" + devicePath);
                            context.startActivity(intent);
                        }
                    }
                });
            } else if (type == 2 && CommonUtils.isEmpty(remoteType)) {
                // local image (file type 2)
                Glide.with(context).load(new File(path)).placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image).into(holder.thumbnail);

                // Images have no play button. Hiding it here matters because a recycled video cell
                // would have left it visible.
                holder.playButton.setVisibility(View.GONE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        } else {
                            Intent intent = new Intent(context, ImageViewActivity.class);
                            intent.putExtra("videoPath", path);
                            intent.putExtra("imagePaths", imagePaths);
                            // The integer extra tells the viewer the path is local, where the
                            // remote image branch sends none.
                            intent.putExtra("local", 1);
                            context.startActivity(intent);
                        }
                    }
                });


            } else if(!CommonUtils.isEmpty(remoteType)
                    && remoteType.equals(RtspClientManager.getInstance().getManualDir())){
                // Remote image: shows the downloaded copy if present, else the device thumbnail
                final String imageThumbPath = path.replace(".jpg",".thm");
                // The device thumbnail is the image path with .jpg swapped for .thm: DCIM/p.jpg
                // becomes the URL for DCIM/p.thm.
                final String thumbUrl = RtspClientManager.buildDownloadUrl(imageThumbPath);
                Logger.log(tag,"img:" + thumbUrl);
                holder.playButton.setVisibility(View.GONE);
                String img_local = StoragePaths.imageDir + FileUtils.getFileName(path);
                // A downloaded copy in StoragePaths.imageDir is preferred over fetching the
                // thumbnail from the device.
                if (FileUtils.fileExists(img_local)){
                    holder.downloadedIcon.setVisibility(View.VISIBLE);
                    Glide.with(context).load(img_local).placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image).into(holder.thumbnail);
                }else{
                    holder.downloadedIcon.setVisibility(View.GONE);
                    Glide.with(context).load(thumbUrl).placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image).into(holder.thumbnail);
                }


                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        } else {

                            Intent intent = new Intent(context, ImageViewActivity.class);
                            // Swapping .thm back to .jpg on the thumbnail URL gives the full image
                            // URL on the device.
                            intent.putExtra("videoPath", thumbUrl.replace(".thm", ".jpg"));
                            intent.putExtra("imagePaths", imagePaths);
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                Logger.log(tag,path);
                // The toast appears each time this cell is bound, which includes scrolling it back
                // into view.
                Toast.makeText(context,context.getString(R.string.file_not_recognized) + path,Toast.LENGTH_SHORT).show();
            }
            holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // The listener is replaced before the setChecked call below. That call then records
            // this cell's position, not the position the recycled view held before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedMap.put(position, isChecked);
                    int checked = 0;
                    for (int i = 0; i < checkedMap.size(); i++) {
                        if (checkedMap.get(i)) {
                            checked++;
                        }
                    }
                }
            });
            // Each position must already have a key here, because a missing key returns null and
            // unboxing it to boolean throws.
            if (checkedMap.size() > 0){
                holder.checkBox.setChecked(checkedMap.get(position));
            }

            // Download state: -1 shows the downloading icon, 1 shows the progress bar
            if (CacheHolder.cache.get(key) != null) {
                // These overrides run after the type branches because they change the play button
                // those branches have just set. Other values leave the branch settings as they
                // are.
                if (CacheHolder.cache.get(key) == -1) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.playButton.setImageResource(R.drawable.img_downloading);
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (CacheHolder.cache.get(key) == 1) {
                    holder.playButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }


    /**
     * Holds one grid cell's views in its tag, so a recycled cell can be rebound without lookups.
     */
    public static class ItemHolder {
        public ImageView thumbnail;
        public ImageView playButton;
        public ImageView downloadedIcon;
        public CheckBox checkBox;
        public RoundProgressBar progressBar;
        public TextView durationText;
    }

    /**
     * Views of one section header: the date title and the item count.
     */
    public static class HeaderHolder {
        public TextView title;
        public TextView count;
    }

}
