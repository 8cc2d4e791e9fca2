/*
 * Holds the ad identifiers for one app: an app id plus one unit id for each ad format (start,
 * banner, interstitial, reward, full-screen video).
 */
package com.sydevex.ads;

public class AdParamStruct {
    public String appId = "";
    public String runingStartAdId = "";
    public String bannerAdId = "";
    public String interstitialAdId = "";
    public String rewardAdId = "";
    public String fullScreenViewAdId = "";

    /**
     * Arguments map by position onto the public fields, so a null argument replaces the
     * empty-string default with null.
     */
    public AdParamStruct(String appId,
                         String runingStartAdId,
                         String bannerAdId,
                         String interstitialAdId,
                         String rewardAdId,
                         String fullScreenViewAdId) {
        this.appId = appId;
        this.runingStartAdId = runingStartAdId;
        this.bannerAdId = bannerAdId;
        this.interstitialAdId = interstitialAdId;
        this.rewardAdId = rewardAdId;
        this.fullScreenViewAdId = fullScreenViewAdId;
    }
}
