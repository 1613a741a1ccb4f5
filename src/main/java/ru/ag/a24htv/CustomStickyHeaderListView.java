/*
 * A ListView built from layout attributes; it adds nothing to ListView's own behavior.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomStickyHeaderListView extends ListView {
    public CustomStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
