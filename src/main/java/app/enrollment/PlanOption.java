/*
 * Holds a plan offer parsed from JSON: name, code, tooltip, identifiers, a limit, a base premium
 * with three alternative rates, and matching eligible-call counts. parseList keeps every array
 * element. filterByRateType keeps only the offers whose premium for a chosen rate type is nonzero.
 * BY_LIMIT and BY_NAME let callers sort the results by limit amount or by plan name.
 */
package app.enrollment;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanOption {
    String sobPlanName, tooltip, sobPlanCode;
    int planNo;
    int compCode;
    /**
     * These boxed Doubles are filled from optDouble, so a missing key stores NaN rather than null
     * or 0.
     */
    Double premiumAmount, limitAmount, premiumRate3, premiumRate6, premiumRate12;
    int eligibleCalls;
    int eligibleCall3;
    int eligibleCall6;
    int eligibleCall12;

    public static Comparator<PlanOption> BY_LIMIT =
            new Comparator<PlanOption>() {
                public int compare(PlanOption left, PlanOption right) {
                    // Double.compareTo orders numerically and puts NaN after every other value, so
                    // offers without a limitamount sort last. For example, limits 50000, NaN and
                    // 20000 sort to 20000, 50000, NaN.
                    return left.getLimitAmount().compareTo(right.getLimitAmount());
                }
            };
    public static Comparator<PlanOption> BY_NAME =
            new Comparator<PlanOption>() {
                public int compare(PlanOption left, PlanOption right) {
                    // Uses case-sensitive string order. A missing name is an empty string and
                    // sorts first.
                    return left.getSobPlanName().compareTo(right.getSobPlanName());
                }
            };
    public PlanOption(JSONObject obj) {
        tooltip = obj.optString("tooltip");
        sobPlanCode = obj.optString("sobplancode");
        sobPlanName = obj.optString("sobplanname");
        planNo = obj.optInt("planno");

        compCode = obj.optInt("compcode");
        premiumAmount = obj.optDouble("premiumamount");
        limitAmount = obj.optDouble("limitamount");
        premiumRate3 = obj.optDouble("premiumrate3");
        premiumRate6 = obj.optDouble("premiumrate6");
        premiumRate12 = obj.optDouble("premiumrate12");

        eligibleCalls = obj.optInt("eligiblecalls");
        eligibleCall3 = obj.optInt("eligiblecall3");
        eligibleCall6 = obj.optInt("eligiblecall6");
        eligibleCall12 = obj.optInt("eligiblecall12");

    }

    public static ArrayList<PlanOption> parseList(JSONArray response) {
        ArrayList<PlanOption> results = new ArrayList<PlanOption>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new PlanOption(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * rateType picks which premium field must be nonzero: 1 uses premiumamount, 2 uses
     * premiumrate3, 3 uses premiumrate6 and 4 uses premiumrate12. Any other value matches no case,
     * adds nothing and returns an empty list.
     */
    public static ArrayList<PlanOption> filterByRateType(JSONArray response, int rateType) {
        ArrayList<PlanOption> results = new ArrayList<PlanOption>();

        for (int i = 0; i < response.length(); i++) {
            try {

                Boolean isAdd = false;

                switch (rateType) {
                    case 1:
                        // A missing key gives NaN, and NaN != 0 is true, so an offer that lacks
                        // the selected field is kept. Only an explicit 0 excludes an offer. For
                        // rateType 3, a premiumrate6 of 0 drops the offer and 150.5 keeps it.
                        if(response.getJSONObject(i).optDouble("premiumamount") != (double)0) {
                            isAdd = true;
                        }
                        break;

                    case 2:
                        if(response.getJSONObject(i).optDouble("premiumrate3") != (double)0) {
                            isAdd = true;
                        }
                        break;

                    case 3:
                        if(response.getJSONObject(i).optDouble("premiumrate6") != (double)0) {
                            isAdd = true;
                        }
                        break;

                    case 4:
                        if(response.getJSONObject(i).optDouble("premiumrate12") != (double)0) {
                            isAdd = true;
                        }
                        break;
                }

                if(isAdd) {
                    // The element is fetched again to build the full PlanOption, so every field is
                    // parsed, not only the one tested.
                    results.add(new PlanOption(response.getJSONObject(i)));

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return results;
    }

    public int getEligibleCall12() {
        return eligibleCall12;
    }

    public int getEligibleCall3() {
        return eligibleCall3;
    }

    public int getEligibleCall6() {
        return eligibleCall6;
    }

    public int getEligibleCalls() {
        return eligibleCalls;
    }

    public Double getLimitAmount() {
        return limitAmount;
    }

    public int getPlanNo() {
        return planNo;
    }

    public Double getPremiumAmount() {
        return premiumAmount;
    }

    public Double getPremiumRate12() {
        return premiumRate12;
    }

    public Double getPremiumRate3() {
        return premiumRate3;
    }

    public Double getPremiumRate6() {
        return premiumRate6;
    }

    public String getSobPlanName() {
        return sobPlanName;
    }

    public String getTooltip() {
        return tooltip;
    }
}
