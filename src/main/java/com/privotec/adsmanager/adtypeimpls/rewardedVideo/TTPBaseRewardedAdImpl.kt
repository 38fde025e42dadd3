/*
 * Loading walks the ad unit keys in one coroutine. loadRewardedAd wraps each SDK load in
 * suspendCoroutine, so loadAd reads like a loop over keys while the SDK answers by callback. The
 * subclass supplies the keys, the last-unit rule, and how each request, fill, failure and revenue
 * is reported. show wires the SDK's full-screen events to a ShowingCallback and the reward to a
 * TTPEarnedRewardListener. Once its ad has started showing, an instance no longer counts as
 * loaded, so each instance serves one show.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.privotec.adsmanager.TTPAdsManagerImpl
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// One rewarded ad: loads from the keys that the subclass gives and shows the ad it holds.
abstract class TTPBaseRewardedAdImpl(serviceMap: TTPServiceManager.ServiceMap, protected val rewardedAdsListener: TTPRewardedAdsListener) : TTPAd {
    /**
     * Used both to load and to show, unlike the interstitial, which shows on the activity it is
     * given.
     */
    private val mActivity = serviceMap.getService(TTPAppInfo::class.java).activity
    private var mRewardedAd: RewardedAd? = null
    /**
     * Set at the start of a show and never reset.
     */
    private var mShown = false

    // The key of the next try; null once no key is left.
    protected abstract val nextAdUnitKey: String?
    protected abstract val currentAdUnitKey: String
    protected abstract val tag: String
    /**
     * Fixed for every report the subclasses make.
     */
    protected val location = "default"

    protected abstract fun sendAdRequest(key: String)
    protected abstract fun reportAdLoaded(key: String, networkName: String)
    protected abstract fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean)
    protected abstract fun reportOnILRD(ilrdData: TTPILRDData, key: String)

    // One unit has no fallback.
    protected open fun isLastAdUnit(): Boolean {
        return true
    }

    override val adNetwork: String?
        get() = TTPAdsManagerImpl.getAdNetwork(getAdapterResponseInfo())

    override val isLoaded: Boolean
        get() = mRewardedAd != null && !mShown

    override fun getAdapterResponseInfo(): String? {
        return mRewardedAd?.responseInfo?.mediationAdapterClassName
    }

    // Tries the keys until one fills; false when the last one failed or no key is left.
    open suspend fun loadAd(): Boolean {
        while (true) {
            // The key is read anew on each pass; the loop ends on a fill, a null key, or a failure
            // that isLastAdUnit calls the last. With the default of true, a failure on the first
            // key returns false at once.
            val key = nextAdUnitKey ?: return false
            sendAdRequest(key)
            val error = loadRewardedAd(key)
            if (error == null) {
                // After a fill the ad is stored, so this relies on it reporting an adapter class
                // name.
                reportAdLoaded(key, adNetwork!!)
                return true
            }
            val isLast = isLastAdUnit()
            reportAdFailedToLoad(key, error, isLast)
            if (isLast) return false
        }
    }

    // The error message, or null when the ad filled.
    private suspend fun loadRewardedAd(key: String): String? = suspendCoroutine { continuation ->
        Log.d(tag, "loadRewardedAd: key=$key")
        // The request carries no CPM keyword, unlike the interstitial's.
        RewardedAd.load(mActivity, key, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // A failure leaves mRewardedAd as it was.
                mRewardedAd = ad
                continuation.resume(null)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                continuation.resume(loadAdError.message)
            }
        })
    }

    fun show(listener: TTPEarnedRewardListener, callback: ShowingCallback) {
        // Without an ad, nothing is shown and the callback is never called.
        val rewardedAd = mRewardedAd ?: return
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                // Set when the show starts, so isLoaded is false while the ad is on screen.
                mShown = true
                callback.onShow(adNetwork!!)
            }

            override fun onAdDismissedFullScreenContent() {
                callback.onDismiss()
            }

            // Handled as a dismiss, so the manager caches again.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(tag, "onAdFailedToShowFullScreenContent: ${adError.message}")
                callback.onDismiss()
            }
        }
        // The key is read when the paid event arrives.
        rewardedAd.onPaidEventListener = OnPaidEventListener { reportOnILRD(TTPAdsManagerImpl.createILRDData(it), currentAdUnitKey) }
        rewardedAd.show(mActivity) { listener.onEarnedReward(it.type, it.amount) }
    }
}
