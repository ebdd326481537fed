/*
 * Implements pull-to-refresh by hiding a header row (a spinner and a text) above the content with
 * negative top padding and revealing it as the finger moves down. onInterceptTouchEvent decides
 * when a downward drag belongs to this layout rather than to the child. onTouchEvent then drives a
 * four-state machine through setState, which swaps the text and the spinner, and through
 * setHeaderOffset, which moves the header. A refresh lasts until the owner calls
 * onRefreshComplete, and drags are ignored meanwhile.
 */
package com.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;

/**
 * Vertical layout that wraps one content view (usually a list) and adds a hidden header above it.
 * Pulling down while the content is at its top reveals the header; releasing after the header is
 * fully shown starts a refresh, which stays until onRefreshComplete.
 */
public class PullRefreshView extends LinearLayout {

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private OnRefreshListener refreshListener;
    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private int state = STATE_IDLE;
    /**
     * Y of the last ACTION_DOWN. Both touch methods record it because the down event can reach
     * either one.
     */
    private float startY;
    /**
     * Minimum downward travel before a drag is taken from the child, so taps and small jitters
     * still reach the content.
     */
    private int touchSlop;

    public PullRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        // Index 0 keeps the header above any child added later, for example by XML inflation.
        // isContentAtTop relies on the content being child 1.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The text is set before measuring so that the measured height includes one line of text.
        setHeaderText("drateno_pull_refresh_pullrefresh");
        // The view is not laid out yet, so unspecified specs give the header's natural height,
        // which becomes the hidden offset.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // A top padding of minus the header's own height pushes its content out of sight above the
        // layout.
        setHeaderOffset(-headerHeight);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Ends a refresh and hides the header again.
     */
    public void onRefreshComplete() {
        setState(STATE_IDLE);
        setHeaderOffset(-headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop, with the content at its top and no refresh
                // running, is taken from the child. Upward drags and drags inside a scrolled list
                // stay with the child.
                if (state != STATE_REFRESHING && ev.getY() - startY > touchSlop && isContentAtTop()) {
                    // Returning true sends the rest of the gesture to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_REFRESHING) {
                    // Half the finger's way moves the header, so the pull feels elastic.
                    int pulled = (int) ((ev.getY() - startY) / 2);
                    // With headerHeight 60, a 90-pixel drag gives pulled 45 and offset -15. A
                    // 140-pixel drag gives pulled 70, offset 10 and STATE_RELEASE. Upward moves
                    // clamp the offset at -60, so the header stays hidden.
                    setHeaderOffset(Math.max(-headerHeight, pulled - headerHeight));
                    setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go in STATE_RELEASE parks the header at offset 0, fully shown, and calls
                // the listener once. The refreshing state then blocks new pulls.
                if (state == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    setHeaderOffset(0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state != STATE_REFRESHING) {
                    onRefreshComplete();
                }
                return true;
            default:
                // Every other action is consumed so that the gesture stays with this view.
                return true;
        }
    }

    /**
     * The content is the first child after the header. A list is at its top when its first item
     * is shown in full; any other view when it is not scrolled.
     */
    private boolean isContentAtTop() {
        View content = getChildAt(1);
        if (content == null) {
            return true;
        }
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            // An empty list counts as being at its top.
            if (list.getChildCount() == 0) {
                return true;
            }
            // Both checks are needed: the first item must be position 0, and it must not be
            // scrolled above the top padding. A partly scrolled first item fails the second check.
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return content.getScrollY() == 0;
    }

    private void setState(int newState) {
        // Returning on an unchanged state avoids setting the text again on every move event.
        if (state == newState) {
            return;
        }
        state = newState;
        switch (state) {
            case STATE_RELEASE:
                headerProgress.setVisibility(View.GONE);
                setHeaderText("drateno_pull_refresh_loosenfresh");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                setHeaderText("drateno_pull_refresh_loading");
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                setHeaderText("drateno_pull_refresh_pullrefresh");
                break;
        }
    }

    private void setHeaderText(String name) {
        // Strings are looked up by name in the host package, so the app must define these names.
        headerText.setText(ResourceHelper.getStringId(getContext(), name));
    }

    private void setHeaderOffset(int offset) {
        // Only the top padding changes. Negative values slide the header's content up past the
        // layout's top edge.
        headerView.setPadding(0, offset, 0, 0);
    }
}
