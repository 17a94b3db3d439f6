/*
 * TextView that, when inflated from XML, looks for an attribute named typeface and applies the
 * matching font from CGCustomTypeface. Only the first such attribute counts. A font that fails to
 * load is logged, and the default typeface stays.
 */
package com.cyrazo.licensedmp3downloader.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CGTextView extends TextView {
    public CGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attributeName = attrs.getAttributeName(i);
            if (attributeName.equals("typeface")) {
                String attributeValue = attrs.getAttributeValue(i);

                // The font is skipped in the layout editor, so previews show the default typeface
                // rather than failing.
                if (!isInEditMode()) {
                    try {
                        Typeface typeface = CGCustomTypeface.getTypeface(context, attributeValue);
                        setTypeface(typeface);
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
