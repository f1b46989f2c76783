/* Stand-in for the AdMob SDK's AdView, which no registry serves. No ad service is rebuilt: this is a plain
 * grey banner-sized View in the ad's place; it loads nothing. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    /**
     * adUnitId is ignored here; the SDK's AdView uses it to request ads.
     */
    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        setBackgroundColor(Color.GRAY);
        setMinimumWidth(size.width);
        setMinimumHeight(size.height);
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
