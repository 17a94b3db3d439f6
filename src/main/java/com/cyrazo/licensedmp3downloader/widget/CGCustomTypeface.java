/*
 * Loads fonts from the app's assets. Each loaded Typeface is kept in a static map keyed by its
 * asset path, so repeated requests for one font share a single object for the life of the process.
 */
package com.cyrazo.licensedmp3downloader.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class CGCustomTypeface {
    private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String typefaceName) {
        Typeface typeface;

        // Names are turned into asset paths: "roboto" becomes "fonts/roboto.ttf". Because contains
        // is used, the prefix or suffix is added only when it appears nowhere in the name.
        if (!typefaceName.contains("fonts/")) {
            typefaceName = "fonts/" + typefaceName;
        }
        if (!typefaceName.contains(".ttf")) {
            typefaceName = typefaceName + ".ttf";
        }

        // cache typefaces, since creating them from assets is expensive
        if (typefaces.containsKey(typefaceName)) {
            typeface = typefaces.get(typefaceName);
        } else {
            // A missing asset makes createFromAsset throw, so nothing is cached for that name. The
            // widget callers catch this.
            typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            typefaces.put(typefaceName, typeface);
        }

        return typeface;
    }
}
