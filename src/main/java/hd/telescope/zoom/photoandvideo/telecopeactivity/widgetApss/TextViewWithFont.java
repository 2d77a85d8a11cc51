/*
 * TextView that reads a font file name from its XML attributes and applies the matching typeface
 * from TypefaceCache. The constructor takes index 0 of ResourceIds.attributeIds and then calls
 * applyFont. A missing or unloadable name gives a null typeface, which setTypeface treats as the
 * default.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.widgetApss;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import hd.telescope.zoom.photoandvideo.ResourceIds;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;

public class TextViewWithFont extends AppCompatTextView {

    public static String encodedValue = LoadingDialog.encodedKey;

    /**
     * Null when the attribute is absent; TypefaceCache then returns null.
     */
    String fontName;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray textViewAttributes = null;
        try {
            textViewAttributes = getContext().obtainStyledAttributes(attrs, ResourceIds.attributeIds);
            fontName = textViewAttributes.getString(0);
            applyFont();
        } finally {
            if (textViewAttributes != null) {
                // Recycling in finally returns the TypedArray even when font loading throws.
                textViewAttributes.recycle();
            }
        }
    }

    private void applyFont() {
        Typeface typeface = TypefaceCache.getTypeface(getContext(), fontName);
        setTypeface(typeface);
    }
}
