/*
 * Positions both children from one float, slideOffset: onLayout and applySlideOffset place the
 * main child at minus the parallax and the panel at panelTopFor(slideOffset). Programmatic moves
 * go through setPanelState and settleTo, which animate slideOffset. Touch moves go through
 * onInterceptTouchEvent and onTouchEvent, which track a touch on the panel, start a drag past the
 * slop, set the offset from the finger, then release into settleTo. Listeners hear state changes
 * from setState and every offset change from applySlideOffset. A drag or a new settle cancels the
 * running animation.
 */
package com.fenvinix.row.calls.utils.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout of two children: the main content, and a panel that slides up over it. Collapsed, the
 * panel shows its top PANEL_HEIGHT_DP; expanded, it is fully up. While the panel rises the main
 * content moves up with it by up to PARALLAX_DP (getCurrentParallaxOffset). setPanelState moves
 * the panel there with a short animation; while touch is enabled the panel can also be dragged
 * by a vertical move that starts on it, and it settles where the fling or the halfway mark sends
 * it. The panel has no separate anchor: ANCHORED sits at the expanded position.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        DRAGGING
    }

    public interface PanelSlideListener {
        /** slideOffset goes from 0 (collapsed) to 1 (expanded). */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Converted to pixels in the constructor with rounding: at density 2.625, 68 dp is 178.5 + 0.5
     * = 179 px, and PARALLAX_DP gives 263 px.
     */
    private static final int PANEL_HEIGHT_DP = 68;
    private static final int PARALLAX_DP = 100;
    /**
     * Release speed past which the gesture's direction decides over the panel's position; 400 dp/s
     * is 1050 px/s at density 2.625.
     */
    private static final int FLING_DP_PER_SECOND = 400;
    private static final long SETTLE_MILLIS = 250;

    private final int panelHeight;
    private final int parallaxOffset;
    private final int touchSlop;
    private final float minFlingVelocity;
    /**
     * Iteration runs over a snapshot, so a listener may add another listener during a callback
     * without a ConcurrentModificationException.
     */
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();

    private PanelState state = PanelState.COLLAPSED;
    /**
     * Runs from 0 collapsed to 1 expanded, and sets where both children are drawn.
     */
    private float slideOffset = 0f;
    private boolean touchEnabled = true;
    private ValueAnimator settleAnimator;

    /**
     * tracking means the current gesture began on the panel; dragging means a drag owns the
     * gesture until release.
     */
    private boolean tracking;
    private boolean dragging;
    private float downX, downY, dragStartY, dragStartOffset;
    private VelocityTracker velocityTracker;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (PANEL_HEIGHT_DP * density + 0.5f);
        parallaxOffset = (int) (PARALLAX_DP * density + 0.5f);
        minFlingVelocity = FLING_DP_PER_SECOND * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // Null, DRAGGING and the current state are ignored. Any other state is reported first,
        // then COLLAPSED animates to 0 and EXPANDED or ANCHORED to 1.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        setState(newState);
        settleTo(newState == PanelState.COLLAPSED ? 0f : 1f);
    }

    /** How far up the main content has moved, in pixels: 0 collapsed, PARALLAX_DP expanded. */
    public int getCurrentParallaxOffset() {
        // Truncates: with 263 px and slideOffset 0.5, the content is 131 px up.
        return (int) (parallaxOffset * slideOffset);
    }

    private View panel() {
        // The second child in layout order is the panel; the first is the main content.
        return getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the specs whatever their mode, so the parent must give this layout a
        // definite size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout needs exactly two children");
        }
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The main child fills the height above the collapsed strip: 1920 px tall with a 179 px
        // strip leaves 1741 px.
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        int panelLayoutHeight = panel().getLayoutParams().height;
        int panelHeightSpec;
        // MATCH_PARENT gets the full height, WRAP_CONTENT at most the full height, and a fixed
        // height its exact pixel size.
        if (panelLayoutHeight == LayoutParams.MATCH_PARENT) {
            panelHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (panelLayoutHeight == LayoutParams.WRAP_CONTENT) {
            panelHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            panelHeightSpec = MeasureSpec.makeMeasureSpec(panelLayoutHeight, MeasureSpec.EXACTLY);
        }
        panel().measure(exactWidth, panelHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        // Positions come from slideOffset, so a relayout keeps the panel where a drag or animation
        // left it.
        int mainTop = -getCurrentParallaxOffset();
        main.layout(0, mainTop, main.getMeasuredWidth(), mainTop + main.getMeasuredHeight());
        int panelTop = panelTopFor(slideOffset);
        panel().layout(0, panelTop, panel().getMeasuredWidth(), panelTop + panel().getMeasuredHeight());
    }

    private int slideRange() {
        // The distance the panel travels, never below 1 so the division in onTouchEvent is never
        // by zero; a 1920 px panel with a 179 px strip travels 1741 px.
        return Math.max(1, panel().getMeasuredHeight() - panelHeight);
    }

    private int panelTopFor(float offset) {
        // In a 1920 px layout with a 1920 px panel and a 179 px strip, offset 0 gives top 1741
        // with only the strip visible, and offset 1 gives top 0.
        return getMeasuredHeight() - panelHeight - (int) (offset * slideRange());
    }

    private void setState(PanelState newState) {
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panel(), previous, newState);
        }
    }

    /** Puts the panel at offset (clamped to 0..1), moves the main content with it, and tells the listeners. */
    private void applySlideOffset(float offset) {
        // Values outside 0..1 from the drag formula are clamped here.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        // Before measurement there is nothing to move; listeners are still told, and onLayout
        // places the children later.
        if (getMeasuredHeight() > 0) {
            View main = getChildAt(0);
            // offsetTopAndBottom shifts by a delta without a layout pass, so each child moves by
            // its target top minus its current top.
            main.offsetTopAndBottom(-getCurrentParallaxOffset() - main.getTop());
            panel().offsetTopAndBottom(panelTopFor(slideOffset) - panel().getTop());
            invalidate();
        }
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(panel(), slideOffset);
        }
    }

    private void settleTo(float target) {
        // Only one animation runs at a time; cancel() stops the old one where it is, and the new
        // one starts from that offset.
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (getMeasuredHeight() == 0) {
            // Not laid out yet: onLayout places the panel.
            applySlideOffset(target);
            return;
        }
        // Starts from the current offset, so the move takes 250 ms however short the distance.
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration(SETTLE_MILLIS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applySlideOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (settleAnimator != null) {
            // end() jumps to the final value and runs the last update, so slideOffset ends at the
            // target rather than partway.
            settleAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag has begun, every later event goes to onTouchEvent.
        if (dragging) {
            return true;
        }
        if (!touchEnabled) {
            tracking = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // Returning false lets children, such as list rows, still receive the down event.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && isDragMove(ev)) {
                    startDrag(ev);
                    // Intercepting from here on sends children a cancel and routes the rest of the
                    // gesture to onTouchEvent.
                    return true;
                }
                return false;
            default:
                // Up, cancel and extra pointers end tracking, so the next gesture starts afresh.
                tracking = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag that has started runs to its end even if touch is disabled meanwhile.
        if (!touchEnabled && !dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // Reached when no child took the down event; true only for a touch on the panel,
                // which keeps the rest of the gesture here.
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (tracking && isDragMove(ev)) {
                        startDrag(ev);
                    }
                    return tracking;
                }
                velocityTracker.addMovement(ev);
                // Finger travel becomes offset: starting at 0 with a 1741 px range, moving 870.5
                // px up gives 0.5, and moving down lowers it.
                applySlideOffset(dragStartOffset + (dragStartY - ev.getY()) / slideRange());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second; negative means upward.
                    velocityTracker.computeCurrentVelocity(1000);
                    release(velocityTracker.getYVelocity());
                }
                tracking = false;
                return true;
            default:
                return tracking;
        }
    }

    /** Only a touch that lands on the panel can drag it. */
    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // Y grows downward, so any touch at or below the panel's current top lands on it.
        tracking = downY >= panel().getTop();
    }

    /**
     * A vertical move past the touch slop that the panel can follow: up while not expanded, down
     * while not collapsed and nothing under the finger can scroll up instead.
     */
    private boolean isDragMove(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The move must pass the slop and be more vertical than horizontal; an exact 45-degree
        // diagonal does not count.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy < 0) {
            return slideOffset < 1f;
        }
        // The point is turned into the panel's own coordinates before the scroll check, so a
        // scrolled list inside the panel scrolls back first.
        return slideOffset > 0f && !canScrollUp(panel(), (int) downX - panel().getLeft(), (int) downY - panel().getTop());
    }

    private static boolean canScrollUp(View view, int x, int y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tested from last to first, the order in which they are drawn on top,
            // and only visible ones under the point count.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Adding the group's scroll converts the point into the child's frame.
                int childX = x + group.getScrollX() - child.getLeft();
                int childY = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth()
                        && childY >= 0 && childY < child.getHeight() && canScrollUp(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        dragging = true;
        // The offset is measured from here, not from the down point, so the panel doesn't jump by
        // the slop distance.
        dragStartY = ev.getY();
        dragStartOffset = slideOffset;
        // Any tracker still held is recycled before a new one is obtained.
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        setState(PanelState.DRAGGING);
    }

    /** A fling up expands, a fling down collapses; otherwise the nearer end wins. */
    private void release(float yVelocity) {
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
        boolean expand;
        // With a 1050 px/s minimum, -1500 expands and 1500 collapses whatever the position; 600
        // with slideOffset 0.7 expands, and exactly 0.5 also expands.
        if (yVelocity < -minFlingVelocity) {
            expand = true;
        } else if (yVelocity > minFlingVelocity) {
            expand = false;
        } else {
            expand = slideOffset >= 0.5f;
        }
        // The end state is reported before the settle animation starts, so listeners see EXPANDED
        // or COLLAPSED while the panel is still moving.
        setState(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
        settleTo(expand ? 1f : 0f);
    }
}
