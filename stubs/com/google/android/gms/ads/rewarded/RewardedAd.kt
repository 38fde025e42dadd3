// A plain stand-in for the Google Mobile Ads SDK's rewarded ad; see ../MobileAds.kt.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = play {
        // Fixed reward here; the real SDK reports the reward set for the ad unit.
        listener.onUserEarnedReward(RewardItem("coins", 10))
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            FullScreenAd.load(adUnitId, callback) { RewardedAd() }
    }
}
