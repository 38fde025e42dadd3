// A plain stand-in for the Google Mobile Ads SDK's interstitial ad; see ../MobileAds.kt.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor() : FullScreenAd() {
    fun show(activity: Activity) = play {}

    companion object {
        /**
         * Ignores context and request; the real SDK loads ads with them.
         */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            FullScreenAd.load(adUnitId, callback) { InterstitialAd() }
    }
}
