/*
 * Ads manager registered in the service map: it makes interstitial ads and builds their requests
 * with the CPM keyword last set. Its companion turns SDK data into the network names and revenue
 * that both interstitial and rewarded ads report.
 */
package com.privotec.adsmanager

import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.privotec.adsmanager.adtypeimpls.interstitials.TTPInterstitialAdImpl
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd

class TTPAdsManagerImpl(private val serviceMap: TTPServiceManager.ServiceMap) : TTPAdsManager {
    /**
     * Null until a CPM is set; requests carry it from the next build on.
     */
    private var mCpm: Double? = null

    override fun getInterstitialAd(): TTPInterstitialAd? {
        // A new wrapper on every call, each building its requests through this manager.
        return TTPInterstitialAdImpl(serviceMap, this)
    }

    override fun setCpmKeywordForRequest(cpm: Double) {
        Log.d(TAG, "setCpmKeywordForRequest: cpm=$cpm")
        mCpm = cpm
    }

    override fun getDefaultNetworkName(): String {
        return ADMOB
    }

    // Each request carries the last CPM set as a keyword.
    fun createAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // For a cpm of 2.0 the keyword is "cpm=2.0".
        mCpm?.let { builder.addKeyword("cpm=$it") }
        return builder.build()
    }

    companion object {
        private const val TAG = "TTPAdsManagerImpl"
        private const val ADMOB = "admob"

        // "admob" for AdMob's own adapter, else "admob-" and the adapter's mediation package.
        fun getAdNetwork(adapterClassName: String?): String? {
            val adapter = adapterClassName ?: return null
            // "com.google.ads.mediation.admob.AdMobAdapter" becomes "admob.AdMobAdapter", then
            // "admob"; an adapter under an ironsource package gives "admob-ironsource".
            val network = adapter.removePrefix("com.google.ads.mediation.").substringBefore('.')
            return if (network == ADMOB) ADMOB else "$ADMOB-$network"
        }

        fun createILRDData(adValue: AdValue): TTPILRDData {
            // valueMicros 2000 gives a revenue of 0.002.
            return TTPILRDData(adValue.valueMicros / 1_000_000.0, adValue.currencyCode, adValue.precisionType)
        }
    }
}
