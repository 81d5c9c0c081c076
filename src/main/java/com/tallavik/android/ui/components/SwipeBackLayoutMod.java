/*
 * Watches touches on its content. Once a move runs away from the drag edge past the touch slop, it
 * takes over the gesture: the children follow the finger by translation, and on release either the
 * host activity finishes or they snap back. onInterceptTouchEvent decides when to take over and
 * sets mDragging, which onTouchEvent then reads. Both measure distance from the down point kept in
 * mDownX and mDownY.
 */
package com.tallavik.android.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user close the screen by dragging its content away from the drag edge (TOP: pull
 * down). A drag of more than a third of the size finishes the activity; a shorter one springs
 * back. A null edge turns swiping off.
 */
public class SwipeBackLayoutMod extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private DragEdge mDragEdge = DragEdge.TOP;
    /**
     * Platform touch slop in pixels; a move shorter than this never starts a drag.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;

    public SwipeBackLayoutMod(Context context) {
        this(context, null);
    }

    public SwipeBackLayoutMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    /** How far the content has been pulled away from the edge. */
    private float distance(MotionEvent ev) {
        // Positive when the finger moves away from the edge. With TOP, a down at y=100 and a move
        // to y=400 gives 300; a move toward the edge gives a negative value.
        switch (mDragEdge) {
            case LEFT: return ev.getRawX() - mDownX;
            case RIGHT: return mDownX - ev.getRawX();
            case BOTTOM: return mDownY - ev.getRawY();
            default: return ev.getRawY() - mDownY;
        }
    }

    private boolean horizontal() {
        return mDragEdge == DragEdge.LEFT || mDragEdge == DragEdge.RIGHT;
    }

    /** Whether the content under the finger can still scroll toward the edge. */
    private boolean contentCanScroll() {
        // Only the first child is checked, so scrolling content must be that child. For TOP,
        // canScrollVertically(-1) stays true while the content is not at its top, so a pull-down
        // scrolls the content first and only drags once the content has reached its top.
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) return false;
        switch (mDragEdge) {
            case LEFT: return child.canScrollHorizontally(-1);
            case RIGHT: return child.canScrollHorizontally(1);
            case BOTTOM: return child.canScrollVertically(1);
            default: return child.canScrollVertically(-1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragEdge == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // across is the movement on the other axis. With TOP and a slop of 24, a move of
                // 30 down and 10 sideways starts a drag; 30 down and 40 sideways does not, which
                // leaves mostly sideways gestures to the children.
                float across = horizontal() ? Math.abs(ev.getRawY() - mDownY) : Math.abs(ev.getRawX() - mDownX);
                float d = distance(ev);
                if (d > mTouchSlop && d > across && !contentCanScroll()) {
                    mDragging = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the children; until then they get
        // every event.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragEdge == null || !mDragging) return super.onTouchEvent(ev);
        // Clamped at zero, so moving back past the down point leaves the content at rest instead
        // of pushing it over the edge.
        float d = Math.max(0, distance(ev));
        int size = horizontal() ? getWidth() : getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(d);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                Activity activity = activity();
                // With a height of 1800 the limit is 600: releasing after 700 finishes the
                // activity, and releasing after 500 makes the content jump back with no animation.
                // When no activity is found, the content always jumps back.
                if (d > size / 3f && activity != null) {
                    activity.finish();
                } else {
                    move(0);
                }
                return true;
        }
        return true;
    }

    private void move(float d) {
        // Every child is moved, not only the one checked for scrolling.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            switch (mDragEdge) {
                case LEFT: child.setTranslationX(d); break;
                case RIGHT: child.setTranslationX(-d); break;
                case BOTTOM: child.setTranslationY(-d); break;
                default: child.setTranslationY(d);
            }
        }
    }

    private Activity activity() {
        Context context = getContext();
        // Walks down the wrapper chain to the first Activity, and returns null if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
