/*
 * Built by TTPAdsManagerImpl.createILRDData, with revenue in currency units, not micros.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

/** Impression-level revenue: the revenue of one impression, with its currency and precision. */
class TTPILRDData(private val revenue: Double, val currency: String, val precision: Int) {
    fun getRevenue(): Double {
        return revenue
    }
}
