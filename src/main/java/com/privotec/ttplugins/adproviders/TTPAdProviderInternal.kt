/*
 * Reports from an ad provider to the code that built it; HostApp implements it and the tests match
 * its calls.
 */
package com.privotec.ttplugins.adproviders

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType

/** The ad provider's events; whoever creates a provider hands it in. */
interface TTPAdProviderInternal {
    fun sendAdRequestEvent(adType: TTPAdType)
    fun sendAdLoadedInfo(adType: TTPAdType, info: String?)
    /**
     * Callers that report a fill can leave errorMessage out.
     */
    fun sendAdReadyEvent(ready: Boolean, network: String, adType: TTPAdType, ad: TTPAd, revenue: Double?, errorMessage: String? = null)
}
