/*
 * Tells a rewarded ad's caller that its show began, with the network, or ended.
 */
package com.privotec.adsmanager.adtypeimpls.rewardedVideo

interface ShowingCallback {
    fun onShow(adNetwork: String)
    fun onDismiss()
}
