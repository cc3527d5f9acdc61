// Stand-in for the ads SDK's entry point, which no registry serves; it reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The real MobileAds has no public appId field; here initialize only stores its argument.
     */
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
