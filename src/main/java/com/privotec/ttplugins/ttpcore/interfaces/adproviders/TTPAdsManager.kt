/*
 * The service-map ads manager: makes interstitials and sets the CPM keyword.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPAdsManager {
    fun getInterstitialAd(): TTPInterstitialAd?
    fun setCpmKeywordForRequest(cpm: Double)
    fun getDefaultNetworkName(): String
}
