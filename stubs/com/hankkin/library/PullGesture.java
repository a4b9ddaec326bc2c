// Stand-in for the RefreshSwipeMenu list views (com.hankkin.library), which no registry serves:
// the pull gesture both list views share.
package com.hankkin.library;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * A finger that goes down while the list shows its top and comes up more than three touch slops
 * lower asks for a refresh; one that goes down at the end of the list and comes up that much
 * higher asks for more. Modes: 0 refresh only, 1 load more only, 2 neither, 3 both. After a
 * request none fires until complete().
 */
class PullGesture {

    int mode = 3;
    boolean pending;
    private final AbsListView list;
    private final int threshold;
    private float downY;
    private boolean atTop, atEnd;

    PullGesture(AbsListView list) {
        this.list = list;
        threshold = ViewConfiguration.get(list.getContext()).getScaledTouchSlop() * 3;
    }

    /** 1 when the touch ends a pull for refresh, -1 for load more, else 0. */
    int onTouch(MotionEvent ev) {
        int count = list.getChildCount();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            atTop = count == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
            atEnd = count == 0 || (list.getLastVisiblePosition() >= list.getCount() - 1 && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !pending) {
            float dy = ev.getY() - downY;
            if (dy > threshold && atTop && (mode == 0 || mode == 3)) {
                pending = true;
                return 1;
            }
            if (-dy > threshold && atEnd && (mode == 1 || mode == 3)) {
                pending = true;
                return -1;
            }
        }
        return 0;
    }
}
