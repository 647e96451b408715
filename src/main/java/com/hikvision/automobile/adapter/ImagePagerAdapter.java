package com.hikvision.automobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.customview.ZoomImageView;

import java.util.List;

/**
 * Pages of zoomable images, each loaded by Glide from a device URL or a local path.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private List<String> imagePaths;

    public ImagePagerAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imageView = new ZoomImageView(container.getContext());
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(container.getContext()).load(imagePaths.get(position))
                .placeholder(R.drawable.img_default_image)
                .error(R.drawable.img_default_image)
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
