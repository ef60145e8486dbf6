/*
 * BenefitPlan holds one benefit plan row read from a JSON object, and the static parseList turns a
 * whole JSON array into a list of them. Its fields have no access modifier, so other classes in
 * app.claims can read and change them directly, not only through the getters.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitPlan {

    int detNo;
    int planCode;
    int saCode;
    String sobPlanCode;
    String planName;
    String benefitCode;
    String description;



    /**
     * Missing keys do not throw here: the int fields read as 0 and the string fields read as an
     * empty string.
     */
    public BenefitPlan(JSONObject data){

        this.detNo = data.optInt("detno");
        this.planCode = data.optInt("plancode");
        this.saCode = data.optInt("sacode");
        this.sobPlanCode = data.optString("sobplancode");
        this.planName = data.optString("planname");
        this.benefitCode = data.optString("benefitcode");
        this.description = data.optString("description");


    }


    /**
     * A non-object element throws JSONException inside the loop and is skipped. The loop goes on,
     * so the result keeps the array's order but may be shorter than the array.
     */
    public static ArrayList<BenefitPlan> parseList(JSONArray arr){

        ArrayList<BenefitPlan> arrList = new ArrayList<BenefitPlan>();

        for (int i = 0; i < arr.length(); i++) {
            try {
                arrList.add(new BenefitPlan(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrList;

    }

    public String getBenefitCode() {
        return benefitCode;
    }

    public String getDescription() {
        return description;
    }

    public int getDetNo() {
        return detNo;
    }

    public int getPlanCode() {
        return planCode;
    }

    public String getPlanName() {
        return planName;
    }

    public int getSaCode() {
        return saCode;
    }

    public String getSobPlanCode() {
        return sobPlanCode;
    }
}
