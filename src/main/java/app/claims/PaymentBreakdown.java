/*
 * PaymentBreakdown holds one amount line of a payment order, read from JSON. PaymentOrder parses
 * its "paymentbreakdownList" through parseList and sums getAmount into its own total.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBreakdown {

    private int detNo;
    private int orCode;
    private double amount;
    private int saCode;
    private int planCode;
    private int benefitLimitDetNo;
    private String dateEncoded;
    private String saDescription;


    public PaymentBreakdown(JSONObject data){

        this.detNo = data.optInt("detno");
        this.orCode = data.optInt("orcode");
        // A missing or non-numeric "amount" gives NaN. That NaN carries into PaymentOrder's total,
        // making it NaN too.
        this.amount = data.optDouble("amount");
        this.saCode = data.optInt("sacode");
        this.planCode = data.optInt("plancode");
        this.benefitLimitDetNo = data.optInt("benefitlimitdetno");
        this.dateEncoded = data.optString("dateencoded");
        this.saDescription = data.optString("sadescription");


    }


    /**
     * Elements that are not JSON objects are skipped, so the list may be shorter than the array.
     */
    public static ArrayList<PaymentBreakdown> parseList(JSONArray arr){

        ArrayList<PaymentBreakdown> arrList = new ArrayList<PaymentBreakdown>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new PaymentBreakdown(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }

    public double getAmount() {
        return amount;
    }

    public String getSaDescription() {
        return saDescription;
    }
}
