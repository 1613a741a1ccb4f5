/*
 * A View built from layout attributes; it adds nothing to View's own behavior.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BlurringView extends View {
    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
