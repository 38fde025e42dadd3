/*
 * Tries a list of ad unit keys in order, using up the list one key per read of nextAdUnitKey until
 * a key loads or the list runs out. It times each attempt and the whole sequence for logging. It
 * reports results to the listener together with the key involved.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

class TTPWaterfallRewardedAdImpl(serviceMap: TTPServiceManager.ServiceMap, private val waterfall: MutableList<String>, rewardedAdsListener: TTPRewardedAdsListener) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {
    private var initialLoadStartTime : Long = 0
    private var loadStartTime : Long = 0

    private var currentKey: String = ""
    private var isFirstLoad : Boolean = true

    override suspend fun loadAd(): Boolean {
        // Only the first call on this instance sets the start of the whole sequence, so total
        // times cover every retry this instance makes.
        if(isFirstLoad) {
            initialLoadStartTime = System.currentTimeMillis()
            isFirstLoad = false
        }
        loadStartTime  = System.currentTimeMillis()
        Log.d(tag, "loadAd start of the rewardedAdWaterfall count = ${waterfall.size}")
        return super.loadAd()
    }

    /**
     * Each read removes and returns the first key, so reading this property moves the waterfall
     * forward, and it returns null once the list is empty. For keys a and b, the first read gives
     * a, the second gives b and the third gives null.
     */
    override val nextAdUnitKey : String? get() {
        if (waterfall.isEmpty()) return null
        currentKey = waterfall.removeAt(0)
        return currentKey
    }

    override val currentAdUnitKey: String
        get() = currentKey

    /**
     * True as soon as nextAdUnitKey has taken the last key.
     */
    override fun isLastAdUnit(): Boolean {
        if (waterfall.isEmpty()) {
            Log.d(tag, "onAdFailedToLoad total loading time = ${getLoadingTimeInSeconds(initialLoadStartTime)} seconds")
            return true
        }
        return false
    }

    override fun sendAdRequest(key: String) {
        rewardedAdsListener.sendAdRequest(key)
    }

    override fun reportAdLoaded(key: String, networkName: String) {
        val loadTime = getLoadingTimeInSeconds(loadStartTime)
        val totalLoadTime = getLoadingTimeInSeconds(initialLoadStartTime)
        Log.d(tag, "onAdLoaded from key = $key and loading time of $loadTime seconds")
        Log.d(tag, "onAdLoaded adNetwork = $networkName, total loading time = $totalLoadTime seconds")
        rewardedAdsListener.onLoaded(this, null, location, key)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        val loadTime = getLoadingTimeInSeconds(loadStartTime)
        Log.d(tag, "onAdFailedToLoad from key = $key and loading time of $loadTime seconds")
        Log.d(tag, "onAdFailedToLoad rewardedAdsWaterfall count = ${waterfall.size}")
        rewardedAdsListener.onFailedToLoad(this, error, location, key, isLast)
    }

    override fun reportOnILRD(ilrdData: TTPILRDData, key: String) {
        rewardedAdsListener.onILRDDataReceived(this, ilrdData, key)
    }

    /**
     * Gives elapsed time in seconds with fractions; a start 2500 ms ago gives 2.5.
     */
    private fun getLoadingTimeInSeconds(startTime : Long): Double {
        return (System.currentTimeMillis() - startTime) / 1000.0
    }

    override val tag: String
        get() = "TTPWaterfallRewardedAdImpl"
}
