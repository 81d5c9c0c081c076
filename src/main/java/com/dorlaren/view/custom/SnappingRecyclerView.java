/*
 * Lays out adapter items in a single row or column, scales them by their distance from the middle,
 * and smooth-scrolls so that the child nearest the middle ends up centred. Construction installs a
 * SmoothLayoutManager and a scroll listener. Each scroll step updates margins and scale, and when
 * scrolling goes idle the centre child is re-aligned and the listener is told the new position.
 * Touch handling lets a tap on an off-centre child scroll it into the middle. ChildViewMetrics
 * reduces a view to size, position and centre along the current axis, and all distance math goes
 * through it, so setOrientation rebuilds it together with the layout manager.
 */
package com.dorlaren.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlaren.R;
import com.dorlaren.helper.SmoothLayoutManager;

/**
 * A RecyclerView that centres all views, and springs back to centre the nearest one.
 */
public class SnappingRecyclerView extends RecyclerView {
    /**
     * While a settle is running and the state is dragging, touch events arriving less than this
     * many milliseconds apart mark the scroll as user-driven.
     */
    private static final int MINIMUM_SCROLL_EVENT_OFFSET_MS = 20;

    private ChildViewMetrics _childViewMetrics;
    private OnViewSelectedListener _listener;
    /**
     * Set by a drag that did not begin during a settle. On idle it triggers a snap and is then
     * cleared.
     */
    private boolean _userScrolling = false;
    /**
     * Set while settling and cleared on idle. A drag that begins while it is set does not count as
     * user scrolling.
     */
    private boolean _scrolling = false;
    /**
     * Last state seen by the scroll listener, read by onChildAttachedToWindow and
     * dispatchTouchEvent.
     */
    private int _scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long _lastScrollTime = 0;
    private boolean _scaleViews = false;
    /**
     * Starts at 0, so a list whose first centred item is position 0 produces no selection
     * callback.
     */
    private int _selectedPosition;
    private Orientation _orientation = Orientation.HORIZONTAL;
    /**
     * Distinct from _scrolling. It is set by the first child attached while idle and never
     * cleared, so the initial centring runs only once.
     */
    private boolean scrolling;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setOrientation builds the metrics helper that every distance computation reads, and installs
     * the layout manager.
     */
    private void init() {
        setHasFixedSize(true);
        setOrientation(_orientation);
        enableSnapping();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Later attachments, such as those during recycling, skip this block because scrolling has
        // stayed true.
        if (!scrolling && _scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            scrolling = true;
            scrollToView(getCenterView());
            updateViews();
        }
    }

