/*
 * Turns JSON records into PaymentDetail objects carrying a status, a code and a name;
 * fromJsonArray reads each array entry as a JSON object and passes it to the constructor,
 * collecting the results in array order.
 */
package app.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetail {
    public int status;
    public String paymentDetailCode;
    public String paymentDetailName;

    public PaymentDetail(JSONObject paymentDetailObject) {
        // Missing keys give defaults instead of exceptions: 0 for the status and an empty string
        // for code and name.
        this.status = paymentDetailObject.optInt("Status");
        this.paymentDetailCode = paymentDetailObject.optString("Payment_detail_code");
        this.paymentDetailName = paymentDetailObject.optString("Payment_detail_name");
    }

    // Using this method we will return Arraylist of PaymentDetail
    public static ArrayList<PaymentDetail> fromJsonArray(JSONArray paymentDetail) {
        ArrayList<PaymentDetail> paymentDetailList = new ArrayList<PaymentDetail>();
        for (int i = 0; i < paymentDetail.length(); i++) {
            JSONObject paymentDetailObject;
            try {
                // If entry i is not a JSON object, getJSONObject throws, the add is skipped and
                // the loop continues. For example, a three-entry array with one string entry
                // yields two details.
                paymentDetailObject = paymentDetail.getJSONObject(i);
                paymentDetailList.add(new PaymentDetail(paymentDetailObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paymentDetailList;
    }

    public String getPaymentDetailName() {
        return paymentDetailName;
    }
}
