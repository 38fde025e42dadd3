/*
 * Wraps one SDK interstitial behind TTPInterstitialAd. loadAd asks the SDK with a request from the
 * ads manager and keeps the ad that fills. show attaches full-screen and paid-event callbacks and
 * then shows, turning each SDK event into a call on the listener. The listener is read when each
 * event arrives, so it must be set before events are due; with none set, events are dropped. A
 * failed load leaves an earlier ad in place, and nothing here clears the ad after a show.
 */
package com.privotec.adsmanager.adtypeimpls.interstitials

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.privotec.adsmanager.TTPAdsManagerImpl
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener

class TTPInterstitialAdImpl(serviceMap: TTPServiceManager.ServiceMap, private val mAdsManager: TTPAdsManagerImpl) : TTPInterstitialAd {
    /**
     * Read once at construction, so TTPAppInfo must already be in the map; loading uses this
     * activity, while showing uses the one passed to show.
     */
    private val mActivity = serviceMap.getService(TTPAppInfo::class.java).activity
    private var mListener: TTPInterstitialAdListener? = null
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Null until an ad has filled, since the adapter class name comes from the loaded ad.
     */
    override val adNetwork: String?
        get() = TTPAdsManagerImpl.getAdNetwork(getAdapterResponseInfo())

    override val isLoaded: Boolean
        get() = mInterstitialAd != null

    override fun getAdapterResponseInfo(): String? {
        return mInterstitialAd?.responseInfo?.mediationAdapterClassName
    }

    override fun setAdListener(listener: TTPInterstitialAdListener) {
        mListener = listener
    }

    override fun loadAd(key: String) {
        // The request is built at load time, so a CPM set later applies only to later loads.
        InterstitialAd.load(mActivity, key, mAdsManager.createAdRequest(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                mInterstitialAd = ad
                // A load carries no revenue, hence null.
                mListener?.onLoaded(this@TTPInterstitialAdImpl, null)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mListener?.onFailedToLoad(this@TTPInterstitialAdImpl, loadAdError.message)
            }
        })
    }

    override fun show(activity: Activity) {
        val interstitialAd = mInterstitialAd
        // A show before the load has answered reports a failure through the listener instead of
        // throwing.
        if (interstitialAd == null) {
            mListener?.onShowFailed("The interstitial ad is not loaded")
            return
        }
        // Inside the callback objects, this would mean the callback, so the wrapper is captured
        // here to be passed to the listener.
        val ad = this
        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                mListener?.onShown(ad)
            }

            override fun onAdClicked() {
                mListener?.onClick(ad)
            }

            override fun onAdDismissedFullScreenContent() {
                mListener?.onClosed(ad)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                mListener?.onShowFailed(adError.message)
            }
        }
        // Each paid event gives three listener calls in this order, all from one conversion of the
        // value.
        interstitialAd.onPaidEventListener = OnPaidEventListener { adValue ->
            val ilrdData = TTPAdsManagerImpl.createILRDData(adValue)
            mListener?.onILRDDataReceived(ad, ilrdData)
            mListener?.onAdRevenuePaid(ad, ilrdData)
            mListener?.onAdRevenueReceived(ilrdData.getRevenue())
        }
        interstitialAd.show(activity)
    }
}
