/*
 * Keeps up to two rewarded ads in memory: a current one ready to show and a next one loaded in the
 * background, and refills them on a retry schedule. startCaching must run first. After that,
 * cacheNextAd builds a single-key or waterfall ad depending on whether a waterfall was set, and
 * loads it on the main dispatcher. On failure it clears that slot and schedules a retry with a
 * growing delay. show hands the current ad to the caller and may start loading the next one as
 * soon as it appears; on dismiss it promotes the next ad or starts a fresh load. Getting
 * connectivity back cuts any pending retry short.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPConnectivityManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPEarnedRewardListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedVideoManager
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class TTPRewardedVideoManagerImpl(private val serviceMap: TTPServiceManager.ServiceMap, private val rewardedAdsListener: TTPRewardedAdsListener) : TTPRewardedVideoManager {
    private var rewardedAd: TTPBaseRewardedAdImpl? = null
    private var nextRewardedAd: TTPBaseRewardedAdImpl? = null
    /**
     * Stays false until startCaching, so reconnection events or timer runs before then load
     * nothing.
     */
    private var readyToCache = false
    private var key: String = ""
    /**
     * An empty list means the single-key ad built from key is used.
     */
    private var waterfall: List<String> = ArrayList()
    override fun setKey(key: String) {
        Log.d(TAG, "setKey: key=$key")
        this.key = key
    }

    override fun getKey(): String {
        return key
    }

    override fun setWaterfall(waterfall: List<String>) {
        this.waterfall = waterfall
    }

    override fun getLocationsWithTheSameKey(location: String): List<String> {
        return listOf(location)
    }

    override fun updateLocationsConfiguration(configuration: JSONObject?) {
        Log.d(TAG, "updateLocationsConfiguration: not implemented in Admob")
    }

    override fun getLocation(): String {
        return "default"
    }

    override fun startCaching() {
        Log.d(TAG, "startCaching: ")
        readyToCache = true
        cacheNextAd()
    }

    /**
     * Counts consecutive failed loads. A successful load resets it to zero, and its value drives
     * the backoff delay.
     */
    private var cachingRetryAttempt = 0
    private var cachingTimer: Timer? = null
    private fun cacheNextAd() {
        Log.d(TAG, "cacheNextAd: ")
        if (!readyToCache) {
            Log.d(TAG, "cacheNextAd: not ready to cache yet")
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // Fill the current slot first; if it is taken, prepare the next ad
            val baseRewardedAdImpl: TTPBaseRewardedAdImpl
            if (rewardedAd == null) {
                rewardedAd = if (waterfall.isEmpty()) {
                    TTPRewardedAdImpl(serviceMap, key, rewardedAdsListener)
                } else {
                    // A copy is passed because the waterfall ad removes keys from its list as it
                    // tries them. Without the copy, this manager's waterfall would be used up for
                    // later loads.
                    TTPWaterfallRewardedAdImpl(serviceMap, ArrayList<String>(waterfall), rewardedAdsListener)
                }
                baseRewardedAdImpl = rewardedAd!!
            } else {
                nextRewardedAd = if (waterfall.isEmpty()) {
                    TTPRewardedAdImpl(serviceMap, key, rewardedAdsListener)
                } else {
                    TTPWaterfallRewardedAdImpl(serviceMap, ArrayList<String>(waterfall), rewardedAdsListener)
                }
                baseRewardedAdImpl = nextRewardedAd!!
            }
            // Suspends until the load attempt ends; the result decides between resetting the retry
            // count and retrying.
            val loadSucceeded = baseRewardedAdImpl.loadAd()
            if (loadSucceeded) {
                Log.d(TAG, "startCaching: caching succeeded")
                cachingRetryAttempt = 0
            } else {
                Log.d(TAG, "startCaching: caching failed")
                // The identity check finds the slot this attempt filled, so a failure clears only
                // that slot and the other ad stays.
                if (nextRewardedAd === baseRewardedAdImpl) {
                    nextRewardedAd = null
                } else {
                    rewardedAd = null
                }
                cacheNextAdWithDelay()
            }
        }
    }

    // Exponential backoff, capped at 64 seconds
    private fun cacheNextAdWithDelay() {
        // Attempts 1 to 6 wait 2, 4, 8, 16, 32 and 64 seconds. From the seventh attempt on, the
        // exponent stays at 6, so every wait is 64 seconds.
        val seconds = 2.0.pow(min(6, ++cachingRetryAttempt).toDouble()).toLong()
        // Drops any pending retry so that at most one retry timer is waiting at a time.
        cancelCachingTimer()
        cachingTimer = Timer()
        cachingTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer's own thread. The readyToCache check happens there, while the
                // load itself is launched on the main dispatcher.
                cacheNextAd()
            }
        }, seconds * 1000)
    }

    private fun cancelCachingTimer() {
        if (cachingTimer != null) {
            cachingTimer!!.cancel()
            cachingTimer!!.purge()
            cachingTimer = null
        }
    }

    override fun isLoaded(location: String): Boolean {
        // The location argument is ignored; only the current slot counts, not the next one.
        return rewardedAd?.isLoaded ?: false
    }

    override fun getShownRewardedAd(): TTPAd? {
        return rewardedAd
    }

    override fun show(location: String, listener: TTPEarnedRewardListener): String {
        rewardedAd?.show(listener, object : ShowingCallback {
            override fun onShow(adNetwork: String) {
                // For listed networks, the next ad starts loading while this one is on screen; for
                // other networks, loading waits until the ad is dismissed.
                if (isNetworkAllowedForCacheOnShow(adNetwork)) {
                    cacheNextAd()
                }
            }

            override fun onDismiss() {
                handleDismissAd()
            }
        })
        // Returns an empty string when there is no current ad, in which case show also did
        // nothing.
        return rewardedAd?.adNetwork ?: ""
    }

    /**
     * Promotes the preloaded ad when there is one. A new load starts only if the current slot ends
     * up empty, so after a promotion the next slot stays empty until a later show or dismiss
     * starts caching.
     */
    private fun handleDismissAd() {
        rewardedAd = null
        if (nextRewardedAd != null) {
            rewardedAd = nextRewardedAd
            nextRewardedAd = null
        }
        if (rewardedAd == null) {
            cacheNextAd()
        }
    }

    private fun isNetworkAllowedForCacheOnShow(adNetwork: String): Boolean {
        return ALLOWED_CACHE_NETWORKS.contains(adNetwork)
    }

    /**
     * Must stay above the init block. Kotlin runs property initializers and init blocks in textual
     * order, so a declaration placed later would reset the value the init block reads from the
     * connectivity manager.
     */
    private var connected = false

    init {
        val ttpConnectivityManager: TTPConnectivityManager = serviceMap.getService(TTPConnectivityManager::class.java)
        connected = ttpConnectivityManager.isConnectedToTheInternet()
        ttpConnectivityManager.addListener { connected ->
            if (connected) {
                if (!this.connected) {
                    Log.d(TAG, "reachabilityChangedRV")
                    cancelCachingTimer()
                    cacheNextAd()
                }
            }
            // Updated after the check so that the comparison above sees the previous state.
            this.connected = connected
        }
    }

    companion object {
        private val TAG = TTPRewardedVideoManagerImpl::class.java.simpleName
        /**
         * Network names reported by a shown ad that allow caching to start while that ad is on
         * screen.
         */
        private val ALLOWED_CACHE_NETWORKS: List<String> = listOf("admob",
            "admob-applovin",
            "admob-mintegral",
            "admob-facebook",
            "admob-unityads",
            "admob-vungle")
    }
}
