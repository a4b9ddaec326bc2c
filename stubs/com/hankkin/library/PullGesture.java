// Stand-in for the RefreshSwipeMenu list views (com.hankkin.library), which no registry serves:
// the pull-to-refresh / pull-to-load-more gesture shared by both list views.
package com.hankkin.library;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Watches the touches a list view dispatches. A finger that goes down while the list shows its
 * top and comes up more than three touch slops lower asks for a refresh; one that goes down while
 * the last item is fully shown and comes up that much higher asks for more. Modes: 0 refresh only,
 * 1 load more only, 2 neither, 3 both. After a request fires, none fires until complete().
 */
final class PullGesture {

    static final int MODE_REFRESH = 0;
    static final int MODE_LOAD_MORE = 1;
    static final int MODE_NONE = 2;
    static final int MODE_BOTH = 3;

    /** What the owning view does when a pull fires; returns false when nobody listens. */
    interface Actions {
        boolean refresh();

        boolean loadMore();
    }

    private final AbsListView list;
    private final Actions actions;
    private final int threshold;
    private int mode = MODE_BOTH;
    private boolean pending;
    private boolean tracking;
    private boolean startedAtTop;
    private boolean startedAtEnd;
    private float downY;

    PullGesture(AbsListView list, Actions actions) {
        this.list = list;
        this.actions = actions;
        this.threshold = ViewConfiguration.get(list.getContext()).getScaledTouchSlop() * 3;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void complete() {
        pending = false;
    }

    void onTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                downY = ev.getY();
                startedAtTop = atTop();
                startedAtEnd = atEnd();
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    finish(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
    }

    private void finish(float dy) {
        if (pending) {
            return;
        }
        if (dy > threshold && startedAtTop && (mode == MODE_REFRESH || mode == MODE_BOTH)) {
            pending = actions.refresh();
        } else if (-dy > threshold && startedAtEnd && (mode == MODE_LOAD_MORE || mode == MODE_BOTH)) {
            pending = actions.loadMore();
        }
    }

    private boolean atTop() {
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private boolean atEnd() {
        int children = list.getChildCount();
        if (children == 0) {
            return true;
        }
        View last = list.getChildAt(children - 1);
        return list.getLastVisiblePosition() >= list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
