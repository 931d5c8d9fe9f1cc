/*
 * Records an item spend. It sends the base record's JSON plus the item id, name, count and coins
 * used, wrapped under "consumption".
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumptionRecord extends BaseRecord {

    protected String itemId;
    protected String itemName;
    protected int itemNum;
    protected int coinUsed;

    /**
     * playerId is inherited from BaseRecord, whose constructor takes only the context, so it is
     * set here after super.
     */
    public ConsumptionRecord(Context appContext, String playerId, String itemId, String itemName,
                             int itemNum, int coinUsed) {
        super(appContext);
        this.playerId = playerId;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemNum = itemNum;
        this.coinUsed = coinUsed;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // super.toJson() runs first, so these four keys sit beside the shared ones, and put would
        // replace any shared key of the same name.
        JSONObject jsonObject = super.toJson();
        jsonObject.put("item_id", itemId);
        jsonObject.put("item_name", itemName);
        jsonObject.put("item_num", itemNum);
        jsonObject.put("coin_used", coinUsed);
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("consumption", toJson());
        return jsonObject;
    }
}
