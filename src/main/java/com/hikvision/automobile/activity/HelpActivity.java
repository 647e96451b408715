/*
 * Usage help shown as four sample images in a ViewPager, with a row of indicator dots in which the
 * disabled dot marks the current page. Swipes arrive through onPageSelected and dot taps through
 * onClick; both end in selectPage, which moves the disabled state and updates currentPage. The
 * dots are the first children of the R.id.ll layout, so that layout needs at least as many
 * children as there are images.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.PagerViewAdapter;
import com.hikvision.automobile.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助与使用
 */
public class HelpActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;

    // 底部导航点
    private ImageView[] indicators;
    // 图片资源id
    private static final int[] sampleImages = {R.drawable.img_sample_video,
            R.drawable.img_sample_video, R.drawable.img_sample_video, R.drawable.img_sample_video};

    // 记录当前页面索引
    private int currentPage;

    /**
     * 跳转到指定页面
     *
     * @param position 页码
     */
    private void goToPage(int position) {
        // Out-of-range pages are ignored; with four images, positions 0 to 3 are valid and 4 does
        // nothing.
        if (position >= 0 && position < sampleImages.length) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * 更新当前第N页，显示界面样式
     *
     * @param position 页码
     */
    private void selectPage(int position) {
        if (position < 0 || position > sampleImages.length - 1) {
            return;
        }

        // This early return matters. If position equaled currentPage, the next two lines would
        // disable the dot and then enable the same dot again, leaving no page marked.
        if (currentPage == position) {
            return;
        }

        // The new dot is disabled before the old one is re-enabled, and currentPage moves last so
        // the old index is still available for the second call.
        indicators[position].setEnabled(false);
        indicators[currentPage].setEnabled(true);
        currentPage = position;
    }

    /**
     * 初始化底部导航条
     */
    private void initIndicators() {
        //底部导航提示
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        indicators = new ImageView[sampleImages.length];

        for (int i = 0; i < sampleImages.length; i++) {
            // The dots are taken by child order, and each stores its index as a tag for onClick.
            indicators[i] = (ImageView) linearLayout.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }

        // Starts at page 0, matching the ViewPager's initial item.
        currentPage = 0;
        indicators[currentPage].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //设置底部小点选中状态
        selectPage(position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in initIndicators.
        int position = (Integer) v.getTag();
        goToPage(position);
        // setCurrentItem already fires onPageSelected; selectPage then returns early because the page has not
        // changed.
        selectPage(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTopTitle(getResources().getString(R.string.usage_help));

        List<View> sampleImageViewList = new ArrayList<View>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // One ImageView per drawable id; all of them share the same wrap-content LayoutParams.
        for (int i : sampleImages) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(i);
            sampleImageViewList.add(imageView);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        PagerViewAdapter adapter = new PagerViewAdapter(sampleImageViewList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        initIndicators();
    }
}
