/*
 * Mission event record that adds the mission id and name plus one join or leave timestamp to the
 * base fields, nesting the result under "mission". CollectApi builds a fresh one for each join or
 * leave call.
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionRecord extends BaseRecord {

    protected String missionId;
    protected String missionName;

    protected int joinTimestamp;
    protected int leaveTimestamp;

    public MissionRecord(Context appContext, String playerId, String missionId, String missionName) {
        super(appContext);
        this.playerId = playerId;
        this.missionId = missionId;
        this.missionName = missionName;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("mission_id", missionId);
        jsonObject.put("mission_name", missionName);
        // A non-zero joinTimestamp takes priority; otherwise leave_timestamp is written even if
        // markLeave was never called, giving 0.
        if (0 != joinTimestamp) {
            jsonObject.put("join_timestamp", joinTimestamp);
        } else {
            jsonObject.put("leave_timestamp", leaveTimestamp);
        }
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mission", toJson());
        return jsonObject;
    }

    public void markJoin() {
        joinTimestamp = currentTimeSeconds();
    }

    public void markLeave() {
        leaveTimestamp = currentTimeSeconds();
    }
}
