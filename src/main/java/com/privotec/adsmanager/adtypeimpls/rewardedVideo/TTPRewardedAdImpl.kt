/*
 * Wraps a rewarded ad around one fixed ad unit key and relies on the loading flow of
 * TTPBaseRewardedAdImpl. Its overrides give that flow the key and pass load results to the
 * rewarded ads listener with no key details.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedAdsListener

class TTPRewardedAdImpl(serviceMap: TTPServiceManager.ServiceMap, private val key: String, rewardedAdsListener: TTPRewardedAdsListener) : TTPBaseRewardedAdImpl(serviceMap, rewardedAdsListener) {
    /**
     * Returns the same key on every read, so unlike the waterfall variant it never runs out and
     * never yields null.
     */
    override val nextAdUnitKey: String
        get() = key

    override val currentAdUnitKey: String
        get() = key

    override fun sendAdRequest(key: String) {
        rewardedAdsListener.sendAdRequest(null)
    }

    override fun reportAdLoaded(key: String, networkName: String) {
        rewardedAdsListener.onLoaded(this, null, location, null)
    }

    override fun reportAdFailedToLoad(key: String, error: String, isLast: Boolean) {
        // Passes true as the last flag whatever isLast holds, since there is only one unit to try.
        rewardedAdsListener.onFailedToLoad(this, error, location, null, true)
    }

    override fun reportOnILRD(ilrdData: TTPILRDData, key: String) {
        rewardedAdsListener.onILRDDataReceived(this, ilrdData)
    }

    override val tag: String
        get() = "TTPRewardedAdImpl"
}
