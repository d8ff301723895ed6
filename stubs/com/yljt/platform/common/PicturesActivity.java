/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) PicturesActivity: pages through the pictures "pictures" (paths or urls) from "position", each zoomable. */
package com.yljt.platform.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.yljt.platform.widget.zoomimageview.PinchImageView;

import java.util.List;

public class PicturesActivity extends BaseTitleActivity {

    @Override
    public void addViewIntoContent() {
        initHeaderView();
        enableBack();
        final List<String> pictures = (List<String>) getIntent().getSerializableExtra("pictures");
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PinchImageView imageView = new PinchImageView(PicturesActivity.this, null);
                container.addView(imageView);
                Glide.with(PicturesActivity.this).load(pictures.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle((position + 1) + "/" + pictures.size());
            }
        });
        flContent.addView(pager);
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        setTitle((position + 1) + "/" + pictures.size());
    }
}
