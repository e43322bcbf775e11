/*
 * Collects the outcome of one reward ad showing as mutable flags and reward fields. toMap then
 * flattens them into a React Native map for JavaScript.
 */
package com.cyvatro.ads

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Holds the result of showing a reward ad.
 */
internal data class RewardShowResult(
    val slotId: String,
    var completed: Boolean = false,
    var skipped: Boolean = false,
    var rewarded: Boolean = false,
    var videoError: Boolean = false,
    var rewardAmount: Int = 0,
    var rewardName: String = "",
    var rewardType: Int = 0,
    var rewardErrorCode: Int = 0,
    var rewardErrorMessage: String = ""
) {
    /**
     * Every field is written, so values that were never set appear as their defaults: false, 0 or
     * an empty string.
     */
    fun toMap(): WritableMap = Arguments.createMap().apply {
        putString("slotId", slotId)
        putBoolean("completed", completed)
        putBoolean("skipped", skipped)
        putBoolean("rewarded", rewarded)
        putBoolean("videoError", videoError)
        putInt("rewardAmount", rewardAmount)
        putString("rewardName", rewardName)
        putInt("rewardType", rewardType)
        putInt("rewardErrorCode", rewardErrorCode)
        putString("rewardErrorMessage", rewardErrorMessage)
    }
}
