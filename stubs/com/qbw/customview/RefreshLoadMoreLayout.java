// Stand-in for the pull-to-refresh layout library com.qbw.customview (not served by any registry).
package com.qbw.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child; a drag down that starts at the top calls CallBack.onRefresh while
 * refresh is allowed, and stopRefresh ends it.
 */
public class RefreshLoadMoreLayout extends FrameLayout {
    private final int touchSlop;
    private CallBack callBack;
    private boolean canRefresh = true;
    private boolean refreshing;
    private float downY;

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void init(Config config) {
        callBack = config.callBack;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * The app never loads more; nothing here does.
     */
    public void setCanLoadMore(boolean canLoadMore) {
    }

    public void stopRefresh() {
        refreshing = false;
    }

    /**
     * The child sees every touch first (it may allow or forbid the refresh on ACTION_DOWN); a
     * drag down from the top then starts the refresh.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canRefresh && !refreshing && callBack != null && !getChildAt(0).canScrollVertically(-1)
                        && event.getY() - downY > touchSlop) {
                    refreshing = true;
                    callBack.onRefresh();
                }
                break;
        }
        return handled;
    }

    public interface CallBack {
        void onRefresh();

        void onLoadMore();
    }

    public static class Config {
        private final CallBack callBack;

        public Config(CallBack callBack) {
            this.callBack = callBack;
        }

        public Config showLastRefreshTime(Class<?> cls) {
            return this;
        }

        public Config autoLoadMore() {
            return this;
        }
    }
}
