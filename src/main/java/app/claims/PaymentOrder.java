/*
 * PaymentOrder holds one payment order with its attachments and amount breakdowns, read from JSON.
 * The constructor first fills the two nested lists through Attachment.parseList and
 * PaymentBreakdown.parseList, then sums the breakdown amounts into totalAmount. Claim builds these
 * through parseList for its "sendimagepaymentList".
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrder {


    private int detNo;
    private int sendImageCode;
    private int orType;
    private String orNo;
    private String orDate;
    private double totalAmount;

    /**
     * Both lists start empty, so the getters return a list even when the JSON has no such arrays.
     */
    private ArrayList<PaymentBreakdown> breakdowns = new ArrayList<>();
    private ArrayList<Attachment> attachments = new ArrayList<>();


    public PaymentOrder(JSONObject data){

        this.detNo = data.optInt("detno");
        this.sendImageCode = data.optInt("sendimagecode");
        this.orType = data.optInt("ortype");
        this.orNo = data.optString("orno");
        this.orDate = data.optString("ordate");

        // A missing key, a non-array value or an empty array all leave the default empty list in
        // place.
        JSONArray attachmentArr = data.optJSONArray("attachmentList");
        if (attachmentArr!=null){
            if (attachmentArr.length()>0){
                this.attachments = Attachment.parseList(attachmentArr);
            }
        }

        JSONArray breakdownArr = data.optJSONArray("paymentbreakdownList");
        if (breakdownArr != null) {
            if (breakdownArr.length()>0){
                this.breakdowns = PaymentBreakdown.parseList(breakdownArr);
            }
        }


        // This must run after the breakdowns are parsed. The sum is taken once, here; later
        // changes to the list from getBreakdowns do not update it. For example, amounts 100.0 and
        // 250.5 give 350.5, no breakdowns give 0.0, and any NaN amount makes the total NaN.
        double totalAmount = 0.0;


        for (PaymentBreakdown item : breakdowns){

            totalAmount += item.getAmount();

        }

        this.totalAmount = totalAmount;


    }


    /**
     * Non-object elements are skipped with a printed stack trace.
     */
    public static ArrayList<PaymentOrder> parseList(JSONArray arr){

        ArrayList<PaymentOrder> arrList = new ArrayList<PaymentOrder>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new PaymentOrder(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getDetNo() {
        return detNo;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getOrDate() {
        return orDate;
    }

    public String getOrNo() {
        return orNo;
    }

    public ArrayList<PaymentBreakdown> getBreakdowns() {
        return breakdowns;
    }

}
