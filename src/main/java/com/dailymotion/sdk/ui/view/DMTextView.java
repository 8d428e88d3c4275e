/*
 * Applies a font to a TextView while it is being constructed. It reads an integer variant from the
 * fontVariant styled attribute and asks TypefaceProvider for the matching Typeface. Each
 * constructor forwards its arguments to the shared initializer after the superclass has set the
 * view up, so a Typeface found here replaces the one the superclass applied.
 */
package com.dailymotion.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dailymotion.sdk.player.R;
import com.dailymotion.sdk.util.TypefaceProvider;

/**
 * Simple TextView than can use custom font at runtime. <br/>
 * Its a wrapper on the TypefaceProvider.
 */
public class DMTextView extends TextView {

    public DMTextView(Context context) {
        super(context);

        onInitTypeface(context, null, 0);
    }
    
    public DMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        onInitTypeface(context, attrs, 0);
    }

    public DMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        onInitTypeface(context, attrs, defStyle);
    }

    private void onInitTypeface(Context context, AttributeSet set, int defStyle) {

        // In edit mode, such as the layout preview, no attributes are read and the default
        // typeface stays.
        if (!isInEditMode()) {
            int typefaceId = 0;
            if (set != null) {
                TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.DMTextView, defStyle, 0);
                // Variant 0 is used when the attribute is absent or no attribute set was passed,
                // so views created in code still ask the provider for variant 0.
                typefaceId = typedArray.getInt(R.styleable.DMTextView_fontVariant, 0);
                typedArray.recycle();
            }
            Typeface typeface = TypefaceProvider.obtainTypeface(typefaceId);
            // A null result leaves the superclass typeface in place. That happens when the variant
            // is not cached and no builder produces it.
            if (typeface != null) {
                setTypeface(typeface);
            }
        }

    }
    
}
