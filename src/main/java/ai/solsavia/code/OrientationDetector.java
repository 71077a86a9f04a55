package ai.solsavia.code;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps the last screen orientation that the sensor reported.
 */
public class OrientationDetector extends OrientationEventListener {
    public volatile boolean trackingEnabled;
    /**
     * "portrait" or "landscape"; null until the sensor reports.
     */
    public volatile String orientation;

    public OrientationDetector(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        orientation = (degrees >= 45 && degrees < 135) || (degrees >= 225 && degrees < 315) ? "landscape" : "portrait";
    }
}
