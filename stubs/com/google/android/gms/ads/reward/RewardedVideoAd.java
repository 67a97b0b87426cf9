// Stand-in for Google Mobile Ads (play-services-ads): the type of a field that nothing uses.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
