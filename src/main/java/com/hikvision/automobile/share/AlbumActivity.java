/*
 * A grid picker for images or videos to share, driven by launch extras: share type (1 images, 2
 * videos), upload type, a prior selection count and WeChat flags. onCreate builds the grid, then
 * loadAlbumData scans folders on a worker thread and posts the first folder's items and the folder
 * popup to the main thread. Taps toggle selection up to a cap of 9, or 1 for videos or WeChat. A
 * grid item with no path opens the camera instead. Preview opens ReportPreviewActivity; Finish
 * shares to WeChat, returns the selection, or starts a report screen.
 */
package com.hikvision.automobile.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.wxapi.WxManager;
import com.hikvision.iso_demux.IsoDemux;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to this screen only while it exists.
     */
    public static Activity currentActivity = null;
    private MediaGridAdapter adapter;
    private FolderPopupWindow dirPopup;
    private TextView previewText;
    private TextView dropMenuTextView;
    private TextView selectedCountText;
    private FolderInfo currentDirectory = new FolderInfo();
    private String photoPath;
    /**
     * -1 means no current_selected_count was passed. Otherwise that number counts toward the
     * selection cap together with this screen's picks.
     */
    private int count = -1;
    private int shareType = -1;
    private int uploadType = -1;
    private boolean isShareToWeChat = false;
    private boolean isShareToWeChatCircle = false;
    
    private void setWindowAlpha(float alpha) {
        // Dims the whole window: 0.3 while the folder popup is shown, back to 1.0 when it is
        // dismissed.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = alpha;
        this.getWindow().setAttributes(lp);
    }
    
    private void onItemClicked(int position) {
        String path = adapter.getItem(position).getPath();
        // A null path marks the camera cell. Capture needs mounted external storage, writes a
        // millisecond-timestamped JPEG into ISP_Images, and keeps photoPath for onActivityResult.
        if (path == null) {
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                ToastUtils.show(R.string.no_sdcard);
                return;
            }
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "ISP_Images";
            File cameraDir = new File(dir);
            if (cameraDir.isFile() || !cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            File file = new File(cameraDir, System.currentTimeMillis() + ".jpg");
            Uri uri = Uri.fromFile(file);
            photoPath = file.getAbsolutePath();
            Intent i = new Intent();
            // These strings are the values of MediaStore.ACTION_IMAGE_CAPTURE and
            // MediaStore.EXTRA_OUTPUT; request code 1 is matched in onActivityResult.
            i.setAction("android.media.action.IMAGE_CAPTURE");
            i.putExtra("output", uri);
            startActivityForResult(i, 1);
        } else {
            int maxSelectedCount = 9;
            if (shareType == 2) {
                try {
                    int codecType = IsoDemux.getInstance().getFileIsoOutputType(path);
                    // H265
                    if (codecType == 0x48323635) {
                        ToastUtils.show(R.string.h265_unsuport);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                maxSelectedCount = 1;
            }
            if (isShareToWeChat) {
                maxSelectedCount = 1;
            }
            int currentSelectedCount = adapter.getSelectedCount();
            boolean isSelected = adapter.isItemSelected(position);
            int limitTipRes = R.string.max_images_tip;
            if (shareType == 2) {
                limitTipRes = R.string.max_videos_tip;
            }
            // Without a prior count the limit is the selection size alone. With one, the prior
            // count is added; for example, count 3 plus 6 selected reaches 9, so a new pick is
            // refused. Deselecting is always allowed.
            if (count == -1) {
                if (!isSelected && currentSelectedCount == maxSelectedCount) {
                    ToastUtils.show(getString(limitTipRes, maxSelectedCount));
                    return;
                }
            } else {
                if (!isSelected && count + currentSelectedCount == maxSelectedCount) {
                    ToastUtils.show(getString(limitTipRes, currentSelectedCount));
                    return;
                }
            }
            // The label is computed from the adapter's count before the toggle, plus or minus one.
            // It is then parsed again to show Preview only while at least one item is picked.
            if (isSelected) {
                selectedCountText.setText(String.valueOf(currentSelectedCount - 1));
            } else {
                selectedCountText.setText(String.valueOf(currentSelectedCount + 1));
            }
            adapter.toggleItem(position);
            int selected = Integer.parseInt(selectedCountText.getText().toString());
            if (selected > 0) {
                previewText.setVisibility(View.VISIBLE);
            } else {
                previewText.setVisibility(View.GONE);
            }
        }
    }
    
    private void loadAlbums(final List<FolderInfo> albums) {
        if (albums == null || albums.isEmpty()) {
            return;
        }
        // Adapter and popup work touches views, so it is posted to the main thread from the worker
        // that calls this.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                addFirstDirectoryImages(albums);
                setupDirectoryPopup(albums);
            }
        };
        ThreadManager.getInstance().runOnMainThread(task);
    }
    
    private void setupDirectoryPopup(final List<FolderInfo> albums) {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The popup is 70% of the screen height; for example, 1920 pixels gives 1344.
        int maxDialogHeight = (int) (screenHeight * 0.7d);
        LayoutInflater inflater = LayoutInflater.from(MyApplication.getInstance());
        View root = inflater.inflate(R.layout.list_dir, null);
        dirPopup = new FolderPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, maxDialogHeight, albums, root);
        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        dirPopup.setOnFolderSelectListener(new FolderPopupWindow.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(FolderInfo directory) {
                adapter.clear();
                // A folder with a directory path is listed again from disk through MediaFileFilter
                // in the current mode. A folder without one uses its stored path list.
                if (!TextUtils.isEmpty(directory.getDirPath())) {
                    // 2 lists videos, 1 lists images
                    int mode = shareType == 2 ? 2 : 1;
                    File[] files = new File(directory.getDirPath()).listFiles(
                            MediaFileFilter.forMode(mode));
                    // A folder removed or unreadable since loading lists as empty.
                    if (files == null) {
                        files = new File[0];
                    }
                    String[] paths = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        paths[i] = files[i].getAbsolutePath();
                    }
                    List<String> list = Arrays.asList(paths);
                    adapter.addAll(toMediaItems(list));
                } else {
                    adapter.addAll(toMediaItems(directory.getPaths()));
                }
                String allImages = getString(R.string.all_images);
                String allLabel = shareType == 2 ? getString(R.string.all_videos)
                        : allImages;
                // A folder without a name is labelled as all images or all videos, depending on
                // the share type.
                dropMenuTextView.setText(directory.getDirName() != null ? directory.getDirName()
                        : allLabel);
                dirPopup.dismiss();
                currentDirectory = directory;
            }
        });
    }
    
    private void addFirstDirectoryImages(final List<FolderInfo> folders) {
        // Only the first folder is shown at start. loadAlbums has already rejected an empty list,
        // so get(0) is valid here.
        FolderInfo folder = folders.get(0);
        List<String> paths = folder.getPaths();
        adapter.addAll(toMediaItems(paths));
    }
    
    private double getFileSizeMb(String path) {
        // Size in MiB, rounded half-up to two decimals through BigDecimal; for example, 5767168
        // bytes gives 5.5 and 31462523 bytes gives 30.01.
        double fileSizeMb = FileUtils.getFileSize(new File(path)) / (1024.0 * 1024.0);
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(fileSizeMb));
        return Double.parseDouble(String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)));
    }
    
    private List<MediaItem> toMediaItems(List<String> paths) {
        int size = paths.size();
        // Each path becomes a new MediaItem, in the same order as the input list.
        List<MediaItem> targets = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            MediaItem item = new MediaItem();
            item.setPath(paths.get(i));
            targets.add(item);
        }
        return targets;
    }
    
    private void postShowLoading() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                showProgressDialogRes(-1);
            }
        };
        ThreadManager.getInstance().runOnMainThread(task);
    }
    
    private void postHideLoading() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        };
        ThreadManager.getInstance().runOnMainThread(task);
    }
    
    private void loadAlbumData() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // This runs on ThreadManager's fixed pool, so the folder scan stays off the main
                // thread. The loading dialog is shown and hidden by posting to the main thread.
                postShowLoading();
                List<FolderInfo> albums = getDirectoriesByType();
                loadAlbums(albums);
                postHideLoading();
            }
        };
        ThreadManager.getInstance().executeFixed(task);
    }
    
    private List<FolderInfo> getDirectoriesByType() {
        // A share type other than 1 or 2 gives null, which loadAlbums ignores.
        List<FolderInfo> albums = null;
        switch (shareType) {
            case 1:
                albums = MediaLoader.loadImageFolders();
                break;
            case 2:
                albums = MediaLoader.loadVideoFolders();
                break;
            default:
                break;
        }
        return albums;
    }
    
    private void onPreviewClicked() {
        ArrayList<MediaItem> items = adapter.getSelectedItems();
        if (items.size() > 0) {
            // For videos only the first selected item is size-checked, and the video cap keeps the
            // selection to one. Anything over 30 MB blocks preview.
            if (shareType == 2) {
                MediaItem item = items.get(0);
                if (getFileSizeMb(item.getPath()) > 30f) {
                    ToastUtils.show(getString(R.string.sizeTips));
                    return;
                }
            }
            Intent intent = new Intent();
            intent.setClass(this, ReportPreviewActivity.class);
            intent.putParcelableArrayListExtra("selected_image_items", items);
            intent.putExtra("share_type", shareType);
            intent.putExtra("upload_type", uploadType);
            intent.putExtra("count", adapter.getSelectedCount());
            startActivity(intent);
        }
    }
    
    public void showDirectoryPopup() {
        if (dirPopup != null) {
            dirPopup.selectFolder(currentDirectory);
            dirPopup.setAnimationStyle(R.style.anim_popup_dir);
            dirPopup.showAsDropDown(dropMenuTextView, 0, 0);
            setWindowAlpha(0.3f);
        }
    }
    
    public void onFinishClicked() {
        ArrayList<MediaItem> items = adapter.getSelectedItems();
        int totalCount = items.size();
        // The prior count is added so the limit of 9 covers both; for example, 4 passed in plus 6
        // picked gives 10, which is refused.
        if (count != -1) {
            totalCount += count;
        }
        if (totalCount == 0) {
            boolean isVideo = shareType == 2;
            ToastUtils.show(isVideo ? R.string.videos_not_enough : R.string.images_not_enough);
        } else if (totalCount > 9) {
            ToastUtils.show(R.string.max_images_tip);
        } else if (shareType == 2 && !items.isEmpty()
                && getFileSizeMb(items.get(0).getPath()) > 30f) {
            ToastUtils.show(getString(R.string.sizeTips));
        } else {
            // A WeChat share sends only the first selected item and closes without a result; with
            // none picked here nothing is sent.
            if (isShareToWeChat) {
                String imagePath = items.isEmpty() ? null : items.get(0).getPath();
                WxManager.getInstance().shareImage(isShareToWeChatCircle, imagePath, null);
                finish();
            } else {
                // With a prior count, the list goes back to the caller as the result. Otherwise
                // images go to ReportImageActivity and uploadType 1 goes to ReportVideoActivity,
                // but uploadType 2 overrides either with ReportActivity. Both paths close this
                // screen.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selected_image_items", items);
                if (count != -1) {
                    setResult(RESULT_OK, intent);
                } else {
                    if (shareType == 1) {
                        intent.setClass(this, ReportImageActivity.class);
                    } else if (uploadType == 1) {
                        intent.setClass(this, ReportVideoActivity.class);
                    }
                    intent.putExtra("share_type", shareType);
                    intent.putExtra("upload_type", uploadType);
                    if (uploadType == 2) {
                        intent.setClass(this, ReportActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result (code 1) opens PhotoPreviewActivity with the captured path, and an OK
        // from that preview (code 1001) closes this picker. Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Intent i = new Intent(this, PhotoPreviewActivity.class);
                    i.putExtra("captured_image_path", photoPath);
                    startActivityForResult(i, 1001);
                    break;

                case 1001: {
                    finish();
                    break;
                }

                default:
                    break;
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.preview:
                onPreviewClicked();
                break;
            
            case R.id.text_catagory:
                showDirectoryPopup();
                break;
            
            case R.id.text_finish:
                onFinishClicked();
                break;
            
            default:
                break;
        }
        // BaseActivity's handler runs after every click, including clicks on the ids handled
        // above.
        super.onClick(view);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        currentActivity = this;
        Intent intent = getIntent();
        // -1 and false are the defaults for absent extras; a missing share_type closes the screen
        // at the end of onCreate.
        count = intent.getIntExtra("current_selected_count", -1);
        shareType = intent.getIntExtra("share_type", -1);
        uploadType = intent.getIntExtra("upload_type", -1);
        isShareToWeChat = intent.getBooleanExtra("isShareToWeChat", false);
        isShareToWeChatCircle = intent.getBooleanExtra("isShareToWeChatCircle", false);
        String imageText = getString(R.string.image);
        setTopTitle(shareType == 2 ? getString(R.string.video) : imageText);
        GridView gvImages = (GridView) findViewById(R.id.album_grid);
        adapter = new MediaGridAdapter(this, R.layout.album_grid_item);
        adapter.setMode(shareType);
        gvImages.setAdapter(adapter);
        adapter.setGridView(gvImages);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        previewText = (TextView) findViewById(R.id.preview);
        previewText.setOnClickListener(this);
        previewText.setVisibility(View.GONE);
        dropMenuTextView = (TextView) findViewById(R.id.text_catagory);
        selectedCountText = (TextView) findViewById(R.id.tv_album_number_selected);
        // With a prior count, the label starts from that number instead of the layout's text.
        if (count != -1) {
            selectedCountText.setText(String.valueOf(count));
        }
        TextView tvFinish = (TextView) findViewById(R.id.text_finish);
        String allImages = getString(R.string.all_images);
        String allLabel = shareType == 2 ? getString(R.string.all_videos)
                : allImages;
        dropMenuTextView.setText(allLabel);
        tvFinish.setOnClickListener(this);
        if (shareType == -1) {
            finish();
        } else {
            loadAlbumData();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clear();
        // Clearing the static reference stops it from pointing at a destroyed activity.
        currentActivity = null;
    }
}
