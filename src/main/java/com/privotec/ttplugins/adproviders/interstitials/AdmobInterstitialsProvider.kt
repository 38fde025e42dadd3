/*
 * Wraps an interstitial ad object taken from the ads manager and relays its lifecycle callbacks to
 * the ad provider, the impression handler and an optional listener. The constructor pulls the
 * activity and ads manager from the service map. loadAd then creates a fresh ad, attaches one
 * callback object and starts the load, while show, loaded and getAdNetwork read whichever ad is
 * current. That ad lives in mInterstitialAd, which loadAd replaces and the close callback clears,
 * so loadAd must run before show has anything to display.
 */
package com.privotec.ttplugins.adproviders.interstitials

import android.app.Activity
import android.util.Log
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdEventsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsProvider
import org.json.JSONObject

open class AdmobInterstitialsProvider(
        serviceMap: TTPServiceManager.ServiceMap,
        adProvider: TTPAdProviderInternal
): TTPInterstitialsProvider {

    protected var mImpressionHandler: TTPImpressionHandler
    protected var mAdsManager: TTPAdsManager
    protected var mActivity: Activity
    protected var mAdType: TTPAdType
    /**
     * Null before the first load and after each close; every read uses safe calls, so methods
     * called in those states fall back to defaults instead of throwing.
     */
    protected var mInterstitialAd: TTPInterstitialAd? = null
    private val mAdProvider = adProvider

    protected var mInterstitialsListener: TTPAdEventsListener? = null

    init {
        mAdType = TTPAdType.INTERSTITIALS

        mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)
        // The unchecked casts throw if the service map returns null or another type, so
        // construction fails unless both services are registered.
        val appInfo = serviceMap.getService(TTPAppInfo::class.java) as TTPAppInfo
        mActivity = appInfo.activity
        mAdsManager = serviceMap.getService(TTPAdsManager::class.java) as TTPAdsManager
    }

    /**
     * Overridable source of the ad; returning null makes loadAd skip the listener and the load,
     * though the request event is still sent.
     */
    open fun createAd(): TTPInterstitialAd? {
        return mAdsManager.getInterstitialAd()
    }

    override fun loadAd(key: String) {
        // Each call drops the reference to any previous ad, so its callbacks no longer affect
        // which ad show or loaded use.
        mInterstitialAd = createAd()
        if (mInterstitialAd != null) {
            mInterstitialAd?.setAdListener(object : TTPInterstitialAdListener {
                override fun onShowFailed(errorMessage: String?) {
                    //InterstitialAd:Failed To Show FullScreen content
                    Log.d(TAG, "onAdFailedToShowFullScreenContent: $errorMessage")
                    mImpressionHandler.sendAdShowFailedEvent(mAdType, errorMessage)
                    mInterstitialsListener?.onAdFailedToShow(errorMessage)
                }

                override fun onShown(ad: TTPAd) {
                    Log.d(TAG, "onAdShowedFullScreenContent")
                    mInterstitialsListener?.onAdShown(ad.adNetwork)
                }

                override fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData) {
                    Log.d(TAG, "OnPaidEventListenerOnPaidEventListener::adValue=${ilrdData.getRevenue()}")
                    if (mAdType == TTPAdType.INTERSTITIALS) {
                        // Multiplying per-impression revenue by 1000 gives a CPM value, e.g.
                        // revenue 0.0025 sets a keyword of 2.5 for the next request.
                        mAdsManager.setCpmKeywordForRequest(ilrdData.getRevenue() * 1000)
                    }
                    mImpressionHandler.handleImpression(ad, ilrdData)
                }

                override fun onClosed(ad: TTPAd) {
                    Log.d(TAG, "onAdDismissedFullScreenContent")
                    // Clearing the ad makes loaded() return false and getAdNetwork fall back to
                    // the default name until the next loadAd.
                    mInterstitialAd = null
                    mInterstitialsListener?.onAdClosed(ad.adNetwork)
                }

                override fun onLoaded(ad: TTPAd, revenue: Double?) {
                    mAdProvider.sendAdLoadedInfo(mAdType, ad.getAdapterResponseInfo())
                    // The success path reports ready as true with the revenue; the failure path
                    // below reports false with null revenue and the error message.
                    mAdProvider.sendAdReadyEvent(true, getAdNetwork(), mAdType, ad, revenue)
                    mInterstitialsListener?.onAdLoaded(ad.adNetwork)
                }

                override fun onAdRevenueReceived(revenue: Double) {
                    Log.d(TAG, "onAdRevenueReceived:$revenue")
                    mInterstitialsListener?.onAdRevenueReceived(revenue)
                }

                override fun onFailedToLoad(ad: TTPAd, errorMessage: String) {
                    Log.d(TAG, "onAdFailedToLoad:$errorMessage")
                    mAdProvider.sendAdLoadedInfo(mAdType, ad.getAdapterResponseInfo())
                    mAdProvider.sendAdReadyEvent(
                            false,
                            getAdNetwork(),
                            mAdType,
                            ad,
                            null,
                            errorMessage
                    )
                    mInterstitialsListener?.onAdFailedToLoad(errorMessage, ad.adNetwork)
                }

                override fun onClick(ad: TTPAd) {
                    Log.d(TAG, "onAdClicked")
                    mInterstitialsListener?.onAdClicked(ad.adNetwork)
                }

                override fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData) {
                    mInterstitialsListener?.onILRD(mImpressionHandler.createILRDParametersForUnity(ilrdData, ad.adNetwork))
                }
            })
        }

        // Sent before the load starts so the request is recorded even when createAd returned null
        // and nothing is loaded.
        mAdProvider.sendAdRequestEvent(mAdType)
        mInterstitialAd?.loadAd(key)
    }

    override fun canShowWithoutInternetConnection(): Boolean {
        // Calling equals on a nullable string returns false for null, so with no ad this check
        // fails and the method returns true. Only these two network names make the result depend
        // on connectivity.
        if (mInterstitialAd?.adNetwork.equals("admob-adcolony", ignoreCase = false) ||
            mInterstitialAd?.adNetwork.equals("admob-ironsource", ignoreCase = false)) {
            if (!TTPUtils.isNetworkAvailable(mActivity)) {
                return false
            }
        }

        return true
    }

    override fun loaded() : Boolean {
        // Comparing with true treats a null isLoaded the same as not loaded.
        return (mInterstitialAd != null && mInterstitialAd?.isLoaded == true)
    }

    override fun show(location: String) {
        // The location is stored first so impression events raised by the show carry it; with no
        // ad, only the location changes.
        mImpressionHandler.setLocation(location)
        mInterstitialAd?.show(mActivity)
    }

    override fun setListener(interstitialsListener: TTPAdEventsListener?) {
        mInterstitialsListener = interstitialsListener
    }

    override fun getAdNetwork(): String {
        // Falls back to the manager's default name when there is no ad or the ad has no network
        // name.
        return if (mInterstitialAd != null && mInterstitialAd?.adNetwork != null) {
            mInterstitialAd?.adNetwork!!
        } else {
            mAdsManager.getDefaultNetworkName()
        }
    }

    override fun getAdShowEventParameters() : JSONObject {
        return mImpressionHandler.getAdShowEventParameters(mInterstitialAd)
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject {
        // The network name is null when no ad is held.
        return mImpressionHandler.createFirebaseCustomAdImpressionEvent(
            null, mInterstitialAd?.adNetwork)
    }

    companion object{
        private const val TAG = "AdmobInterstitialsProvider"
    }
}
