/*
 * Load and revenue reports of rewarded ads; the key may be null, as the tests show when a single
 * key is set.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPRewardedAdsListener {
    fun sendAdRequest(key: String?)
    fun onLoaded(ad: TTPAd?, revenue: Double?, location: String, key: String?)
    fun onFailedToLoad(ad: TTPAd?, error: String, location: String, key: String?, isLast: Boolean)
    fun onILRDDataReceived(ad: TTPAd?, ilrdData: TTPILRDData, key: String? = null)
}
