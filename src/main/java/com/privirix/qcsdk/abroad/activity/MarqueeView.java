/*
 * Scrolls a single line of text from right to left in an endless loop, with a settable gap and
 * speed. Two TextViews holding the same text sit in a RelativeLayout inside this scroll view. A
 * repeating ValueAnimator serves only as a frame tick, and each tick moves both views left by
 * speed pixels. When one copy has scrolled fully past the left edge, it is moved to sit spacing
 * pixels behind the other, so the text keeps cycling. setText and onSizeChanged restart the loop
 * from the starting positions, and onDetachedFromWindow stops it.
 */
package com.privirix.qcsdk.abroad.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 自定义跑马灯：可设置速度和间距
 */
public class MarqueeView extends HorizontalScrollView {
    public static final String TAG = "MarqueeView";
    /**
     * Static and shared by all instances; each instance sets it for its own orientation: 1000 in
     * landscape, 600 in portrait.
     */
    public static int baseWidth = 600;

    public TextView firstTextView;
    public TextView secondTextView;
    public ValueAnimator animator;

    public CharSequence text;
    public int textWidth;
    public int textColor = 0xff000000;

    /**
     * Current x positions of the two copies; the animator listener changes them and onDraw applies
     * them.
     */
    public float firstOffsetX = 0;
    public float secondOffsetX = 0;
    /**
     * adaptToScreen replaces this starting value in the constructor.
     */
    public float spacing = baseWidth; //px
    /**
     * Pixels moved per animator update, not per unit of time.
     */
    public float speed = 1; //滚动速度

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        adaptToScreen(context);

        initLayout();
        initAnimator();
    }

    @SuppressLint("Recycle")
    public final void adaptToScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        int widthPx = size.x;
        int heightPx = size.y;
        boolean portrait = (widthPx <= heightPx);
        Log.i(TAG, "widthScreen PX: " + widthPx);
        Log.i(TAG, "widthScreen DP: " + (widthPx / context.getResources().getDisplayMetrics().density + 0.5f));
        Log.i(TAG,"heightScreen PX: " + heightPx);
        Log.i(TAG,"sp2px PX: " + 48 * (context.getResources().getDisplayMetrics().scaledDensity * 14 + 0.5f));
        Log.i(TAG,"sp2px PX: " + 24 * 4 * (context.getResources().getDisplayMetrics().scaledDensity * 14 + 0.5f));

        if (!portrait) {
            baseWidth = 1000;
            spacing = dipToPx(context, 1000) * widthPx / 2340f;
            speed = 1 * dipToPx(context, 0.25f) * heightPx / (heightPx / context.getResources().getDisplayMetrics().density + 0.5f) / 3;
        } else {
            baseWidth = 600;
            spacing = dipToPx(context, baseWidth) * widthPx / 1080f;
            speed = 1 * dipToPx(context, 0.25f) * widthPx / (widthPx / context.getResources().getDisplayMetrics().density + 0.5f) / 3;
        }
    }

    public final void initAnimator() {
        // textWidth is still 0 here. The listener never reads the animated values and uses the
        // callback only as a tick; setText or onSizeChanged starts the animator.
        animator = ValueAnimator.ofFloat(0, textWidth);
        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    public final void initLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        addView(relativeLayout);

        firstTextView = createTextView();
        secondTextView = createTextView();
        relativeLayout.addView(firstTextView);
        relativeLayout.addView(secondTextView);
    }

    public final TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setPadding(0, 0, 0, 0);
        textView.setSingleLine();
        textView.setTextColor(textColor);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public void setText(CharSequence text) {
        this.text = text;
        this.firstTextView.setText(this.text);
        this.secondTextView.setText(this.text);
        // The width of the whole string in the first view's paint, used for the wrap checks and
        // the restart position.
        this.textWidth = (int) this.firstTextView.getPaint().measureText(this.text, 0, this.text.length());
        Log.d(TAG, "measureText: " + this.textWidth);
        resetPosition();

        // The duration in ms equals the text width in px, so 450 px of text gives 450 ms. Because
        // each update moves the text by speed, the pace depends on the update rate, not on this
        // duration.
        animator.setDuration(this.textWidth);
        animator.cancel();
        resetPosition();
        animator.start();
    }

    public final void resetPosition() {
        this.firstOffsetX = 0;
        // The second copy starts one text width plus the gap to the right: 450 px of text and an
        // 1800.5 px gap put it at 2250.5.
        this.secondOffsetX = textWidth + spacing;
        this.secondTextView.setX(this.secondOffsetX);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstTextView != null && secondTextView != null) {
            // Positions are applied again on each draw, which the listener's invalidate triggers.
            firstTextView.setX(firstOffsetX);
            secondTextView.setX(secondOffsetX);
        }
    }

    public ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            firstOffsetX -= speed;
            secondOffsetX -= speed;
            // A copy is off screen once its right edge (offset plus textWidth) is left of 0; it
            // then moves one text width plus the gap behind the other copy. With 450 px of text
            // and an 1800.5 px gap, a first copy at -451 while the second is at 1799.5 jumps to
            // 4050.
            if (firstOffsetX + textWidth < 0) {
                firstOffsetX = secondOffsetX + textWidth + spacing;
            }
            if (secondOffsetX + textWidth < 0) {
                secondOffsetX = firstOffsetX + textWidth + spacing;
            }
            invalidate();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch that reaches this view without calling the base class, so the
        // scroll view cannot be dragged by hand.
        return true;
    }

    public static float dipToPx(Context context, float value) {
        try {
            // Adding 0.5 rounds, but the fraction is kept because the result stays a float; if
            // reading the density throws, the value comes back unchanged.
            value = value * context.getResources().getDisplayMetrics().density + 0.5f;
        } catch (Exception e) { }
        return value;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
    }

    @Override
    public void onSizeChanged(int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化后重新开始滚动
        animator.setDuration(textWidth);
        // The animator is cancelled before the reset and start, so a running loop begins again
        // from the reset positions with the new duration.
        animator.cancel();
        resetPosition();
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view off the window draws no more: the endless scroll stops, so it does not keep
        // running and holding the view and its activity.
        animator.cancel();
    }

    public void setSpeed(float speed) {
        // Takes effect on the next animator update.
        this.speed = speed;
    }

    public void setSpacing(float spacing) {
        // Used only at the next reset or wrap; copies already on screen keep their current gap
        // until then.
        this.spacing = spacing;
    }
}
