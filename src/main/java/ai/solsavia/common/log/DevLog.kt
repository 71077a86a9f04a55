package ai.solsavia.common.log

import ai.solsavia.analyse.core.SDKConfiguration
import android.util.Log

private const val DEV_TAG = "EmDev"

/**
 * Developer logs of the SDK's internals, written only while SDKConfiguration debug is on.
 */
fun logD(msg: String) {
    if (SDKConfiguration.isDebug()) Log.d(DEV_TAG, msg)
}

@JvmOverloads
fun logW(msg: String, throwable: Throwable? = null) {
    if (SDKConfiguration.isDebug()) Log.w(DEV_TAG, msg, throwable)
}
