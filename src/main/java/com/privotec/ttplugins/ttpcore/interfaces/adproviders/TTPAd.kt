/*
 * What every ad wrapper exposes: network name, readiness and adapter class name.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPAd {
    val adNetwork: String?
    val isLoaded: Boolean
    fun getAdapterResponseInfo(): String?
}
