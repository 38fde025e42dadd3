// A plain stand-in for the Google Mobile Ads SDK (an ad service that no registry here serves): only
// the members this library calls, and what its rewarded and interstitial ads share. No network.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest private constructor(val keywords: Set<String>) {
    class Builder {
        private val mKeywords = LinkedHashSet<String>()

        fun addKeyword(keyword: String) = apply { mKeywords.add(keyword) }

        fun build() = AdRequest(mKeywords.toSet())
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdValue(val precisionType: Int, val valueMicros: Long, val currencyCode: String)

class ResponseInfo(val mediationAdapterClassName: String?)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdClicked() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenAd {
    /**
     * Always the AdMob adapter here; the real SDK names whichever adapter served the ad.
     */
    val responseInfo = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var mShown = false

    protected fun play(reward: () -> Unit) = post {
        val callback = fullScreenContentCallback
        if (mShown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(0, "The ad was already shown"))
        } else {
            mShown = true
            callback?.onAdShowedFullScreenContent()
            // Always 2000 micros USD; the real SDK reports each impression's value.
            onPaidEventListener?.onPaidEvent(AdValue(0, 2000, "USD"))
            reward()
            post { callback?.onAdDismissedFullScreenContent() }
        }
    }

    companion object {
        private val AD_UNIT_ID = Regex("ca-app-pub-\\d+/\\d+")

        fun <T> load(adUnitId: String, callback: AdLoadCallback<T>, ad: () -> T) = post {
            // Fill follows the ID's pattern alone, with no request, unlike the real SDK.
            if (AD_UNIT_ID.matches(adUnitId)) {
                callback.onAdLoaded(ad())
            } else {
                callback.onAdFailedToLoad(LoadAdError(1, "Invalid ad unit ID"))
            }
        }

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
