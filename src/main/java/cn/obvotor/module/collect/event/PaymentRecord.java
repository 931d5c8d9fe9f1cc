/*
 * Records a purchase. It puts the amount, payment channel, currency, gold coins, order id and
 * level on top of the base record's JSON and sends the result wrapped under "payment".
 */
package cn.obvotor.module.collect.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecord extends BaseRecord {

    protected float amount;
    /**
     * The field and its JSON key keep the spelling "chanel", so anything that reads the record
     * must use "payment_chanel".
     */
    protected String paymentChanel;
    protected String currency;
    protected int goldCoin;
    protected String orderId;
    protected int level;

    public PaymentRecord(Context appContext, String playerId, float amount, String paymentChanel,
                         String currency, int goldCoin, String orderId, int level) {
        super(appContext);
        this.playerId = playerId;
        this.amount = amount;
        this.paymentChanel = paymentChanel;
        this.currency = currency;
        this.goldCoin = goldCoin;
        this.orderId = orderId;
        this.level = level;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // The float widens to a double on put. 6.5f reads back as exactly 6.5, but a value such as
        // 6.1f comes back as 6.099999904632568.
        jsonObject.put("amount", amount);
        jsonObject.put("payment_chanel", paymentChanel);
        jsonObject.put("currency", currency);
        jsonObject.put("gold_coin", goldCoin);
        jsonObject.put("order_id", orderId);
        jsonObject.put("level", level);
        return jsonObject;
    }

    @Override
    public JSONObject toWrappedJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("payment", toJson());
        return jsonObject;
    }
}
