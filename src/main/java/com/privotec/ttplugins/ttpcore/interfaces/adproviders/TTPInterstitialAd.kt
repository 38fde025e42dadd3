/*
 * One interstitial: load by ad unit key, then show on an activity.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import android.app.Activity

interface TTPInterstitialAd : TTPAd {
    fun setAdListener(listener: TTPInterstitialAdListener)
    fun loadAd(key: String)
    fun show(activity: Activity)
}
