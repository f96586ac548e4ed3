/*
 * Builds a three-page help dialog inside a CenterPopupWindow, with three tab labels, a sliding
 * cursor image and a MyViewPager. Tab clicks and swipes both change the pager page.
 * CursorPageListener then recolours the tabs and animates the cursor from the previous page, which
 * it tracks in currentPage. The cursor depends on measured widths, so its setup waits for the
 * pager's first size change. Only then is the page listener attached.
 */
package com.pw.pccontrol.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pw.pccontrol.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePopup {
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private ImageView cursor;
    private int imageWidth;
    private int indicatorOffset;
    private MyViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * This is the previously selected page, which CursorPageListener uses as the start point of
     * each cursor animation.
     */
    private int currentPage = 0;
    
    private Context context;
    private View contentView;
    private CenterPopupWindow popupWindow;

    public GuidePopup(Context mContext, View parentView) {
        // The content is inflated when the popup is constructed, so the tab, cursor and pager
        // views can be looked up straight away, before the popup is shown.
        popupWindow = new CenterPopupWindow(mContext, R.layout.popup_help, parentView);
        contentView = popupWindow.getContentView();
        context = mContext;
        initTabs();
        initViewPager();
    }

    private void initTabs() {
        firstTab = (TextView) getView().findViewById(R.id.function_tab_text);
        secondTab = (TextView) getView().findViewById(R.id.about_tab_text);
        thirdTab = (TextView) getView().findViewById(R.id.remote_control_tab_text);

        // 设置点击监听器
        firstTab.setOnClickListener(new TabClickListener(0));
        secondTab.setOnClickListener(new TabClickListener(1));
        thirdTab.setOnClickListener(new TabClickListener(2));
    }

    /**
     * This must run after layout, since getWidth() returns 0 before that. The offset centres the
     * cursor within one third of the content width. For example, a width of 900 and a cursor of
     * 100 give (300-100)/2 = 100.
     */
    private void initCursor() {
        cursor = (ImageView) contentView.findViewById(R.id.cursor);
        imageWidth = cursor.getWidth();
        indicatorOffset = Math.round((contentView.getWidth() / 3f - imageWidth) / 2f);

        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    private void initViewPager() {
        // The cast requires the vPager view in the layout to be a MyViewPager, which is what
        // provides the resize hook.
        viewPager = (MyViewPager) contentView.findViewById(R.id.vPager);
        List<View> pages = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(context);
        pages.add(inflater.inflate(R.layout.help_function, null));
        pages.add(inflater.inflate(R.layout.help_about, null));
        pages.add(inflater.inflate(R.layout.help_remote_control, null));
        pagerAdapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // The resize callback can fire on every size change, but the flag limits the setup to the
        // first one, when real widths are known.
        viewPager.setOnSizeChangedListener(new MyViewPager.OnResizeListener() {
            private boolean initialized = false;

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (!initialized) {
                    initialized = true;
                    initCursor();
                    // Page 0 is selected before the page listener is attached, so it causes no
                    // cursor animation.
                    viewPager.setCurrentItem(0);
                    // The listener is created only after initCursor, because its one and two
                    // fields are computed once from indicatorOffset and imageWidth when it is
                    // constructed.
                    viewPager.setOnPageChangeListener(new CursorPageListener());
                }
            }
        });
    }

    /**
     * Index 0, 1 and 2 are the function, about and remote-control pages, in the order they were
     * added. Any other index throws IndexOutOfBoundsException.
     */
    public View getPage(int index) {
        return pagerAdapter.pages.get(index);
    }

    /**
     * Serves a fixed list of three page views. Each view is its own key, so isViewFromObject is a
     * plain identity check, and destroyItem simply detaches the view.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        public List<View> pages = null;

        public ViewPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        public int getCount() {
            return pages.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        public Parcelable saveState() {
            return super.saveState();
        }

        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }

    /**
     * Each tab is bound to a page index, so a click jumps the pager to that page and triggers the
     * same cursor update that a swipe does.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int value) {
            index = value;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    public class CursorPageListener implements ViewPager.OnPageChangeListener {
        /**
         * "one" is the distance between the cursor positions of adjacent tabs. With an offset of
         * 100 and a width of 100 it is 300, a third of the width, and "two" is 600.
         */
        int one = indicatorOffset * 2 + imageWidth;
        int two = one * 2;

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    secondTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    thirdTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    firstTab.setTextColor(context.getResources().getColor(R.color.choosed_tab_color));
                    break;
                case 1:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currentPage == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    firstTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    thirdTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    secondTab.setTextColor(context.getResources().getColor(R.color.choosed_tab_color));
                    break;
                case 2:
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    } else if (currentPage == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    firstTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    secondTab.setTextColor(context.getResources().getColor(R.color.not_choosed_tab_color));
                    thirdTab.setTextColor(context.getResources().getColor(R.color.choosed_tab_color));
                    break;
            }
            // Storing the new page here makes it the starting point of the next animation.
            currentPage = position;
            // fillAfter keeps the cursor at the end position after the 300 ms slide, since the
            // animation does not move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * The popup is centred on the window of the parent view given to the constructor.
     */
    public void show() {
        popupWindow.showCentered();
    }

    public View getView() {
        return contentView;
    }
}
