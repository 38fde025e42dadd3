/*
 * Sink for every logged event, registered by TTPServiceManager.
 */
package com.privotec.ttplugins.ttpcore

import org.json.JSONObject

/** The host app's analytics, handed in to TTPServiceManager. */
interface TTPAnalytics {
    fun logEvent(eventName: String, params: JSONObject)
}
