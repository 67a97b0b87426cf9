/*
 * Holds ad state in a lazily created singleton; only the connect interstitial is used here.
 * loadConnection builds it once and requests an ad when none is loading, and
 * showConnectionInterstitial shows it only once it has loaded. The enum names the ad slots, and
 * blockActionEndCallback is a completion hook.
 */
package com.cylerix.smartvpns.utils.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.utils.firebase.AdBlockModel;
import com.cylerix.tool.core.Preferences;
import com.valtavo.api.models.responses.AdDataResponse;

import java.util.List;

public class AdUtils{
    private static AdUtils mInstance = null;
    public InterstitialAd mConnectAdMobInterstitial;
    public InterstitialAd mDisconnectAdMobInterstitial;
    private RewardedVideoAd mRewardedVideoAd;

    List<AdBlockModel> mBlocks = null;

    private FrameLayout mDisconnectAdFrameLayout = null;
    private boolean needToShowConnectAdmob = false;
    private boolean needToShowDisconnectAdmob = false;

    private Activity mContext = null;
    private Preferences mPreferences = null;
    private blockActionEndCallback mBlockActionCallback = null;
    private Handler mAdMobRequestHandler = null;
    private Runnable mRunnable = null;
    public AdView adDisconnectBanerView = null;

    public enum AdBlockPosition{
        START_BLOCK,
        CONNECT_BLOCK,
        DISCONNECT_BLOCK
    }

    private AdDataResponse adDataResponse = null;


    private AdUtils(){}

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static AdUtils getInstance(){
        if(mInstance == null){
            mInstance = new AdUtils();
        }
        return mInstance;
    }

    public void loadConnection(final Context context){

        // The interstitial is built once, with the context from the first call and the ad unit ID
        // from resources.
        if(mConnectAdMobInterstitial == null) {
            mConnectAdMobInterstitial = new InterstitialAd(context);
            mConnectAdMobInterstitial.setAdUnitId(context.getResources().getString(R.string.connect_interstitial_banner));
        }

        // A new request is skipped while one is in flight; each request installs a fresh listener
        // whose overrides only defer to ToastAdListener.
        if(!mConnectAdMobInterstitial.isLoading()) {
            mConnectAdMobInterstitial.loadAd(new AdRequest.Builder().build());
            mConnectAdMobInterstitial.setAdListener(new ToastAdListener(context) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    public void showConnectionInterstitial() {
        // If no ad has loaded yet, nothing is shown and no load is started.
        if(mConnectAdMobInterstitial != null && mConnectAdMobInterstitial.isLoaded()) {
            mConnectAdMobInterstitial.show();
        }
    }

    public interface blockActionEndCallback{
        void done();
    }
}
