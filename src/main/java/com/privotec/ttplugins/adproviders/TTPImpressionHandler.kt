/*
 * Every builder starts from ad_type and network, then adds location or revenue fields; the send
 * methods pass the result to the analytics service. The location is whatever setLocation stored
 * last and is null until then. A null value leaves its key out, so events built before setLocation
 * carry no location.
 */
package com.privotec.ttplugins.adproviders

import com.privotec.ttplugins.ttpcore.TTPAnalytics
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import org.json.JSONObject

/** Builds the ad events of one ad type and logs them through the analytics service. */
class TTPImpressionHandler(serviceMap: TTPServiceManager.ServiceMap, private val mAdType: TTPAdType) {
    /**
     * Fetched once at construction, so analytics must be registered before this is built.
     */
    private val mAnalytics = serviceMap.getService(TTPAnalytics::class.java)
    private var mLocation: String? = null

    fun setLocation(location: String) {
        mLocation = location
    }

    fun sendAdShowFailedEvent(adType: TTPAdType, errorMessage: String?) {
        // The network is null here, so the event has no network key; for level_end it reads
        // {"ad_type":"INTERSTITIALS","location":"level_end","error":...}.
        mAnalytics.logEvent("ad_show_failed", createParameters(adType, null).put("location", mLocation).put("error", errorMessage))
    }

    fun handleImpression(ad: TTPAd, ilrdData: TTPILRDData) {
        mAnalytics.logEvent("ad_impression", createILRDParametersForUnity(ilrdData, ad.adNetwork))
    }

    /**
     * An admob ad at level_end with revenue 0.002 USD at precision 0 gives ad_type, network,
     * location, revenue, currency and precision, in that order.
     */
    fun createILRDParametersForUnity(ilrdData: TTPILRDData, network: String?): JSONObject {
        return createParameters(mAdType, network)
            .put("location", mLocation)
            .put("revenue", ilrdData.getRevenue())
            .put("currency", ilrdData.currency)
            .put("precision", ilrdData.precision)
    }

    fun getAdShowEventParameters(ad: TTPAd?): JSONObject {
        return createParameters(mAdType, ad?.adNetwork).put("location", mLocation)
    }

    /**
     * Revenue goes under "value" here, with no location; with null data, only ad_type and network
     * remain.
     */
    fun createFirebaseCustomAdImpressionEvent(ilrdData: TTPILRDData?, network: String?): JSONObject {
        val parameters = createParameters(mAdType, network)
        if (ilrdData != null) {
            parameters.put("value", ilrdData.getRevenue()).put("currency", ilrdData.currency)
        }
        return parameters
    }

    // A null network leaves its field out.
    private fun createParameters(adType: TTPAdType, network: String?): JSONObject {
        return JSONObject().put("ad_type", adType.name).put("network", network)
    }
}
