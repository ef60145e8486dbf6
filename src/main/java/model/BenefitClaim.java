package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A claim row of members/getclaimabl.
 */
public class BenefitClaim {

    public String providerName;
    public String claimType;
    public String dateAvailed;
    public double consumptionAmount;
    public int claimCode;

    public BenefitClaim(JSONObject object) {
        this.providerName = object.optString("providername");
        this.claimType = object.optString("claimtype");
        this.dateAvailed = object.optString("dateavailed");
        this.consumptionAmount = object.optDouble("consumptionamount", 0);
        this.claimCode = object.optInt("claimcode");
    }

    public static ArrayList<BenefitClaim> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<BenefitClaim> list = new ArrayList<BenefitClaim>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new BenefitClaim(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
