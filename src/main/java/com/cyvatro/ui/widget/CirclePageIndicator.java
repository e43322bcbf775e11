/*
 * Size and drawing come from one radius of 3 dp. onMeasure asks for the height of one dot plus
 * padding, and onDraw centers the row and fills the dot at the pager's current item. A listener
 * added in setViewPager redraws on each page selection, and nothing is drawn until a pager with an
 * adapter is set.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, the shown page's dot filled. It reads the pager's own
 * count and current page, so a looping pager shows its real pages.
 */
public class CirclePageIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels: at density 2 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        pagePaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec. The height is the diameter plus vertical padding
        // plus 1 px for the (int) cast, e.g. a 6 px radius and no padding give 13 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Dot centers are three radii apart, leaving one radius of gap between dots.
        float step = radius * 3;
        // This is the first dot's center, so that the row's middle lands mid-view: width 300,
        // radius 6 and 3 dots give step 18, with centers at 132, 150 and 168.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == viewPager.getCurrentItem() ? fillPaint : pagePaint);
        }
    }
}
