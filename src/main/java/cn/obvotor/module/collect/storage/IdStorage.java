/*
 * Saves and loads the device id and the current player id.
 */
package cn.obvotor.module.collect.storage;

import android.content.Context;

public interface IdStorage {

    void saveDeviceId(String id);

    String loadDeviceId(Context context);

    void savePlayerId(String id);

    String loadPlayerId();

    void clearPlayerId();
}
