/*
 * Feeds a ViewPager with ready-made image views. It adds each page's view when the pager asks for
 * it and removes it when the page leaves. The views themselves serve as the page keys.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

/**
 * Pages the given promo images, one a page.
 */
public class PromoPagerAdapter extends PagerAdapter {
    private final ArrayList<SelectableRoundedImageView> images;
    private int globalFilterPosition = -1;

    public PromoPagerAdapter(ArrayList<SelectableRoundedImageView> images, Context context) {
        this.images = images;
    }

    public void setGlobalFilterPosition(int globalFilterPosition) {
        this.globalFilterPosition = globalFilterPosition;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view that instantiateItem returns is the key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager keeps only nearby pages. destroyItem removes a view before the same position
        // is added again, so a view never has two parents at once.
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets it be added back when the user pages to it again.
        container.removeView((View) object);
    }
}
