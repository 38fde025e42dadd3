/*
 * Receives the type and amount of the reward the ad grants.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

interface TTPEarnedRewardListener {
    fun onEarnedReward(type: String, amount: Int)
}
