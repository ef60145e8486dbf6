package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A claim row of members/getintervingdetails.
 */
public class AblClaim {

    public String providerName;
    public String claimType;
    public String dateAvailed;
    public double consumptionAmount;
    public int claimCode;

    public AblClaim(JSONObject object) {
        this.providerName = object.optString("providername");
        this.claimType = object.optString("claimtype");
        this.dateAvailed = object.optString("dateavailed");
        this.consumptionAmount = object.optDouble("consumptionamount", 0);
        this.claimCode = object.optInt("claimcode");
    }

    public static ArrayList<AblClaim> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<AblClaim> list = new ArrayList<AblClaim>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new AblClaim(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
