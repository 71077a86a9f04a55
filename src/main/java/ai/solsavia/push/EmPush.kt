package ai.solsavia.push

class EmPush {
    /**
     * The notification click action, by the payload's "type".
     */
    enum class ActionType(val value: Int) {
        ACTION_OPEN_APP(1),
        ACTION_DEEPLINK(2),
        ACTION_NAVIGATE(3),
        ACTION_CUSTOM(4)
    }
}
