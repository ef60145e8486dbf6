package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A claim row of members/getclaimmbl; interveningNo names the intervening group of screen 6.
 */
public class ConsumptionRecord {

    public String category;
    public String dateAvailed;
    public String dateDischarged;
    public double basicAmount;
    public String interveningNo;
    public double remainingAmount;

    public ConsumptionRecord(JSONObject object) {
        this.category = object.optString("category");
        this.dateAvailed = object.optString("dateavailed");
        this.dateDischarged = object.optString("datedischarged");
        this.basicAmount = object.optDouble("basicamount", 0);
        this.interveningNo = object.optString("interveningno");
        this.remainingAmount = object.optDouble("remainingamount", 0);
    }

    public static ArrayList<ConsumptionRecord> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<ConsumptionRecord> list = new ArrayList<ConsumptionRecord>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new ConsumptionRecord(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
