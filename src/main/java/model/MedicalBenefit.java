package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plan row of members/benefitplans; the plan type (MBL, DDL, ABL) picks the detail screen.
 */
public class MedicalBenefit {

    private String planName;
    private String limitType;
    private double limitAmount;
    private String unit;
    private String planType;
    private int planCode;

    public MedicalBenefit(JSONObject object) {
        this.planName = object.optString("planname");
        this.limitType = object.optString("limittype");
        this.limitAmount = object.optDouble("limitamount", 0);
        this.unit = object.optString("unit");
        this.planType = object.optString("plantype");
        this.planCode = object.optInt("plancode");
    }

    public String getPlanName() {
        return planName;
    }

    public String getLimitType() {
        return limitType;
    }

    public double getLimitAmount() {
        return limitAmount;
    }

    public String getUnit() {
        return unit;
    }

    public String getPlanType() {
        return planType;
    }

    public int getPlanCode() {
        return planCode;
    }

    public static ArrayList<MedicalBenefit> parseList(JSONArray jsonObjects) {
        ArrayList<MedicalBenefit> list = new ArrayList<MedicalBenefit>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new MedicalBenefit(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
