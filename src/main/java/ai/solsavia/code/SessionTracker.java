package ai.solsavia.code;

import java.util.UUID;

/**
 * Starts a new session each time the app comes back from the background.
 */
public class SessionTracker implements LifecycleHub.LifecycleListener {

    public static SessionTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Listens ahead of the other listeners, so the start event already carries the new session.
     */
    public void initialize() {
        LifecycleHub.InstanceHolder.INSTANCE.listeners.add(0, this);
    }

    @Override
    public void onAppStateChanged(String topActivity, boolean start, boolean resumeFromBackground, long eventTime) {
        LifecycleHub hub = LifecycleHub.InstanceHolder.INSTANCE;
        if (start && (resumeFromBackground || hub.sessionId == null)) {
            hub.sessionId = UUID.randomUUID().toString();
        }
    }

    private static final class InstanceHolder {
        private static final SessionTracker INSTANCE = new SessionTracker();
    }
}
