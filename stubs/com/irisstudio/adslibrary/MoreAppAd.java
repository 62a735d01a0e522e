package com.irisstudio.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's more-apps view, which no registry serves. It would list the maker's
 * other apps under its header, in the typeface and colour set for them. There is no server to ask
 * here, so what a request loads is an empty list and the view shows its header alone.
 */
public class MoreAppAd extends LinearLayout {
    public static TextView otherapps;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        otherapps = new TextView(context);
        otherapps.setText("More apps");
        otherapps.setPadding(8, 8, 8, 8);
        addView(otherapps, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static void settypeface(Typeface typeface, int style) {
    }

    public static void settextcolor(int color) {
    }

    public void requestandload(String packageName) {
        Ads_init.moreAppsLoaded = true;
        load();
    }

    public void load() {
    }
}
