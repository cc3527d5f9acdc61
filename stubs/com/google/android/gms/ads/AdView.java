// Stand-in for the ads SDK's banner view, which no registry serves; it fetches and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    /**
     * This public field is not part of the real AdView; loadAd stores its argument here so tests
     * can read it.
     */
    public AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadedRequest = request;
    }
}
