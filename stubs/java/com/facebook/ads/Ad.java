// Stand-in for the Facebook Audience Network SDK's Ad type (an ad service, not rebuilt here).
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares destroy and getPlacementId.
 */
public interface Ad {
}
