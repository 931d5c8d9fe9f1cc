/*
 * Records a player's remaining coin. It sends the base record's JSON plus coin_surplus, wrapped
 * under "coin".
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinRecord extends BaseRecord {

    protected int coinSurplus;

    public CoinRecord(Context appContext, String playerId, int coinSurplus) {
        super(appContext);
        this.playerId = playerId;
        this.coinSurplus = coinSurplus;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("coin_surplus", coinSurplus);
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        // Builds a new outer object on each call, e.g. {"coin":{…,"coin_surplus":140}}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coin", toJson());
        return jsonObject;
    }
}
