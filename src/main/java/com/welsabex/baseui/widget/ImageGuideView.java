/*
 * Shows a swipeable sequence of guide images, one page per URL. A half-transparent next button
 * steps forward one page and is hidden on the last page. setImages builds one page view per URL
 * ahead of time and installs an adapter that adds those views to the pager. Each image starts
 * loading when its page is instantiated, and the page's progress view is hidden once loading
 * completes.
 */
package com.welsabex.baseui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsabex.baseui.R;
import com.welsabex.support.ImageLoadListener;
import com.welsabex.support.ImageLoader;
import com.welsabex.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片介绍布局，用于App介绍图片的展示
 */

public class ImageGuideView extends FrameLayout {

    ViewPager pager;

    public ImageGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        FrameLayout.inflate(getContext(), R.layout.baseui_image_guide, this);
        final View nextView = findViewById(R.id.img_next);
        nextView.setAlpha(.5f);
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pager is assigned just below; this code runs only on a click, by which time it
                // is set. The last index is getCount() - 1, so there is no step past the end.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages attached on each side of the current one.
        pager.setOffscreenPageLimit(2);
        pager.setPageMargin(UiUtils.dp2px(8.0F));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs only on later selections, not for the first page shown.
                if (position == pager.getAdapter().getCount() - 1) {
                    nextView.setVisibility(View.INVISIBLE);
                } else {
                    nextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setImages(final List<String> urls) {
        final List<View> views = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            // Inflated with no parent so the pager can add it as a child later.
            View view = View.inflate(getContext(), R.layout.baseui_image_guide_item, null);
            views.add(view);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The view is detached but stays in views, so returning to the page re-adds the
                // same view.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return urls.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                final View view = views.get(position);
                container.addView(view);
                // The load starts again each time the page is instantiated.
                ImageLoader.getInstance().displayImage(urls.get(position),
                        (ImageView) view.findViewById(R.id.img_content), new ImageLoadListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view2,
                                                              Bitmap loadedImage) {
                                view.findViewById(R.id.progress).setVisibility(GONE);
                            }
                        });
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // match.
                return view == object;
            }
        });
    }
}
