/*
 * Full-screen image viewer. It reads the "image_urls" list and "current_position" from the intent
 * and pages through them in a ZoomViewPager. The title shows a 1-based "n/count" and is updated
 * whenever a page is selected. ImagePagerAdapter loads each page with Glide into a new
 * ZoomImageView, using the same default drawable as placeholder and error image.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ZoomImageView;
import com.hikvision.automobile.customview.ZoomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线图片预览
 */
public class ImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        final TextView titleView = (TextView) findViewById(R.id.top_center_title);
        titleView.setText(null);
        Intent intent = getIntent();
        // The position defaults to 0; the title is 1-based, so position 2 of 5 images reads "3/5".
        final int position = intent.getIntExtra("current_position", 0);
        // The "image_urls" extra is required: its size is read at once for the title.
        final ArrayList<String> imageUrls = intent.getStringArrayListExtra("image_urls");
        final int count = imageUrls.size();
        setTopTitle(position + 1 + "/" + count);

        ZoomViewPager viewPager = (ZoomViewPager) findViewById(R.id.zoomViewPager);
        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The URLs are set after the adapter is attached so notifyDataSetChanged reaches the
        // pager. The current item is set afterwards, once that position exists.
        pagerAdapter.setImageUrls(imageUrls);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                //更新标题界面
                titleView.setText((position + 1) + "/" + count);
            }
        });
    }

    public static class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imageUrls;

        public ImagePagerAdapter() {
        }

        /** ImageViewActivity's pages: device URLs or local paths. */
        public ImagePagerAdapter(List<String> imageUrls) {
            // Copies the list into a new ArrayList, so later changes to the caller's list do not
            // affect the pages.
            this.imageUrls = new ArrayList<String>(imageUrls);
        }

        @Override public int getCount() {
            // Without a URL list the pager has no pages.
            return imageUrls != null ? imageUrls.size() : 0;
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            // The page's view itself is the key object returned by instantiateItem.
            return view == o;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView iv = new ZoomImageView(container.getContext());
            // Each page is a new ZoomImageView added to the container and removed in destroyItem; views
            // are not reused.
            container.addView(iv, ZoomViewPager.LayoutParams.MATCH_PARENT,
                ZoomViewPager.LayoutParams.MATCH_PARENT);
            Glide.with(container.getContext()).load(imageUrls.get(position))
                .placeholder(R.drawable.img_default_image)
                .error(R.drawable.img_default_image)
                .into(iv);
            return iv;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new URL list always shows.
            return PagerAdapter.POSITION_NONE;
        }

        public void setImageUrls(ArrayList<String> imageUrls) {
            // Keeps the caller's list itself rather than a copy, unlike the list constructor.
            this.imageUrls = imageUrls;
            notifyDataSetChanged();
        }
    }
}
