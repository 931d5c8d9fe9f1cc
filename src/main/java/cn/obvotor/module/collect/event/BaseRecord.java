/*
 * Shared base for collected events. The constructor snapshots the app id, the device id and the
 * current SessionInfo server and channel values. toJson writes these common fields, and subclasses
 * extend the result with their own keys.
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import cn.obvotor.sdk.common.util.AppIdHelper;
import cn.obvotor.module.collect.storage.DeviceIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord implements CollectRecord {

    protected String appId;
    protected String playerId;
    protected String channelId;
    protected String channelName;
    protected String deviceId;
    protected int platformId;
    protected String serverId;
    protected String serverName;

    /**
     * The device id comes from DeviceIdStore, which may compute it on first use and so may block;
     * platformId is always 1 here, and playerId stays null until it is set.
     */
    public BaseRecord(Context appContext) {
        // allocate common fields of subclasses
        appId = AppIdHelper.getAppId(appContext);
        deviceId = DeviceIdStore.getInstance(appContext).loadDeviceId(appContext);
        platformId = 1;
        serverId = SessionInfo.getServerId();
        serverName = SessionInfo.getServerName();
        channelId = SessionInfo.getChannelId();
        channelName = SessionInfo.getChannelName();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", appId);
        // With org.json, putting a null value removes the key, so a record with no player id has
        // no "player_id" entry rather than a null one.
        jsonObject.put("player_id", playerId);
        jsonObject.put("channel_id", channelId);
        jsonObject.put("channel_name", channelName);
        jsonObject.put("device_id", deviceId);
        jsonObject.put("platform_id", platformId);
        jsonObject.put("server_id", serverId);
        jsonObject.put("server_name", serverName);
        return jsonObject;
    }

    public int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * Re-reads the four session fields from SessionInfo, replacing the snapshot taken in the
     * constructor.
     */
    public void refreshSessionInfo() {
        this.serverId = SessionInfo.getServerId();
        this.serverName = SessionInfo.getServerName();
        this.channelId = SessionInfo.getChannelId();
        this.channelName = SessionInfo.getChannelName();
    }

}
