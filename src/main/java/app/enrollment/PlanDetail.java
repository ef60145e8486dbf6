/*
 * Holds one plan line read from JSON: plan code and name, identifiers, a limit amount, a premium
 * and an eligible-calls count. parseList converts a whole array. The BY_NAME comparator orders
 * plans by plan name, and ClassGroup uses it to sort its products.
 */
package app.enrollment;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDetail {
    String sobPlanName, sobPlanCode;
    int planNo, detNo;
    double limitAmount;
    int classNo;
    int enrolleeCode;
    int eligibleCalls;
    double totalPremium;

    /**
     * compareTo is case-sensitive and compares characters, so "Zeta" sorts before "alpha". A plan
     * with no name holds an empty string and sorts first.
     */
    public static Comparator<PlanDetail> BY_NAME =
            new Comparator<PlanDetail>() {
                public int compare(PlanDetail left, PlanDetail right) {
                    return left.getSobPlanName().compareTo(right.getSobPlanName());
                }
            };

    public PlanDetail(JSONObject obj) {
        sobPlanCode = obj.optString("sobplancode");
        sobPlanName = obj.optString("sobplanname");
        planNo = obj.optInt("planno");
        detNo = obj.optInt("detno");
        // limitAmount becomes NaN when its key is missing, while the int fields fall back to 0.
        limitAmount = obj.optDouble("limitamount");
        classNo = obj.optInt("classno");
        enrolleeCode = obj.optInt("enrolleecode");
        totalPremium = obj.optInt("totalpremium");
        eligibleCalls = obj.optInt("eligiblecalls");

    }

    public double getLimitAmount() {
        return limitAmount;
    }

    public int getEligibleCalls() {
        return eligibleCalls;
    }

    public static ArrayList<PlanDetail> parseList(JSONArray response) {
        ArrayList<PlanDetail> results = new ArrayList<PlanDetail>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new PlanDetail(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    public String getSobPlanName() {
        return sobPlanName;
    }
}
