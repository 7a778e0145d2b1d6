/*
 * Shows three full-size rule images in a swipeable ViewPager, with a back button that closes the
 * overlay through HomeActivity. initViews builds one ImageView per drawable in pageImages and then
 * hands these views to PageAdapter. The adapter adds and removes those same stored views as the
 * pager asks, and uses each view itself as the page key.
 */
package com.dalvozo.worm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvozo.worm.R;
import com.dalvozo.worm.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class RuleView extends LinearLayout {
    private ImageView backButton;
    private Context context;
    private PageAdapter pageAdapter;
    private LinearLayout.LayoutParams pageParams;
    /**
     * Holds one view per entry of pageImages; each is created once and reused for the pager's
     * whole lifetime.
     */
    private List<ImageView> pageViews = new ArrayList<>();
    private int[] pageImages = {R.drawable.rule_page_1, R.drawable.rule_page_2, R.drawable.rule_page_3};
    private ViewPager viewPager;

    public RuleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.xm, this);
        this.viewPager = findViewById(R.id.rule_pager);
        this.backButton = findViewById(R.id.rule_back);
        // -1 is MATCH_PARENT for both width and height, so each image fills its page.
        this.pageParams = new LinearLayout.LayoutParams(-1, -1);
        // Pages must be built before setAdapter, because getCount reads the size of pageViews as
        // soon as the pager has an adapter.
        addPageViews();
        this.pageAdapter = new PageAdapter();
        this.viewPager.setAdapter(this.pageAdapter);
        this.backButton.setOnClickListener(new BackClickListener());
    }

    private void addPageViews() {
        for (int imageRes : this.pageImages) {
            ImageView imageView = new ImageView(this.context);
            imageView.setLayoutParams(this.pageParams);
            imageView.setImageResource(imageRes);
            this.pageViews.add(imageView);
        }
    }

    /**
     * Requires this view's Context to be a HomeActivity; any other context makes the cast throw
     * ClassCastException.
     */
    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            ((HomeActivity) RuleView.this.context).hideOverlay();
        }
    }

    private class PageAdapter extends PagerAdapter {
        private PageAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view without discarding it, so instantiateItem can add the same
            // instance back when the page returns.
            container.removeView((View) RuleView.this.pageViews.get(position));
        }

        @Override
        public int getCount() {
            return RuleView.this.pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returning the view itself as the key is what lets isViewFromObject match pages by
            // identity.
            container.addView((View) RuleView.this.pageViews.get(position));
            return RuleView.this.pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
