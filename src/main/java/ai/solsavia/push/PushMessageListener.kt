package ai.solsavia.push

/**
 * Told of notification events by PushHelper, on the UI thread.
 */
interface PushMessageListener {
    fun onNotificationReceived(dataMap: Map<String, Any>)

    fun onNotificationClicked(dataMap: Map<String, Any>)

    fun onNotificationDismissed(dataMap: Map<String, Any>?, clicked: Boolean)

    fun handleCustomAction(customData: Map<String, Any>?)
}
