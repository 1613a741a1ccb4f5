/*
 * Stand-in for com.github.pinball83.maskededittext.MaskedEditText, a library that no registry
 * here serves. Written for this project from its callers: an EditText whose text shows the typed
 * digits placed into the mask of its layout attribute (each '#' takes one digit, other mask
 * characters stand between them), and getUnmaskedText() gives the digits alone.
 */
package com.github.pinball83.maskededittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.ag.a24htv.R;

public class MaskedEditText extends EditText {
    private final String mask;
    private boolean formatting = false;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        String value = array.getString(R.styleable.MaskedEditText_mask);
        array.recycle();
        mask = value == null ? "" : value;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String masked = applyMask(s.toString().replaceAll("\\D", ""));
                if (!masked.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                }
            }
        });
    }

    private String applyMask(String digits) {
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            text.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
        }
        return text.toString();
    }

    public String getUnmaskedText() {
        return getText().toString().replaceAll("\\D", "");
    }
}
