package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plan row of members/lifebenefits.
 */
public class LifeBenefit {

    private String planName;
    private double benefitAmount;

    public LifeBenefit(JSONObject object) {
        this.planName = object.optString("planname");
        this.benefitAmount = object.optDouble("benefitamount", 0);
    }

    public String getPlanName() {
        return planName;
    }

    public double getBenefitAmount() {
        return benefitAmount;
    }

    public static ArrayList<LifeBenefit> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<LifeBenefit> list = new ArrayList<LifeBenefit>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new LifeBenefit(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
