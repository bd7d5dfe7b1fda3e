/*
 * Draws a centred row of page dots for a ViewPager bound after construction. bindViewPager
 * invalidates on page selection and, if an adapter is already set, on adapter data changes. onDraw
 * reads the page count and current item from the pager each time, so nothing about the pages is
 * cached here.
 */
package net.talrabex.android.juyouhui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import net.talrabex.android.juyouhui.utility.DensityUtils;

/**
 * A row of dots, one per page of the bound pager, the current page's dot white and the others
 * dimmed.
 */
public class ViewPagerPointer extends View {

    private ViewPager mViewPager;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerPointer(Context context) {
        this(context, null);
    }

    public ViewPagerPointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws on every page change and every change of the adapter's pages.
     */
    public void bindViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // An adapter set on the pager after binding is never observed, so its data changes will
        // not trigger a redraw.
        if (mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
        // Redraws at once so the dots match the pager's current state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        int radius = DensityUtils.dp2px(getContext(), 3);
        int spacing = DensityUtils.dp2px(getContext(), 12);
        // Centres the row. With 3 pages, 12 dp spacing at density 2 (24 px) and a 360 px width,
        // the first dot sits at (360 - 48) / 2 = 156 px and the last at 204 px.
        float x = (getWidth() - (count - 1) * spacing) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mViewPager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, mPaint);
        }
    }
}
