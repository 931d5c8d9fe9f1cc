/*
 * Gives a record's flat JSON fields, or that same object wrapped under its kind.
 */
package cn.obvotor.module.collect.event;

import org.json.JSONException;
import org.json.JSONObject;

public interface CollectRecord {

    JSONObject toJson() throws JSONException;

    /**
     * The record under its kind's key, as the server takes it.
     */
    JSONObject toWrappedJson() throws JSONException;
}
