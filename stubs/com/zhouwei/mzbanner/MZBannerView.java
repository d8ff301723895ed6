/* Stand-in for the MZBannerView library (com.zhouwei.mzbanner, not served by any registry): a paging banner
   around an androidx ViewPager; pages come from an MZHolderCreator, start() turns them on a timer, pause() stops. */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView extends FrameLayout {
    private static final int DELAY = 3000;
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean canLoop = true;
    private BannerPageClickListener clickListener;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            // The timer keeps turning pages while a finger is on the banner; the library's banner
            // pauses while touched and starts again on release.
            handler.postDelayed(this, DELAY);
        }
    };

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether paging runs on from the last page to the first (takes effect at the next setPages). */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        clickListener = listener;
    }

    public void setPages(List<?> data, MZHolderCreator creator) {
        Pages pages = new Pages(new ArrayList<>(data), creator, canLoop && data.size() > 1);
        // No page indicator is drawn under the pages, unlike the library's banner, which shows
        // indicator dots.
        pager.setAdapter(pages);
        // A looping banner starts in the middle of its long run, on page 0.
        pager.setCurrentItem(pages.loop ? data.size() * (Pages.LAPS / 2) : 0, false);
    }

    public void start() {
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY);
    }

    public void pause() {
        handler.removeCallbacks(turn);
    }

    private class Pages extends PagerAdapter {
        static final int LAPS = 1000;
        final List<?> data;
        final MZHolderCreator creator;
        final boolean loop;

        Pages(List<?> data, MZHolderCreator creator, boolean loop) {
            this.data = data;
            this.creator = creator;
            this.loop = loop;
        }

        @Override
        public int getCount() {
            return loop ? data.size() * LAPS : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % data.size();
            MZViewHolder holder = creator.createViewHolder();
            View view = holder.createView(container.getContext());
            holder.onBind(container.getContext(), index, data.get(index));
            view.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onPageClick(v, index);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
