/*
 * Grid layout manager whose constructor always passes false for reverse layout, so items run from
 * the start.
 */
package ru.ag.a24htv;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount, int orientation) {
        super(context, spanCount, orientation, false);
    }
}