    private void enableSnapping() {
        // A one-shot global layout listener that unregisters itself on the first layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Re-applies margins and scale to every visible child on each scroll step, so the
                // effect tracks the motion.
                updateViews();
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                /* ensure we know if we are being scrolled manually or programmatically */
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A drag counts as the user's only if no programmatic settle was in progress.
                    if (!_scrolling) {
                        SnappingRecyclerView.this._userScrolling = true;
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (_userScrolling) { /* user has let go, ensure we are aligned to a centre position */
                        scrollToView(getCenterView());
                    }
                    SnappingRecyclerView.this._userScrolling = false;
                    SnappingRecyclerView.this._scrolling = false;
                    // Snaps any child still off the middle, even after a programmatic scroll. A
                    // percentage of exactly 0 means centred, so an aligned list does not scroll
                    // again.
                    if (getCenterView() != null && getPercentageFromCenter(getCenterView()) > 0) {
                        scrollToView(getCenterView());
                    }
                    // Reports the centre child's adapter position once the list comes to rest.
                    notifyListener();

                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    SnappingRecyclerView.this._scrolling = true;
                }

                SnappingRecyclerView.this._scrollState = newState;
            }
        });
    }

    private void notifyListener() {
        View view = getCenterView();
        int position = getChildAdapterPosition(view);
        // The listener fires only when the centred position changes, but _selectedPosition is
        // updated either way, including when no listener is set.
        if (_listener != null && position != _selectedPosition) {
            _listener.onSelected(view, position);
        }
        _selectedPosition = position;
    }

    /**
     * Rebuilds both the metrics helper and the layout manager so that size and centre reads match
     * the new axis. The enum's value (0 horizontal, 1 vertical) is passed as the layout manager's
     * orientation.
     */
    public void setOrientation(Orientation orientation) {
        _orientation = orientation;
        _childViewMetrics = new ChildViewMetrics(_orientation);
        setLayoutManager(new SmoothLayoutManager(getContext(), _orientation.intValue(), false));
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        _listener = listener;
    }

    /**
     * Takes effect on the next updateViews call, which runs on every scroll.
     */
    public void enableViewScaling(boolean scaleViews) {
        _scaleViews = scaleViews;
    }

    private void updateViews() {
        View child;
        for (int i = 0; i < getChildCount(); ++i) {
            child = getChildAt(i);
            setMarginsForChild(child);
            if (_scaleViews) {
                // Scale falls linearly with distance: 1.5 at the middle, 1.15 at 0.5 away, and 0.8
                // at 1.0 away.
                float scale = 1.5f - (0.7f * getPercentageFromCenter(child));
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    /**
     * Gives the first item a leading margin and the last item a trailing margin of half the list's
     * extent, so that either end item can reach the middle. In horizontal mode the inner sides get
     * a fixed spacing dimension, and in vertical mode they get 0.
     */
    private void setMarginsForChild(View child) {
        LayoutManager lm = getLayoutManager();
        int childCount = lm.getItemCount();
        // This is the last adapter index, not a centre; with 5 items it is 4.
        int centreIndex = childCount - 1;
        int positionInSelf = getChildAdapterPosition(child);
        int leftMargin = 0, rightMargin = 0, bottomMargin = 0, topMargin = 0;
        if (_orientation == Orientation.VERTICAL) {  // center margin
            if (positionInSelf == 0) {
                topMargin = getCenterLocation();
            }
            if (positionInSelf == centreIndex) {
                bottomMargin = getCenterLocation();
            }
        } else {
            if (positionInSelf == 0) {
                leftMargin = getCenterLocation();
            } else {
                leftMargin = getResources().getDimensionPixelSize(R.dimen._30dp);
            }
            if (positionInSelf == centreIndex) {
                rightMargin = getCenterLocation();
            } else {
                rightMargin = getResources().getDimensionPixelSize(R.dimen._30dp);
            }
        }

        if (_orientation == Orientation.HORIZONTAL) {
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMarginStart(leftMargin);
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMarginEnd(rightMargin);
        }
        // For right-to-left children the left and right values are swapped, so the leading margin
        // lands on the right edge.
        if (ViewCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL) {  // reverse
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMargins(rightMargin, topMargin, leftMargin, bottomMargin);
        } else {
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        }

        // Requests layout only when the child is not already in a layout pass, so that the new
        // margins get applied.
        if (!child.isInLayout()) {
            child.requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /* time scroll events to ensure we can determine which events are likely to be user scrolls based on time between scroll events */
        long time = System.currentTimeMillis();
        // Fast successive touches during a drag that began while settling are taken as the user's
        // hand, overriding the dragging rule that ignores such drags.
        if (_scrolling && _scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (time - _lastScrollTime < MINIMUM_SCROLL_EVENT_OFFSET_MS) {
                _userScrolling = true;
            }
        }
        _lastScrollTime = time;

        /* allow the user to select an item by tapping on it */
        int position = (_orientation == Orientation.VERTICAL) ? (int) ev.getY() : (int) ev.getX();
        View view = getChildClosestToLocation(position);
        // On finger-up over an off-centre child with no user scroll in progress, the event is
        // consumed and that child is scrolled to the middle instead.
        if (!_userScrolling && ev.getAction() == MotionEvent.ACTION_UP && view != getCenterView()) {
            scrollToView(view);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int position = (_orientation == Orientation.VERTICAL) ? (int) ev.getY() : (int) ev.getX();
        View view = getChildClosestToLocation(position);
        // Intercepts any gesture that starts away from the centre child, so only the centred child
        // receives touch events.
        if (view != getCenterView()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void scrollToPosition(int position) {
        // Does nothing before any child is attached. The computation assumes every item shares the
        // first child's size, and subtracting the current offset turns the absolute target into a
        // relative scroll.
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        _childViewMetrics.size(first);
        // Scrolls to an offset measured from the start of the list. Example: first child 100 px
        // wide, position 3 gives 300 px from the start.
        smoothScrollBy(_childViewMetrics.size(first) * position - getScrollOffset());
    }

    /**
     * Linear scan for the attached child whose centre lies nearest location, returning null when
     * none are attached. Comparison is strict, so ties keep the earlier child, and distances of
     * 9999 px or more never win. Example: centres 200, 540 and 880 with location 500 give -300, 40
     * and 380, so the middle child wins.
     */
    private View getChildClosestToLocation(int location) {
        if (getChildCount() <= 0) {
            return null;
        }
        View closestChild = null;

        int minimumDistance = 9999, distance;
        View view;
        for (int i = 0; i < getChildCount(); ++i) {
            view = getChildAt(i);
            distance = (int) _childViewMetrics.center(view) - location;

            if (Math.abs(distance) < Math.abs(minimumDistance)) {
                minimumDistance = distance;
                closestChild = view;
            }
        }
        return closestChild;
    }

    private boolean isChildCorrectlyCentered(View view) {
        int center = (int) _childViewMetrics.center(view);
        // True when the centre lies within 9 px either side of the list's middle.
        return (center > getCenterLocation() - 10) && (center < getCenterLocation() + 10);
    }

    private View getCenterView() {
        return getChildClosestToLocation(getCenterLocation());
    }

    private void scrollToView(View view) {
        if (view == null) {
            return;
        }
        stopScroll(); /* stop any previous transactions */
        // A positive distance means the child sits past the middle and the content scrolls
        // forward. A distance of 0 skips the scroll.
        int distance = getScrollDistance(view);
        if (distance != 0) {
            smoothScrollBy(distance);
        }
    }

    private int getScrollDistance(View view) {
        return (int) _childViewMetrics.center(view) - getCenterLocation();
    }

    /**
     * Distance from the middle as a fraction of the middle plus the child's size. The result is
     * never negative and at most 1 for children centred inside the list. Example: middle 540,
     * child 200 wide centred at 840 gives 300/740, about 0.41.
     */
    private float getPercentageFromCenter(View view) {
        float centre = getCenterLocation();
        float pos = _childViewMetrics.center(view);
        float min = Math.min(centre, pos);
        float max = Math.max(centre, pos);

        float diff = max - min;

        return (diff) / (centre + _childViewMetrics.size(view));
    }

    /**
     * Uses the measured size, so it is 0 before the first measure pass.
     */
    private int getCenterLocation() {
        if (_orientation == Orientation.VERTICAL) {
            return getMeasuredHeight() / 2;
        }
        // Example: width 1080 gives 540.
        return getMeasuredWidth() / 2;
    }

    /**
     * Routes a single-axis offset to x or y according to the orientation.
     */
    public void smoothScrollBy(int offset) {
        if (_orientation == Orientation.VERTICAL) {
            super.smoothScrollBy(0, offset);
        } else {
            super.smoothScrollBy(offset, 0);
        }
    }

    public void scrollBy(int offset) {
        if (_orientation == Orientation.VERTICAL) {
            super.scrollBy(0, offset);
        } else {
            super.scrollBy(offset, 0);
        }
    }

    /**
     * Turns an absolute target into a relative jump. Example: a target of 500 with a current
     * offset of 320 scrolls by 180.
     */
    private void scrollTo(int x) {
        int offset = x - getScrollOffset();
        scrollBy(offset);
    }

    /**
     * RecyclerView's computed offset along the active axis, which scrollToPosition and scrollTo
     * use to turn targets into deltas.
     */
    public int getScrollOffset() {
        if (_orientation == Orientation.VERTICAL) {
            return super.computeVerticalScrollOffset();
        }
        return super.computeHorizontalScrollOffset();
    }

    public int getSelectedPosition() {
        return _selectedPosition;
    }

    /**
     * Provide a consistent means of interacting with a view's various metrics within a {@link RecyclerView},
     * with the view's orientation being required (vertical or horizontal).
     */
    private static class ChildViewMetrics {
        private Orientation _orientation;

        public ChildViewMetrics(Orientation orientation) {
            _orientation = orientation;
        }

        public int size(View view) {
            if (_orientation == Orientation.VERTICAL) {
                return view.getHeight();
            } else {
                return view.getWidth();
            }
        }

        /**
         * getX and getY include translation, so this is where the child is drawn.
         */
        public float location(View view) {
            if (_orientation == Orientation.VERTICAL) {
                return view.getY();
            }
            return view.getX();
        }

        /**
         * Integer division halves the size before adding, so odd sizes round down: x 100 with
         * width 201 gives 200.
         */
        public float center(View view) {
            return location(view) + (size(view) / 2);
        }
    }

    public enum Orientation {
        HORIZONTAL(0), VERTICAL(1);

        int value;

        Orientation(int i) {
            value = i;
        }

        public int intValue() {
            return value;
        }
    }

    /**
     * Called with the centred child and its adapter position after scrolling settles, and only
     * when the position changed.
     */
    public interface OnViewSelectedListener {
        void onSelected(View view, int position);
    }
}
