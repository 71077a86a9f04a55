package ai.solsavia.common.log

import ai.solsavia.analyse.core.SDKConfiguration
import android.util.Log

private const val SDK_TAG = "EmAnalytics"

/**
 * SDK logs for the app developer, written only while SDKConfiguration debug is on.
 */
fun sLogD(msg: String) {
    if (SDKConfiguration.isDebug()) Log.d(SDK_TAG, msg)
}

fun sLogI(msg: String) {
    if (SDKConfiguration.isDebug()) Log.i(SDK_TAG, msg)
}

fun sLogW(msg: String) {
    if (SDKConfiguration.isDebug()) Log.w(SDK_TAG, msg)
}
