/*
 * Shows one image, or a comma-separated series of images, in a zoomable pager. The user can
 * download the shown remote image into StoragePaths.imageDir, delete the local copy, or share it.
 * currentPath tracks what is shown and is switched to the local copy when one exists, while
 * mediaUrl keeps the entry as given; downloads and shares use mediaUrl. Button states come from
 * updateButtons, which reads the local file and the per-file-name state in CacheHolder.cache (-1
 * waiting, 1 downloading, absent otherwise). Deletes and download steps are announced by
 * broadcasts.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.ImagePreviewActivity.ImagePagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.customview.ZoomViewPager;
import com.hikvision.automobile.share.MediaItem;
import com.hikvision.automobile.share.ReportImageActivity;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 显示大图
 */
public class ImageViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final String TAG = ImageViewActivity.class.getSimpleName();

    private Context context;

    private ZoomViewPager viewPager;
    private Button downloadButton;
    private Button shareButton;
    private ImageButton deleteButton;

    /**
     * Path behind the shown page; after a page change or a finished download it points at the file
     * in the image directory when that file exists.
     */
    private String currentPath;
    /**
     * Entry as received from the intent or the page list; it is never swapped for the local path,
     * so downloads and shares use the source entry.
     */
    private String mediaUrl;
    private String imagePaths;
    private List<String> imagePathList;
    /**
     * Value of the "local" extra, or -1 when it is absent; 1 makes a successful delete close the
     * screen.
     */
    private int localMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        context = this;
        currentPath = getIntent().getStringExtra("videoPath");
        mediaUrl = currentPath;
        imagePaths = getIntent().getStringExtra("imagePaths");
        localMode = getIntent().getIntExtra("local", -1);
        setTopTitle(FileUtils.getFileName(currentPath));
        initViews();
        setupViewPager();
    }

    public void initViews() {
        viewPager = (ZoomViewPager) findViewById(R.id.vp_image);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete_file);
        deleteButton.setOnClickListener(this);
    }

    public void setupViewPager() {
        // If "imagePaths" is given, it is split on commas into the pages; otherwise the single
        // "videoPath" entry is the only page.
        if (!CommonUtils.isEmpty(imagePaths)) {
            imagePathList = Arrays.asList(imagePaths.split(","));
        } else {
            imagePathList = new ArrayList<String>();
            imagePathList.add(currentPath);
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(imagePathList);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens at the entry equal to the "videoPath" extra. The listener is added only
        // after this, so the opening page doesn't go through onPageSelected and updateButtons is
        // called directly instead.
        viewPager.setCurrentItem(imagePathList.indexOf(currentPath));
        viewPager.addOnPageChangeListener(this);
        updateButtons();
    }

    // 滑动过程中
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 页面改变时
    @Override
    public void onPageSelected(int position) {
        currentPath = imagePathList.get(position);
        mediaUrl = currentPath;
        Logger.debug(TAG, currentPath);
        setTopTitle(FileUtils.getFileName(currentPath));
        // Example: a page whose file name is a.jpg switches currentPath to imageDir + "a.jpg" when
        // that file exists, so delete acts on the local copy while mediaUrl stays the page entry.
        String localPath = StoragePaths.imageDir + FileUtils.getFileName(currentPath);
        if (FileUtils.fileExists(localPath)) {
            currentPath = localPath;
        }
        updateButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A local copy wins: delete shows, share is enabled and download is disabled. Otherwise share
     * is off, and download is on only when the cache holds no state for this file name.
     */
    private void updateButtons() {
        if (FileUtils.fileExists(StoragePaths.imageDir + FileUtils.getFileName(currentPath))) {
            deleteButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            shareButton.setEnabled(true);
        } else {
            deleteButton.setVisibility(View.GONE);
            shareButton.setEnabled(false);

            // Both cached states, 1 (downloading) and -1 (waiting), keep download disabled, so a
            // second tap can't start another download of the same name while one is pending.
            if (CacheHolder.cache.containsKey(FileUtils.getFileName(currentPath))
                    && 1 == CacheHolder.cache.get(FileUtils.getFileName(currentPath))) {
                downloadButton.setEnabled(false);
            } else if (CacheHolder.cache.containsKey(FileUtils.getFileName(currentPath))
                    && -1 == CacheHolder.cache.get(FileUtils.getFileName(currentPath))) {
                downloadButton.setEnabled(false);
            } else {
                downloadButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_file:
                showDeleteDialog();
                break;
            case R.id.btn_download:
                downloadImage();
                break;
            case R.id.btn_share:
                shareImage();
                break;
            default:
                break;
        }
    }

    private void showDeleteDialog() {
        // Builds a confirm dialog from dialog_ok_cancel; both buttons first call dismissLoading,
        // and only confirm deletes.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null);
        TextView confirmContent = (TextView) view.findViewById(R.id.confirm_content);
        confirmContent.setText(R.string.delete_file_sure);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoading();
                }
            });
        view.findViewById(R.id.dialog_confirm).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoading();

                    // A still-remote path is mapped to its local file name in the image directory
                    // before deleting, so a remote entry deletes its downloaded copy.
                    if (currentPath.startsWith("http://")) {
                        currentPath = StoragePaths.imageDir + FileUtils.getFileName(currentPath);
                    }

                    File file = new File(currentPath);
                    // After a delete succeeds, updateButtons finds no local file and re-enables
                    // download unless a state is cached. The "delete success" broadcast names the
                    // file, and a screen opened with local == 1 finishes.
                    if (file.delete()) {
                        showToast(context, getString(R.string.delete_file_success));
                        updateButtons();

                        Intent intent = new Intent();
                        intent.setAction("delete success");
                        intent.putExtra("fileName", FileUtils.getFileName(currentPath));
                        sendBroadcast(intent);

                        if (1 == localMode) {
                            finish();
                        }
                    } else {
                        showToast(context, getString(R.string.delete_file_failed));
                    }
                }

            });
        showDialog(view, R.style.dialog, null, null, null, true);
    }


    private void shareImage() {
        // Sharing needs a session; without one the login screen opens and this screen stays.
        if (CommonUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
            Intent intent = new Intent();
            intent.setClass(ImageViewActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Shares only the one shown image as a pre-selected item, by its source path in
            // mediaUrl, then finishes this screen.
            List<MediaItem> list = new ArrayList<MediaItem>();
            MediaItem mediaItem = new MediaItem();
            mediaItem.setPath(mediaUrl);
            mediaItem.setSelected(true);
            list.add(mediaItem);
            Intent intent = new Intent();
            intent.setClass(ImageViewActivity.this, ReportImageActivity.class);
            intent.putParcelableArrayListExtra("selected_image_items", (ArrayList<MediaItem>) list);
            intent.putExtra("share_type", 1);
            intent.putExtra("upload_type", 1);
            startActivity(intent);
            finish();
        }
    }

    private void downloadImage() {
        // The file name is captured once, so every callback below updates the state of this file
        // even if the user swipes to another page meanwhile.
        final String fileName = FileUtils.getFileName(currentPath);

        // 加到下载列表中，并将下载状态设为-1，表示等待下载
        CacheHolder.cache.put(fileName, -1);
        Intent intent = new Intent();
        intent.setAction("download waiting");
        intent.putExtra("fileName", fileName);
        sendBroadcast(intent);

        downloadButton.setEnabled(false);
        showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_wait));

        // Downloads into name + "_tmp" and renames only on success, so the fileExists checks in
        // updateButtons and onPageSelected don't see a partial file.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(3);
        httpUtils.download(mediaUrl,
            StoragePaths.imageDir + fileName + "_tmp", true, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    // 更改下载状态为1，表示正在下载
                    CacheHolder.cache.put(fileName, 1);
                    showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_begin));
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The buttons and path follow the download only while its image is still shown.
                    boolean shown = fileName.equals(FileUtils.getFileName(currentPath));
                    if (shown) {
                        downloadButton.setEnabled(false);
                        deleteButton.setVisibility(View.VISIBLE);
                        shareButton.setEnabled(true);
                    }
                    showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_success));
                    // The rename comes before the cache entry is removed and before the broadcast
                    // goes out, so listeners reacting to "download success" find the file under
                    // its final name.
                    FileUtils.renameFile(StoragePaths.imageDir, fileName + "_tmp", fileName);
                    // 更改文件路径，后面可以直接用本地路径
                    if (shown) {
                        currentPath = StoragePaths.imageDir + fileName;
                    }
                    // 从下载列表中移除，表示完成下载
                    CacheHolder.cache.remove(fileName);

                    Intent intent = new Intent();
                    intent.setAction("download success");
                    intent.putExtra("fileName", fileName);
                    sendBroadcast(intent);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Logger.debug("download", "fail msg: " + msg);
                    // 从未完成下载列表中移除
                    CacheHolder.cache.remove(fileName);
                    // updateButtons runs only after the entry is removed, so download becomes
                    // enabled again if the failed image is still shown and has no local copy.
                    updateButtons();
                    showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_fail));

                    // Unlike the waiting and success broadcasts, the failure broadcast carries no
                    // file name.
                    Intent intent = new Intent();
                    intent.setAction("download failed");
                    sendBroadcast(intent);
                }
            });
    }

}
