package ai.solsavia.common.utils;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static synchronized String getUUID() {
        String uuid = SPUtils.getString("em_device_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtils.putString("em_device_uuid", uuid);
        }
        return uuid;
    }
}
