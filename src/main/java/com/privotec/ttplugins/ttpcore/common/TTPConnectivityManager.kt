/*
 * Keeps a connected flag, taken from TTPUtils at construction and updated by the broadcast;
 * isConnectedToTheInternet returns that flag rather than checking again.
 */
package com.privotec.ttplugins.ttpcore.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Follows the system's connectivity broadcast and tells each listener the new state on a change. */
class TTPConnectivityManager(context: Context) {
    private val mListeners = ArrayList<(Boolean) -> Unit>()
    private var mConnected = TTPUtils.isNetworkAvailable(context)

    init {
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connected = TTPUtils.isNetworkAvailable(context)
                // Only a change reaches listeners: going offline then online gives false, then
                // true, and a repeated broadcast in the same state gives nothing.
                if (connected != mConnected) {
                    mConnected = connected
                    // Listeners run in the order they were added.
                    mListeners.forEach { it(connected) }
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun isConnectedToTheInternet(): Boolean {
        return mConnected
    }

    fun addListener(listener: (Boolean) -> Unit) {
        mListeners.add(listener)
    }
}
