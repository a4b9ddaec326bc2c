// Stand-in for RefreshSwipeMenuExpandableListView (com.hankkin.library), which no registry serves: a plain
// android.widget.ExpandableListView with pull-to-refresh and pull-to-load-more (no swipe menu, no header art).
package com.hankkin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * A ExpandableListView that calls OnRefreshListener.onRefresh when pulled down at its top and onLoadMore
 * when pulled up at its end. setListViewMode: 0 refresh only, 1 load more only, 2 neither,
 * 3 both (the default). After a call, no further call fires until complete().
 */
public class RefreshSwipeMenuExpandableListView extends ExpandableListView {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener listener;
    private PullGesture pull;

    public RefreshSwipeMenuExpandableListView(Context context) {
        super(context);
        init();
    }

    public RefreshSwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pull = new PullGesture(this, new PullGesture.Actions() {
            @Override
            public boolean refresh() {
                if (listener == null) {
                    return false;
                }
                listener.onRefresh();
                return true;
            }

            @Override
            public boolean loadMore() {
                if (listener == null) {
                    return false;
                }
                listener.onLoadMore();
                return true;
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 0 refresh only, 1 load more only, 2 neither, 3 both. */
    public void setListViewMode(int mode) {
        pull.setMode(mode);
    }

    /** Ends the pending refresh or load-more, so the next pull can fire again. */
    public void complete() {
        pull.complete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pull != null) {
            pull.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
