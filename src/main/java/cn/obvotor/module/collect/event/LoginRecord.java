/*
 * Records one play session with its login and logout times as ints, sent under "login". It is
 * Cloneable, so a copy can be taken and changed apart from the original.
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import cn.obvotor.module.collect.storage.DeviceIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRecord extends BaseRecord implements Cloneable {

    protected int loginTimestamp;
    protected int logoutTimestamp;

    public LoginRecord(Context appContext) {
        super(appContext);
        // The player saved by the last login, until logout clears it.
        this.playerId = DeviceIdStore.getInstance(appContext).loadPlayerId();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Both keys are always put, so a timestamp that was never set is sent as 0.
        jsonObject.put("login_timestamp", loginTimestamp);
        jsonObject.put("logout_timestamp", logoutTimestamp);
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("login", toJson());
        return jsonObject;
    }

    @Override
    public LoginRecord clone() throws CloneNotSupportedException {
        return (LoginRecord) super.clone();
    }

    public void setLoginTimestamp(int loginTimestamp) {
        this.loginTimestamp = loginTimestamp;
    }

    public void setLogoutTimestamp(int logoutTimestamp) {
        this.logoutTimestamp = logoutTimestamp;
    }
}
