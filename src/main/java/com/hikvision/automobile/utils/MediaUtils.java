/*
 * Helpers for the user profile and media files: saving the first car of a login result into shared
 * preferences, loading head images into ImageViews through Glide with a fallback drawable, and
 * downloading a file off the calling thread. It also creates, deletes and recreates files, saves
 * bitmaps as JPEG, and builds intents to pick, capture and square-crop images. The file helpers
 * report errors only by printing stack traces or not at all.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.http.bean.CarInfo;
import com.hikvision.automobile.http.bean.UserLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.DefaultSSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MediaUtils {

    public static void saveCarInfo(Context context, UserLog userLog) {
        List<CarInfo> carInfos = userLog.getCarInfos();
        // Only the first car is stored, under the keys carId, carPlate, carBrand and carYM; a null
        // or empty list writes nothing and leaves earlier values in place.
        if (carInfos != null && carInfos.size() > 0) {
            SharedPrefUtils.putPref(context, "carId", carInfos.get(0).getId());
            SharedPrefUtils.putPref(context, "carPlate", carInfos.get(0).getCarNum());
            SharedPrefUtils.putPref(context, "carBrand", carInfos.get(0).getCarBrand());
            SharedPrefUtils.putPref(context, "carYM", carInfos.get(0).getYearMonth());
        }
    }

    public static void loadLocalHeadImage(Context context, String path, ImageView imageView) {
        if (imageView == null) return;
        File file = new File(path);
        if (file.exists()) {
            // The signature built from the current time gives each call a new cache key, so an
            // image rewritten at the same path is read again instead of served from Glide's cache.
            Glide.with(context).load(file)
                    .error(R.drawable.img_head_large)
                    .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(imageView);
        } else {
            // With no file at the path, the default head drawable is shown.
            Glide.with(context).load(R.drawable.img_head_large)
                    .error(R.drawable.img_head_large)
                    .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())))
                    .into(imageView);
        }
    }

    public static void downloadFile(String url, String path) {
        // Empty URLs are ignored without any callback; the download itself is handed to
        // ThreadManager's executeFixed, not run on the calling thread.
        if (!StringUtils.isEmpty(url)) {
            ThreadManager.getInstance().executeFixed(new Runnable() {
                @Override
                public void run() {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.configSSLSocketFactory(DefaultSSLSocketFactory.getSocketFactory());
                    // The outcome is only logged, so callers get no signal of success or failure.
                    httpUtils.download(url, path, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Log.d("http", "download succeed");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.d("http", "download failed");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Progress is logged as a whole percent: 512 of 2048 bytes gives
                            // (int)(0.25 * 100) = 25.
                            Log.d("http", "download: " + String.valueOf((int)((float)current / total * 100)));
                        }
                    });
                }
            });
        }
    }

    public static void loadUrlHeadImage(Context context, String url, ImageView imageView) {
        if (imageView == null) return;
        Glide.with(context).load(url)
                .error(R.drawable.img_head_large)
                .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(imageView);
    }

    public static void makeDirectory(String dir) {
        new File(dir).mkdirs();
    }

    public static File createFile(String dir, String name) {
        // Parent directories are created first. If the file already exists, createNewFile leaves
        // it untouched, and the File object is returned even when creation failed.
        makeDirectory(dir);
        File file = new File(dir, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void deleteFile(String dir, String name) {
        new File(dir, name).delete();
    }

    /**
     * Deletes the file if it exists and creates it again, empty.
     */
    public static void recreateFile(String path) {
        File file = new File(path);
        // Deleting first makes the following create produce an empty file, since createFile does
        // not truncate an existing one.
        file.delete();
        createFile(file.getParent(), file.getName());
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) return;
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Writes JPEG at quality 90, replacing any file at path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    public static Intent createCaptureIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full picture to output rather than
        // returning a small thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /**
     * A square crop of the input image, written to output.
     */
    public static Intent createCropIntent(Uri input, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        // An aspectX and aspectY of 1 force a square crop box.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // A return-data of false asks for the cropped image at output instead of as a bitmap in
        // the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

}
