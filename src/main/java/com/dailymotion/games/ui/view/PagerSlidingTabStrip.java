/*
 * Draws a scrollable row of text tabs, one per page of a ViewPager, and keeps it in step with the
 * pager. setViewPager builds the tabs from the adapter's page titles and hooks a PageListener onto
 * the pager. That listener updates currentPosition and currentPositionOffset, toggles the tabs'
 * selected state, and forwards every event to the delegate. onDraw reads those two fields to paint
 * the underline, so it slides between tabs as the pager scrolls. A tab tap only calls
 * pager.setCurrentItem, so every change of selection comes back through the pager's callbacks.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dailymotion.games.R;

/**
 * Tabs over a ViewPager: one tab per page title, a tap selects the page, the selected tab is
 * marked and underlined. Page changes reach the listener given by setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child; a tab's index in it equals its page's index in the adapter,
     * which selectTab and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * Tabs change color only through setSelected in selectTab.
     */
    private final ColorStateList tabTextColor;

    private ViewPager pager;
    /**
     * Receives each pager event after the strip has handled it; null means no one is told.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * The page the indicator is on, and how far (0 to 1) it has moved on to the next one.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the strip when they are
        // narrower than it; setWillNotDraw(false) is needed because a ViewGroup otherwise skips
        // onDraw, where the indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.tab_strip_indicator_height);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
        // The first matching state set wins: state_selected is checked first, and the empty set is
        // the default for every other tab.
        tabTextColor = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ContextCompat.getColor(context, R.color.tab_strip_text_selected),
                        ContextCompat.getColor(context, R.color.tab_strip_text)});
    }

    /**
     * The pager must already have its adapter: the tabs are built from it once here, so a later
     * change to the adapter's pages needs another call.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // The offset is left as it was and only the position is set, so the indicator is drawn
        // under the pager's current page before any scroll event arrives.
        currentPosition = pager.getCurrentItem();
        selectTab(currentPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextColor(tabTextColor);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_60));
        int padding = getResources().getDimensionPixelSize(R.dimen.tab_strip_tab_padding);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Tabs share the width when they fit, and scroll when they don't.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * With position in range exactly one tab is selected; an out-of-range position leaves none
     * selected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null when there are no tabs or the position is out of range, and then
        // no indicator is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        // The indicator slides from the current tab towards the next one while the pager scrolls.
        float left = tab.getLeft();
        float right = tab.getRight();
        View nextTab = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && nextTab != null) {
            // Linear interpolation: with the current tab spanning 100 to 200, the next spanning
            // 200 to 350 and an offset of 0.4, left becomes 100 + 100 * 0.4 = 140 and right 200 +
            // 150 * 0.4 = 260.
            left += (nextTab.getLeft() - left) * currentPositionOffset;
            right += (nextTab.getRight() - right) * currentPositionOffset;
        }
        // A bar indicatorHeight px tall along the strip's bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            // A page selected with no scroll (e.g. set while not laid out) moves the indicator too.
            currentPosition = position;
            currentPositionOffset = 0f;
            invalidate();
            // Brings the selected tab into the middle of the strip when the tabs scroll.
            View tab = tabsContainer.getChildAt(position);
            // Example: strip width 400, tab left 500 and width 120 give a scroll of 500 - (400 -
            // 120) / 2 = 360, putting the tab at 140 to 260 on screen; HorizontalScrollView keeps
            // the target within its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
