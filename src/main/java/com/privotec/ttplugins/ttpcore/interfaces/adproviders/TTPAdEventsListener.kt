/*
 * How a provider reports to the app; the network may be null, as after a failed load.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPAdEventsListener {
    fun onAdLoaded(network: String?)
    fun onAdFailedToLoad(error: String, network: String?)
    fun onAdShown(network: String?)
    fun onAdFailedToShow(error: String?)
    fun onAdClicked(network: String?)
    fun onAdClosed(network: String?)
    fun onAdRevenueReceived(revenue: Double)
    fun onILRD(params: JSONObject)
}
