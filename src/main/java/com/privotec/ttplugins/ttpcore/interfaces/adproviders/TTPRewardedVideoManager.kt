/*
 * Rewarded ads for the app: set one key or a waterfall, start caching, check isLoaded for a
 * location, then show, which returns the network name ("admob" in the tests).
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPRewardedVideoManager {
    fun setKey(key: String)
    fun getKey(): String
    fun setWaterfall(waterfall: List<String>)
    fun getLocationsWithTheSameKey(location: String): List<String>
    fun updateLocationsConfiguration(configuration: JSONObject?)
    fun getLocation(): String
    fun startCaching()
    fun isLoaded(location: String): Boolean
    fun getShownRewardedAd(): TTPAd?
    fun show(location: String, listener: TTPEarnedRewardListener): String
}
