/*
 * Drives the rewarded manager and the interstitial provider against the stub SDK and compares the
 * lines HostApp records with exact expected lists. GOOD matches the stub's ad unit pattern and
 * fills; other keys fail with INVALID. The helpers idle the main looper because the stub answers
 * loads and shows by posting there. Retry tests sleep in real time, since retries come from a
 * timer thread, and connectivity tests change the shadowed network and broadcast the change.
 */
package com.privotec.adsmanager

import HostApp
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.privotec.adsmanager.adtypeimpls.rewardedVideo.TTPRewardedVideoManagerImpl
import com.privotec.ttplugins.adproviders.interstitials.AdmobInterstitialsProvider
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowLooper.runMainLooperOneTask

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    /**
     * Filled in call order; some tests clear it between phases.
     */
    private val calls = ArrayList<String>()
    private val host = HostApp { calls.add(it) }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val serviceMap = TTPServiceManager(activity, host).serviceMap
    /**
     * Built on first use, so a test only creates what it touches.
     */
    private val manager by lazy { TTPRewardedVideoManagerImpl(serviceMap, host) }
    private val provider by lazy { AdmobInterstitialsProvider(serviceMap, host).apply { setListener(host) } }
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!

    @Test
    fun rewardedOneKeyFills() {
        cache { setKey(GOOD) }
        // With a single key, the reports carry a null key.
        assertEquals(listOf("sendAdRequest(null)", "onLoaded(ad:admob, null, default, null)"), calls)
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedWaterfallFillsFromTheNextKey() {
        cache { setWaterfall(listOf(BAD, GOOD)) }
        // The first key's failure is not the last, so the next key is tried at once.
        assertEquals(listOf("sendAdRequest($BAD)", "onFailedToLoad(ad:null, $INVALID, default, $BAD, false)",
            "sendAdRequest($GOOD)", "onLoaded(ad:admob, null, default, $GOOD)"), calls)
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedWaterfallRetriesFromTheFirstKeyAfterTheBackoff() {
        cache { setWaterfall(listOf(BAD, "bad-2")) }
        val pass = listOf("sendAdRequest($BAD)", "onFailedToLoad(ad:null, $INVALID, default, $BAD, false)",
            "sendAdRequest(bad-2)", "onFailedToLoad(ad:null, $INVALID, default, bad-2, true)")
        // Both keys failing ends one pass, with isLast true on the second.
        assertEquals(pass, calls)
        idleAfter(1500)
        // Nothing comes after 1.5 s and a second full pass comes by 3 s, so the retry falls
        // between those times.
        assertEquals(pass, calls)
        idleAfter(1500)
        assertEquals(pass + pass, calls)
    }

    @Test
    fun rewardedBackOnlineCachesAtOnceAndCancelsThePendingRetry() {
        cache { setKey(BAD) }
        // Only the key changes; no caching starts until the network returns.
        manager.setKey(GOOD)
        val online = connectivity.activeNetworkInfo
        // Dropping the network first makes the restore a change, since TTPConnectivityManager only
        // notifies on a change.
        setNetwork(null)
        setNetwork(online)
        assertEquals("onLoaded(ad:admob, null, default, null)", calls.last())
        // The retry that was due after 2 s never comes.
        idleAfter(2500)
        // One request from the first caching and one from the reconnect.
        assertEquals(2, calls.count { it == "sendAdRequest(null)" })
    }

    @Test
    fun rewardedFailedLoadClearsItsOwnSlotNotTheNext() {
        manager.setKey(BAD)
        manager.startCaching()
        // Runs only the first posted task before GOOD caching starts, rather than idling until the
        // BAD caching is done.
        runMainLooperOneTask()
        cache { setKey(GOOD) }
        // Waits past the 2 s retry delay before checking.
        idleAfter(2500)
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedShowRewardsAndTheAdPreloadedDuringTheShowBecomesCurrent() {
        cache { setKey(GOOD) }
        val shownAd = manager.getShownRewardedAd()
        // The show returns the network name of the ad shown.
        assertEquals("admob", manager.show("level_end", host))
        idleMainLooper()
        assertTrue(calls.contains("onEarnedReward(coins, 10)"))
        // The second request is the preload made during the show.
        assertEquals(2, calls.count { it == "sendAdRequest(null)" })
        assertNotSame(shownAd, manager.getShownRewardedAd())
        assertTrue(manager.isLoaded("default"))
    }

    @Test
    fun rewardedPaidEventReachesTheListenerWithTheKey() {
        cache { setWaterfall(listOf(GOOD)) }
        manager.show("level_end", host)
        idleMainLooper()
        // The stub's 2000 micros arrive as 0.002, with the waterfall key attached.
        assertTrue(calls.contains("onILRDDataReceived(ad:admob, 0.002, USD, $GOOD)"))
    }

    @Test
    fun interstitialLoadsOrFails() {
        load(GOOD)
        // A fill gives the request, the adapter class name, ready true, and then the app listener
        // call.
        assertEquals(listOf(REQUEST, "sendAdLoadedInfo(INTERSTITIALS, com.google.ads.mediation.admob.AdMobAdapter)",
            "sendAdReadyEvent(true, admob, INTERSTITIALS, ad:admob, null, null)", "onAdLoaded(admob)"), calls)
        assertTrue(provider.loaded())
        calls.clear()
        load(BAD)
        // A failure sends a null adapter name, ready false with the error, and a null network.
        assertEquals(listOf(REQUEST, "sendAdLoadedInfo(INTERSTITIALS, null)",
            "sendAdReadyEvent(false, admob, INTERSTITIALS, ad:null, null, $INVALID)", "onAdFailedToLoad($INVALID, null)"), calls)
        assertFalse(provider.loaded())
    }

    @Test
    fun interstitialShowReportsTheRevenueThenCloses() {
        load(GOOD)
        calls.clear()
        provider.show("level_end")
        idleMainLooper()
        val impression = """{"ad_type":"INTERSTITIALS","network":"admob","location":"level_end","revenue":0.002,"currency":"USD","precision":0}"""
        assertEquals(listOf("onAdShown(admob)", "logEvent(ad_impression, $impression)", "onILRD($impression)",
            "onAdRevenueReceived(0.002)", "onAdClosed(admob)"), calls)
        val adsManager = serviceMap.getService(TTPAdsManager::class.java) as TTPAdsManagerImpl
        // By now the flow has set a CPM of 2.0 on the shared ads manager.
        assertEquals(setOf("cpm=2.0"), adsManager.createAdRequest().keywords)
        assertFalse(provider.loaded())
        assertEquals("admob", provider.getAdNetwork())
    }

    @Test
    fun interstitialShowBeforeTheLoadAnsweredFailsToShow() {
        provider.loadAd(GOOD)
        // Called without idling, so the posted load has not answered and the wrapper holds no ad.
        provider.show("level_end")
        val error = "The interstitial ad is not loaded"
        // No network key: the show-failed event never carries one.
        assertEquals(listOf(REQUEST, """logEvent(ad_show_failed, {"ad_type":"INTERSTITIALS","location":"level_end","error":"$error"})""",
            "onAdFailedToShow($error)"), calls)
    }

    @Test
    fun interstitialIronSourceAdCannotShowOffline() {
        val adsManager = serviceMap.getService(TTPAdsManager::class.java)
        val ironSource = object : AdmobInterstitialsProvider(serviceMap, host) {
            // Delegates to a real wrapper and only reports a different network name.
            override fun createAd(): TTPInterstitialAd = object : TTPInterstitialAd by adsManager.getInterstitialAd()!! {
                override val adNetwork = "admob-ironsource"
            }
        }
        // Not idled here; load(GOOD) below idles both loads.
        ironSource.loadAd(GOOD)
        load(GOOD)
        assertTrue(ironSource.canShowWithoutInternetConnection())
        // Only the shadow's active network changes, with no broadcast, yet the answer changes.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(ironSource.canShowWithoutInternetConnection())
        // An AdMob ad can still show offline.
        assertTrue(provider.canShowWithoutInternetConnection())
    }

    @Test
    fun interstitialEventParametersCarryTheNetworkAndLocation() {
        load(GOOD)
        provider.show("level_end")
        // Carries the location given to show.
        assertEquals("""{"ad_type":"INTERSTITIALS","network":"admob","location":"level_end"}""",
            provider.getAdShowEventParameters().toString())
        // This event has no location key.
        assertEquals("""{"ad_type":"INTERSTITIALS","network":"admob"}""", provider.createFirebaseAdImpressionEvent().toString())
    }

    private fun cache(setKeys: TTPRewardedVideoManagerImpl.() -> Unit) {
        // Keys must be set before caching starts.
        manager.setKeys()
        manager.startCaching()
        idleMainLooper()
    }

    private fun load(key: String) {
        provider.loadAd(key)
        idleMainLooper()
    }

    private fun setNetwork(networkInfo: NetworkInfo?) {
        shadowOf(connectivity).setActiveNetworkInfo(networkInfo)
        // Sent through the activity and idled, so the registered receiver handles it before this
        // returns.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleMainLooper()
    }

    // The retries run on a Timer thread, in real time.
    private fun idleAfter(millis: Long) {
        Thread.sleep(millis)
        idleMainLooper()
    }

    companion object {
        /**
         * Matches the stub's ad unit pattern; BAD does not.
         */
        private const val GOOD = "ca-app-pub-1234567890123456/1111111111"
        private const val BAD = "bad-1"
        private const val INVALID = "Invalid ad unit ID"
        private const val REQUEST = "sendAdRequestEvent(INTERSTITIALS)"
    }
}
