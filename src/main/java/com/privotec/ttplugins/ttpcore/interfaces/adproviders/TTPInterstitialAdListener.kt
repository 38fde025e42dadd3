/*
 * Events from one interstitial to its owner; a paid event arrives as ILRD data, then revenue paid,
 * then revenue received.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPInterstitialAdListener {
    fun onLoaded(ad: TTPAd, revenue: Double?)
    fun onFailedToLoad(ad: TTPAd, errorMessage: String)
    fun onShown(ad: TTPAd)
    fun onShowFailed(errorMessage: String?)
    fun onClick(ad: TTPAd)
    fun onClosed(ad: TTPAd)
    fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData)
    fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData)
    fun onAdRevenueReceived(revenue: Double)
}
