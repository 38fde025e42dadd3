/*
 * Stands in for the app that embeds the library by implementing every interface it calls back on,
 * so one instance can be handed to TTPServiceManager, the providers and the managers. Each
 * override only forwards its name and arguments to call, which turns them into one line for
 * record. The default record prints the line. The tests pass a lambda that collects the lines and
 * compare them with expected strings, so the format built here is exactly what those assertions
 * match.
 */
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.ttpcore.TTPAnalytics
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.*
import org.json.JSONObject

// Plays the host app: analytics, ad provider and listeners, each call a line to [record].
class HostApp(private val record: (String) -> Unit = ::println) : TTPAnalytics, TTPAdProviderInternal,
    TTPRewardedAdsListener, TTPEarnedRewardListener, TTPAdEventsListener {
    /**
     * Arguments are joined with ", "; an ad prints as "ad:" and its network, anything else by its
     * string, so null prints as null. Example: an admob ad, null, "default", null gives
     * "onLoaded(ad:admob, null, default, null)".
     */
    private fun call(name: String, vararg args: Any?) =
        record("$name(" + args.joinToString { if (it is TTPAd) "ad:${it.adNetwork}" else "$it" } + ")")

    override fun logEvent(eventName: String, params: JSONObject) = call("logEvent", eventName, params)
    override fun sendAdRequestEvent(adType: TTPAdType) = call("sendAdRequestEvent", adType)
    override fun sendAdLoadedInfo(adType: TTPAdType, info: String?) = call("sendAdLoadedInfo", adType, info)
    override fun sendAdReadyEvent(ready: Boolean, network: String, adType: TTPAdType, ad: TTPAd, revenue: Double?, errorMessage: String?) =
        call("sendAdReadyEvent", ready, network, adType, ad, revenue, errorMessage)
    override fun sendAdRequest(key: String?) = call("sendAdRequest", key)
    override fun onLoaded(ad: TTPAd?, revenue: Double?, location: String, key: String?) = call("onLoaded", ad, revenue, location, key)
    override fun onFailedToLoad(ad: TTPAd?, error: String, location: String, key: String?, isLast: Boolean) =
        call("onFailedToLoad", ad, error, location, key, isLast)
    /**
     * Only revenue and currency are recorded; the precision is left out.
     */
    override fun onILRDDataReceived(ad: TTPAd?, ilrdData: TTPILRDData, key: String?) =
        call("onILRDDataReceived", ad, ilrdData.getRevenue(), ilrdData.currency, key)
    override fun onEarnedReward(type: String, amount: Int) = call("onEarnedReward", type, amount)
    override fun onAdLoaded(network: String?) = call("onAdLoaded", network)
    override fun onAdFailedToLoad(error: String, network: String?) = call("onAdFailedToLoad", error, network)
    override fun onAdShown(network: String?) = call("onAdShown", network)
    override fun onAdFailedToShow(error: String?) = call("onAdFailedToShow", error)
    override fun onAdClicked(network: String?) = call("onAdClicked", network)
    override fun onAdClosed(network: String?) = call("onAdClosed", network)
    override fun onAdRevenueReceived(revenue: Double) = call("onAdRevenueReceived", revenue)
    override fun onILRD(params: JSONObject) = call("onILRD", params)
}
