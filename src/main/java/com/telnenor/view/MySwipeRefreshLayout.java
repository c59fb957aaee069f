package com.telnenor.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull starts only when the given scrolling view is at its top, also
 * when that view is not its direct child.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollingView;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollingView != null) {
            return scrollingView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
