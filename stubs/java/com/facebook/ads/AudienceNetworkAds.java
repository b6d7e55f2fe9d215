// Stand-in for the Facebook Audience Network SDK's initializer (an ad service, not rebuilt here):
// there is nothing to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * The SDK's initialize sets up Audience Network; this one returns at once.
     */
    public static void initialize(Context context) {
    }
}
