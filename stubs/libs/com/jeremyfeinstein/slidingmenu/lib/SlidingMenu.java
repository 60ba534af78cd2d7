// Stand-in for the SlidingMenu library (no registry serves it): a plain slide-in menu.
// attachToActivity wraps the activity's content, setMenu inflates the menu behind it, toggle
// slides the content aside to show the menu and back; no drag gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove;
    private int behindOffset;
    private float fadeDegree;
    private boolean open;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        behind.setVisibility(GONE);
        above = new FrameLayout(activity);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        ((LayoutParams) behind.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    // SLIDING_CONTENT: the menu slides in beside the activity's content, under its window decor.
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored here and the content is always moved under the menu; the library
        // instead wraps the window decor when given SLIDING_WINDOW.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void toggle() {
        // Switches at once with no animation, while the library's toggle() animates the slide.
        open = !open;
        behind.setVisibility(open ? VISIBLE : GONE);
        // Here the fade degree dims the content above; in the library it fades the menu behind as
        // it opens and closes.
        above.setAlpha(open ? 1 - fadeDegree : 1);
        slide();
    }

    // the content moves aside by the menu's width while the menu is open
    private void slide() {
        int menuWidth = open ? behind.getLayoutParams().width : 0;
        above.setTranslationX(mode == LEFT ? menuWidth : -menuWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the menu leaves the behind offset of the screen uncovered
        behind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        slide();
    }

    // With the menu open, a touch on the uncovered content closes it (full-screen touch mode).
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return open && touchModeAbove == TOUCHMODE_FULLSCREEN && !isOnMenu(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (open && event.getAction() == MotionEvent.ACTION_UP) {
            toggle();
        }
        return open;
    }

    private boolean isOnMenu(MotionEvent event) {
        return event.getX() >= behind.getLeft() && event.getX() < behind.getRight();
    }
}
