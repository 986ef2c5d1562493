/*
 * A handler on the main looper moves a ViewPager2 to its next page on a fixed interval. Each tick
 * schedules the next one, so once started the loop keeps running until a pause or stop removes the
 * pending tick. A resume clears any pending tick before it schedules a new one, so repeated
 * resumes never stack ticks. The constructor schedules the first tick, so scrolling starts without
 * a resume message.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns the hero carousel's pages on a timer. Messages to {@link #handler}: 1 resumes, 3 pauses,
 * 2 stops for good; 0 is the timer tick.
 */
public final class PagerAutoScroller {
    public static final int MSG_TICK = 0;
    public static final int MSG_RESUME = 1;
    public static final int MSG_STOP = 2;
    public static final int MSG_PAUSE = 3;

    public Handler handler;

    public PagerAutoScroller(final ViewPager2 pager, final RecyclerView.Adapter<?> adapter, final int intervalMs) {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK:
                        int count = adapter.getItemCount();
                        if (count > 1) {
                            // Wraps to the first page: with 3 pages, from page 2 the next is (2 +
                            // 1) % 3 = 0. The count is read on each tick, so a changed list is
                            // followed; with 0 or 1 pages nothing moves but the timer keeps
                            // ticking.
                            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                        }
                        sendEmptyMessageDelayed(MSG_TICK, intervalMs);
                        break;
                    case MSG_RESUME:
                        // Dropping the pending tick first leaves exactly one tick queued, however
                        // many resumes arrive.
                        removeMessages(MSG_TICK);
                        sendEmptyMessageDelayed(MSG_TICK, intervalMs);
                        break;
                    case MSG_PAUSE:
                        removeMessages(MSG_TICK);
                        break;
                    case MSG_STOP:
                        // A null token removes every queued message and callback of this handler,
                        // pending ticks included.
                        removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
            }
        };
        handler.sendEmptyMessageDelayed(MSG_TICK, intervalMs);
    }
}
