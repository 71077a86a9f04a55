/*
 * Routes push notification events. Receipt, click and dismissal are each logged, sent as analytics
 * events when the payload has a campaign_id, and then dispatched on the UI thread to every
 * registered PushMessageListener. A click payload is a JSON string: handleNotificationClick turns
 * it into a map and reports the click. It then shows an in-app message preview, or acts on the
 * payload's type by running a custom action, opening a deeplink, opening the launcher activity or
 * starting a named activity. Finally it cancels the notification and reports a dismissal with
 * clicked set to true. The shared instance comes from getInstance.
 */
package ai.solsavia.code

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Utils
import ai.solsavia.push.EmPush
import ai.solsavia.push.PushMessageListener
import ai.solsavia.push.iam.InAppMessageManager
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.safedk.android.utils.Logger
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class PushHelper {

    /**
     * Copy-on-write, so the UI-thread dispatch loops can iterate while addListener runs on another
     * thread. Duplicates are kept, so a listener added twice hears each event twice.
     */
    private val listeners: CopyOnWriteArrayList<PushMessageListener> = CopyOnWriteArrayList<PushMessageListener>()

    fun addListener(listener: PushMessageListener) {
        listeners.add(listener)
    }

    /**
     * Starts the launcher intent with any custom extras. It returns quietly when there is no
     * launcher intent, and starts nothing when neither the given context nor the application is
     * available. FLAG_ACTIVITY_NEW_TASK is needed when the start comes from a non-Activity context
     * such as the application.
     */
    private fun openAppFromNotification(context: Context?, customData: String?) {
        try {
            val applicationContext: Context? = context ?: ContextUtils.getApplication()
            val intent: Intent = ContextUtils.getLauncherIntent(applicationContext) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCustomData(intent, customData)

            if (applicationContext != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(applicationContext, intent)
            }
        } catch (e: Throwable) {
            ExceptionLogger.log(e, StringBuilder("PushHelper Open APP action notification click failed: "))
        }
    }

    private fun openDeeplink(context: Context?, urlstring: String?, customData: String?) {
        try {
            val applicationContext: Context? = context ?: ContextUtils.getApplication()

            // A null or empty URL ends here without starting anything. A URL that no activity can
            // handle makes startActivity throw, and the catch logs it.
            if (urlstring.isNullOrEmpty()) {
                logD("PushHelper Deeplink notification clicked return: url is empty")
                return
            }
            val url: Uri = Uri.parse(urlstring)

            val intent = Intent(Intent.ACTION_VIEW, url)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCustomData(intent, customData)

            if (applicationContext != null) {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(applicationContext, intent)
            }
        } catch (e: Throwable) {
            ExceptionLogger.log(e, StringBuilder("PushHelper Deeplink notification click failed: "))
        }
    }

    private fun addCustomData(intent: Intent, customData: String?) {
        // customData must be a JSON object string; Utils.json2Bundle converts it into extras.
        // Malformed JSON is logged and leaves the intent unchanged, and a null bundle adds
        // nothing.
        if (customData.isNullOrEmpty()) {
            logD("PushHelper addCustomData return, customData is null")
            return
        }

        try {
            val json = JSONObject(customData)
            val bundle = Utils.json2Bundle(json)
            if (bundle != null) {
                intent.putExtras(bundle)
            }

        } catch (e: Throwable) {
            ExceptionLogger.log(e, StringBuilder("PushHelper addCustomData failed not json data: "))
        }
    }

    private fun trackNotificationAction(eventName: String, dataMap: Map<String, Any>?) {
        if (dataMap == null || dataMap.isEmpty()) {
            logD("PushHelper trackNotificationAction return: DataMap is empty")
            return
        }

        // Only payloads carrying campaign_id produce an event. For example, campaign_id 7 is sent
        // as #campaign_id "7", since it goes through toString. campaign_name is put as it is. A
        // missing sub id or name leaves that key out, because JSONObject.put with a null value
        // removes the key.
        try {
            val campaignId = dataMap["campaign_id"]?.toString()
            if (campaignId != null) {
                val eventObject = JSONObject()
                eventObject.put("#campaign_id", campaignId)
                eventObject.put("#campaign_sub_id", dataMap["campaign_sub_id"]?.toString())
                eventObject.put("#campaign_name", dataMap["campaign_name"])

                AnalyseManager.getInstance().trackInternal(eventName, eventObject)
            }
        } catch (e: Throwable) {
            // A tracking failure is only logged with the event name; the caller still dispatches
            // to listeners afterwards.
            logW("PushHelper trackNotificationAction failed: $eventName")
        }
    }

    private fun dispatchCustomAction(helper: PushHelper, customDataMap: Ref.ObjectRef<Map<String, Any>?>) {
        // Listeners receive null when the custom value could not be parsed into a map.
        val iterator = helper.listeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next()
            listener.handleCustomAction(customDataMap.element)
        }
    }

    private fun dispatchDismissed(pushHelper: PushHelper, dataMap: Map<String, Any>?, clicked: Boolean) {
        for (listener in pushHelper.listeners) {
            listener.onNotificationDismissed(dataMap, clicked)
        }
    }

    private fun dispatchClick(pushHelper: PushHelper, dataMap: Map<String, Any>) {
        for (listener in pushHelper.listeners) {
            listener.onNotificationClicked(dataMap)
        }
    }

    private fun dispatchReceived(pushHelper: PushHelper, dataMap: Map<String, Any>) {
        for (listener in pushHelper.listeners) {
            listener.onNotificationReceived(dataMap)
        }
    }

    companion object {

        /**
         * Created on the first getInstance call; SYNCHRONIZED, so concurrent first calls share one
         * instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushHelper() }

        /**
         * Logs the call, ignores a null intent, then starts the activity from the given context.
         */
        private fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        fun getInstance(): PushHelper {
            return instanceLazy.value
        }
    }

    fun handleNotificationClick(activity: Activity, notificationId: Int, payload: String) {
        // payload must be a JSON object string. This parse is not inside a try, so any other input
        // throws to the caller. An empty map returns before any callback, action or cancel.
        val customData = JSONObject(payload)
        val dataMap = Utils.json2Map(customData)
        if (dataMap == null || dataMap.isEmpty()) {
            sLogW("NotificationManager onClick failed: DataMap is null")
            return
        }

        // type defaults to -1 when absent. A value that matches no branch below opens nothing, but
        // the notification is still cancelled and the dismissal is reported.
        val actionType = customData.optInt("type", -1)
        notifyNotificationClicked(dataMap)

        val openIamId = customData.optString("iam_preview_id")
        // A non-empty iam_preview_id takes precedence over type. The app is opened, and the
        // preview is shown only when in-app messages are enabled and none is already showing.
        if (openIamId.isNotEmpty()) {
            val customObj = dataMap["custom"]
            openAppFromNotification(activity, customObj?.toString())

            val inAppMessageManager = InAppMessageManager.getInstance()
            if (!inAppMessageManager.enabled) {
                logD("InApp.InAppMessageManager show preview in app failed, in app message is not enabled")
            } else if (inAppMessageManager.isShowing.get()) {
                logD("InApp.InAppMessageManager show preview in app failed, in app message is already showing")
            } else {
                inAppMessageManager.presenter.showPreview(openIamId)
            }
        } else {
            logD("PushHelper notification clicked action: $actionType, ${dataMap["title"]}")
            if (actionType == EmPush.ActionType.ACTION_CUSTOM.value) {
                handleCustomAction(dataMap)
            } else if (actionType == EmPush.ActionType.ACTION_DEEPLINK.value) {
                openDeeplink(activity, dataMap["url"]?.toString(), dataMap["custom"]?.toString())
            } else if (actionType == EmPush.ActionType.ACTION_OPEN_APP.value) {
                openAppFromNotification(activity, dataMap["custom"]?.toString())
            } else if (actionType == EmPush.ActionType.ACTION_NAVIGATE.value) {
                openNavigate(activity, dataMap["url"]?.toString(), dataMap["custom"]?.toString())
            }
        }

        logD("PushHelper cancelNotification: $notificationId")
        try {
            val application = ContextUtils.getApplication()
            // Cancelling comes after the action. A missing application makes !! throw; the catch
            // logs it, and the dismissal below is still reported.
            val notificationManager = application!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        } catch (e: Throwable) {
            ExceptionLogger.log(
                e,
                StringBuilder("NotificationManager cancel notification ").append(notificationId).append(" failed: ")
            )
        }

        // clicked=true marks this dismissal as caused by the click.
        notifyNotificationDismissed(dataMap, true)
    }

    fun handleCustomAction(dataMap: Map<String, Any>) {
        // With no custom value, listeners are not called at all.
        val customData: Any? = dataMap["custom"]
        logD("PushHelper handleCustomAction: $customData")
        if (customData != null) {
            val customDataMap = Ref.ObjectRef<Map<String, Any>?>()
            try {
                // A parse failure is logged, and listeners are still called, with null.
                customDataMap.element = Utils.string2Map(customData.toString())
            } catch (e: Throwable) {
                ExceptionLogger.log(e, StringBuilder("PushHelper handleCustomAction data parse exception: "))
            }

            // The ObjectRef carries the parse result into the lambda that is posted to the UI
            // thread.
            ExecutorUtils.runOnUiThread { dispatchCustomAction(this, customDataMap) }
        }
    }

    private fun notifyNotificationDismissed(dataMap: Map<String, Any>?, clicked: Boolean) {
        logD("PushHelper onNotificationDismissed: ${dataMap?.get("title")}, clicked: $clicked")
        // Tracking runs on the calling thread, before listeners are notified on the UI thread.
        trackNotificationAction("#notification_dismissed", dataMap)

        ExecutorUtils.runOnUiThread { dispatchDismissed(this, dataMap, clicked) }
    }

    fun notifyNotificationReceived(emDataMap: Map<String, Any>) {
        logD("PushHelper onNotificationReceived: ${emDataMap["title"]}")
        trackNotificationAction("#notification_received", emDataMap)

        ExecutorUtils.runOnUiThread { dispatchReceived(this, emDataMap) }
    }

    private fun openNavigate(context: Context?, className: String?, customData: String?) {
        try {
            val applicationContext: Context? = context ?: ContextUtils.getApplication()

            logD("PushHelper Deeplink notification click: $className")
            // className must be a fully qualified activity class name; null falls back to the
            // launcher intent. If Class.forName or startActivity throws, the catch falls back to
            // opening the app.
            val intent = if (className != null) {
                Intent(applicationContext, Class.forName(className))
            } else {
                ContextUtils.getLauncherIntent(applicationContext)
            }

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addCustomData(intent, customData)
                if (applicationContext != null) {
                    safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(applicationContext, intent)
                    return
                }
            }
            // Reached when no intent could be built or no context was available. Unlike the
            // exception path, this path has no fallback to the launcher.
            logD("PushHelper Deeplink notification click failed: intent is null")
        } catch (e: Throwable) {
            logW("PushHelper Deeplink notification click failed: ${e.message}")

            openAppFromNotification(context, customData)
        }
    }

    private fun notifyNotificationClicked(dataMap: Map<String, Any>) {
        logD("PushHelper onNotificationClicked: ${dataMap["title"]}")
        trackNotificationAction("#notification_clicked", dataMap)

        ExecutorUtils.runOnUiThread { dispatchClick(this, dataMap) }
    }
}
