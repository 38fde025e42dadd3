/*
 * Interstitials for the app: set a listener, load by key, show at a location; the rest report
 * state and build event parameters.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPInterstitialsProvider {
    fun setListener(interstitialsListener: TTPAdEventsListener?)
    fun loadAd(key: String)
    fun loaded(): Boolean
    fun show(location: String)
    fun canShowWithoutInternetConnection(): Boolean
    fun getAdNetwork(): String
    fun getAdShowEventParameters(): JSONObject
    fun createFirebaseAdImpressionEvent(): JSONObject
}
