// Stand-in for RefreshSwipeMenuListView (com.hankkin.library), which no registry serves: a plain
// android.widget.ListView that calls onRefresh when pulled down at its top and onLoadMore when
// pulled up at its end (no swipe menu).
package com.hankkin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshSwipeMenuListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private final PullGesture pull = new PullGesture(this);

    public RefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 0 refresh only, 1 load more only, 2 neither, 3 both. */
    public void setListViewMode(int mode) {
        pull.mode = mode;
    }

    /** Ends the pending refresh or load more, so the next pull can fire. */
    public void complete() {
        pull.pending = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pulled = listener == null ? 0 : pull.onTouch(ev);
        if (pulled > 0) {
            listener.onRefresh();
        } else if (pulled < 0) {
            listener.onLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
