/*
 * Fetches the device OAID through MdidSdkHelper and passes it to a callback. fetchOaid loads the
 * native library. It also loads a certificate read from an asset named after the package, and
 * keeps retrying this on later calls until loading succeeds. It then starts the SDK with a
 * listener that stores the result in oaid and calls the callback. Failure codes call the listener
 * at once with no supplier, which yields an empty string. The asynchronous code instead schedules
 * a one-second timeout that does the same if the fetch is still open. completeAndRun marks the
 * fetch finished, so later results still update oaid but no longer reach the callback.
 */
package ai.solsavia.code

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ExecutorUtils
import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class OaidHelper {
    /**
     * Runs one second after an asynchronous start and reports an empty result only if
     * completeAndRun has not yet marked the fetch finished.
     */
    private class OaidTimeoutTask(private var listener: IIdentifierListener?) : Runnable {
        override fun run() {
            logW("o get oaid result delay timeout")

            if (listener != null && !fetchFinished.get()) {
                listener!!.onSupport(null)
            }
        }
    }

    companion object OaidInitializer {
        private val callbacks = CopyOnWriteArrayList<(String) -> Unit>()
        @JvmField
        var oaid = ""
        /**
         * Reset by each fetchOaid and set by completeAndRun; while it is true, suppliers stop
         * reaching the callback.
         */
        private val fetchFinished = AtomicBoolean(false)
        /**
         * Stays false after a failed InitCert, so the next fetchOaid reads and submits the
         * certificate again.
         */
        private var certLoaded = false

        fun fetchOaid(context: Context, callback: (String) -> Unit) {
            // Clearing this lets a new fetch deliver its result even after an earlier
            // completeAndRun.
            fetchFinished.set(false)
            try {
                System.loadLibrary("msaoaidsec")
            } catch (t: Throwable) {
                ExceptionLogger.log(t, StringBuilder("o get Oaid error: "))
            }

            // The expected version is a fixed constant; a mismatch only logs and the fetch
            // continues.
            if (MdidSdkHelper.SDK_VERSION_CODE != 20220815) {
                logW("o SDK version not match: ${MdidSdkHelper.SDK_VERSION_CODE}")
            }

            if (!certLoaded) {
                val fileName = "${context.packageName}.cert.pem"
                val pem: String = try {
                    // Lines are rejoined with '\n' so the PEM keeps its line structure. An
                    // unreadable asset yields an empty string, which is still passed to InitCert.
                    BufferedReader(InputStreamReader(context.assets.open(fileName))).use { reader ->
                        val builder = StringBuilder()
                        while (true) {
                            val line = reader.readLine() ?: break
                            builder.append(line)
                            builder.append('\n')
                        }

                        builder.toString()
                    }
                } catch (t: Throwable) {
                    ExceptionLogger.log(t, StringBuilder("o loadPemFromAssetFile failed: "))
                    ""
                }

                certLoaded = MdidSdkHelper.InitCert(context, pem)
                if (!certLoaded) {
                    logW("ogetDeviceIds: cert init failed")
                }
            }

            fun onOaidSupplied(supplier: IdSupplier?) {
                // The result is stored in oaid even after the fetch is finished; only the callback
                // is skipped.
                oaid = supplier?.oaid ?: ""

                if (fetchFinished.get()) return

                callback(oaid)
            }

            val listener = IIdentifierListener { supplier -> onOaidSupplied(supplier) }
            var errCode = MdidSdkHelper.InitSdk(context, true, listener)
            // Result codes of MdidSdkHelper.InitSdk; every failure reports an empty result
            when (errCode) {
                1008611 -> logW("omanufacturer not supported")
                1008612 -> logW("odevice not supported")
                1008613 -> logW("ofailed to load config file")
                1008614 -> {
                    logD("oresult delay (async)")

                    // Only this code returns with a timeout pending; either the SDK's result or
                    // the timeout then delivers the value.
                    ExecutorUtils.schedule(OaidHelper.OaidTimeoutTask(listener), 1, TimeUnit.SECONDS)
                    return
                }

                1008615 -> logW("osdk call error")
                1008616 -> logW("ocert not init or check not pass")
                1008610 -> {
                    logD("oresult ok (sync)")
                    // Returns without the empty-result call below, leaving delivery to the
                    // listener.
                    return
                }

                else -> logW("ogetDeviceIds: unknown code: $errCode")
            }
            // Every failure and unknown code ends here. A null supplier sets oaid to empty and,
            // unless the fetch is finished, passes an empty string to the callback.
            listener.onSupport(null)
        }

        fun completeAndRun(callback: () -> Unit) {
            // Marks the fetch finished before the callback runs. On the main thread the callback
            // is handed to ExecutorUtils.execute; on any other thread it runs directly.
            fetchFinished.set(true)

            if (ExecutorUtils.isMainThread) {
                ExecutorUtils.execute { runCallback(callback) }
            } else {
                callback()
            }
        }

        private fun runCallback(callback: () -> Unit) {
            callback()
        }
    }
}
