/*
 * Previews images before they are used in a report, in one of two modes chosen from the launching
 * intent. Given a click position and an image list, it shows the list in a swipeable pager where
 * images can be deleted, and each change is written back as a result under "current_image_items".
 * Otherwise it shows the single image at "captured_image_path". In that mode the finish control
 * hands the path to the ReportActivity held by ReportActivityHolder, or starts a new one.
 * currentPosition, kept in step by updatePageState, is the page the delete button acts on.
 */
package com.hikvision.automobile.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ZoomImageView;
import com.hikvision.automobile.customview.ZoomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * <p/>
 * 用户拍摄照片或者选择照片之后预览，以进行确认
 */
public class PhotoPreviewActivity extends BaseActivity {

    /**
     * Set only in single-image mode; a non-empty value is what makes confirmSelection forward the
     * image to a report.
     */
    private String imagePath;
    private ArrayList<MediaItem> imageItems;
    private ImageButton deleteButton;
    private ZoomViewPager viewPager;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the page shown, updated by updatePageState on each page change and adjusted by
     * deleteCurrentImage.
     */
    private int currentPosition;

    private void updatePageState(int currentPosition, int totalItems) {
        this.currentPosition = currentPosition;
        // Whenever the pager is visible the button is shown whatever the count; otherwise it
        // appears only for more than one item, so the single-image call (0, 1) hides it. The title
        // is 1-based: position 2 of 5 shows "3/5".
        int visibility = totalItems > 1 ? View.VISIBLE : View.GONE;
        visibility = viewPager.getVisibility() == View.VISIBLE ? View.VISIBLE : visibility;
        deleteButton.setVisibility(visibility);
        setTitle(String.format("%d/%d", currentPosition + 1, totalItems));
    }

    private void confirmSelection() {
        // Single-image mode: the path goes to the existing ReportActivity if ReportActivityHolder
        // holds one, else a new ReportActivity is started with the path and upload_type 1.
        if (!TextUtils.isEmpty(imagePath)) {
            ReportActivity reportActivity = ReportActivityHolder.getActivity();
            if (reportActivity == null) {
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("singleImagePath", imagePath);
                intent.putExtra("upload_type", 1);
                startActivity(intent);
            } else {
                reportActivity.addImage(imagePath);
            }
            setResult(RESULT_OK);
            finish();
        }

        // Pager mode returns the current list to the caller, after any deletions.
        if (viewPager.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("current_image_items", adapter.getItems());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
        ViewHolder dialogHolder = new ViewHolder(view);
        DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(dialogHolder).setContentBackgroundResource(android.R.color.transparent).setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.cancelBtn:
                                dialog.dismiss();
                                break;
                            case R.id.okBtn:
                                deleteCurrentImage();
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        // The title view is part of the inflated content view, so setting its text after create
        // still shows in the dialog.
        TextView textView = (TextView) view.findViewById(R.id.dialot_title);
        textView.setText(R.string.delete_photo_tip);
        dialog.show();
    }

    private void deleteCurrentImage() {

        try {
            // Errors from removing the child view are printed and ignored, so the adapter update
            // below still runs.
            viewPager.removeViewAt(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // removeItem calls notifyDataSetChanged, and because getItemPosition returns POSITION_NONE
        // the pager rebuilds its pages from the shortened list.
        adapter.removeItem(currentPosition);
        // Deleting the first page keeps position 0; any other page moves back one. For example,
        // deleting index 3 of 5 selects index 2 and titles it "3/4".
        if (currentPosition == 0) {
            if (adapter.getCount() == 0) {
                // 图片已全部删除，返回空的图片列表
                Intent intent = new Intent();
                // When every image is removed, the caller receives a null extra rather than an
                // empty list.
                intent.putParcelableArrayListExtra("current_image_items", null);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                viewPager.setCurrentItem(0);
                updatePageState(0, adapter.getCount());
                updateResultItems();
            }
        } else {
            viewPager.setCurrentItem(--currentPosition);
            updatePageState(currentPosition, adapter.getCount());
            updateResultItems();
        }
    }

    /**
     * Sets the result without finishing, so the shortened list is returned if the screen finishes
     * without another setResult; does nothing unless the pager is visible.
     */
    private void updateResultItems() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("current_image_items", adapter.getItems());
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the switch, so for rl_back the cancelled result below is set
        // after the base class has handled the click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_finish:
                confirmSelection();
                break;

            case R.id.rl_back:
                // RESULT_CANCELED with no intent replaces any result set by earlier deletions.
                setResult(RESULT_CANCELED);
                break;

            case R.id.top_title_btn_del:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_layout);
        setTopTitle(null);
        deleteButton = (ImageButton) findViewById(R.id.top_title_btn_del);
        deleteButton.setOnClickListener(this);

        TextView finishButton = (TextView) findViewById(R.id.text_finish);

        finishButton.setOnClickListener(this);

        ZoomImageView zoomImageView = (ZoomImageView) findViewById(R.id.zoomImageView);
        viewPager = (ZoomViewPager) findViewById(R.id.imagesPager);

        Intent intent = getIntent();
        // -1 marks a missing position; pager mode needs both the position and the list.
        int clickPosition = intent.getIntExtra("current_click_pos", -1);
        imageItems = intent.getParcelableArrayListExtra("current_image_items");
        if (clickPosition != -1 && imageItems != null) {
            // The pager is made visible before updatePageState runs, so the delete button is shown
            // for any count.
            viewPager.setVisibility(View.VISIBLE);
            updatePageState(clickPosition, imageItems.size());
            adapter = new PhotoPagerAdapter();
            // The adapter works on a shallow copy, so deletions leave imageItems unchanged.
            adapter.setItems((ArrayList<MediaItem>) imageItems.clone());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(clickPosition);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    updatePageState(position, adapter.getCount());
                }
            });
            findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
        } else {
            imagePath = intent.getStringExtra("captured_image_path");
            if (imagePath != null) {
                updatePageState(0, 1);
                // The whole file is decoded with default options; if decoding fails the null
                // bitmap leaves the view blank.
                zoomImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                zoomImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<MediaItem> items;

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate all pages, so
            // pages after a removed item are rebuilt at their new indexes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ZoomImageView zoomImageView = new ZoomImageView(container.getContext());
            container.addView(zoomImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image loads asynchronously from a file URI built from the item's path. The view
            // itself is returned as the page key that isViewFromObject compares against.
            ImageLoader.getInstance().displayImage("file://" + items.get(position).getPath(), zoomImageView, MyApplication.getInstance().getImageOptions());
            return zoomImageView;
        }

        public void removeItem(int position) {
            if (items != null) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Recycles the page's bitmap once it is detached. A page with no drawable or a
            // non-BitmapDrawable throws, and the exception is printed and ignored.
            try {
                ZoomImageView imageView = (ZoomImageView) object;
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                imageView.setImageBitmap(null);
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
         }

        /**
         * Keeps the given list itself; getItems returns that same list, so results carry the
         * adapter's current contents.
         */
        public void setItems(ArrayList<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // A missing list counts as zero pages.
            return items != null ? items.size() : 0;
        }

        public ArrayList<MediaItem> getItems() {
            return items;
        }
    }


}
