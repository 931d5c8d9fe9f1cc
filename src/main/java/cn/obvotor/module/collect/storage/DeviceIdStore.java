/*
 * Persists the device id and the player id in one private SharedPreferences file; the device id is
 * computed through DeviceIdHelper on the first load and read from the file afterwards.
 */
package cn.obvotor.module.collect.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obvotor.device.util.DeviceIdHelper;

public class DeviceIdStore implements IdStorage {

    private static DeviceIdStore instance;
    private SharedPreferences prefs;

    private DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences("ngds_general_config", Context.MODE_PRIVATE);
    }

    /**
     * The preferences handle comes from the first context passed in, and later contexts are
     * ignored; there is no locking.
     */
    public static DeviceIdStore getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceIdStore(context);
        }
        return instance;
    }

    public void saveDeviceId(String id) {
        PrefsUtil.putString(prefs, "device_id", id);
    }

    public String loadDeviceId(Context context) {
        if (null == context) {
            return null;
        }

        String deviceId = prefs.getString("device_id", null);
        // Missing or empty values are recomputed; an empty result is not saved, so the next load
        // tries again and may block again.
        if (TextUtils.isEmpty(deviceId)){
            deviceId = DeviceIdHelper.getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                saveDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    public void savePlayerId(String id) {
        PrefsUtil.putString(prefs, "player_id", id);
    }

    public String loadPlayerId() {
        return prefs.getString("player_id", null);
    }

    public void clearPlayerId() {
        PrefsUtil.remove(prefs, "player_id");
    }
}
