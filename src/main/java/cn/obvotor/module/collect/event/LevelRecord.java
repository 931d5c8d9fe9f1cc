/*
 * Level event record that adds the player level and either a join or a leave timestamp, in
 * seconds, to the base fields, then nests the result under "level" for sending.
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelRecord extends BaseRecord {

    protected int joinTimestamp;
    protected int leaveTimestamp;

    protected int playerLevel;

    public LevelRecord(Context appContext, String playerId, int playerLevel) {
        super(appContext);
        this.playerId = playerId;
        this.playerLevel = playerLevel;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Only one timestamp is written and join wins whenever it is non-zero: a record marked
        // only with markLeave emits leave_timestamp, and one never marked emits leave_timestamp 0.
        if (0 != joinTimestamp) {
            jsonObject.put("join_timestamp", joinTimestamp);
        } else {
            jsonObject.put("leave_timestamp", leaveTimestamp);
        }
        jsonObject.put("player_level", playerLevel);
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("level", toJson());
        return jsonObject;
    }

    public void markJoin() {
        joinTimestamp = currentTimeSeconds();
    }

    public void markLeave() {
        leaveTimestamp = currentTimeSeconds();
    }
}
