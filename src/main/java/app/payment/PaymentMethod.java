/*
 * Turns JSON records into PaymentMethod objects with a status, a code and a name; fromJsonArray
 * converts every object entry of an array through the constructor and returns them in array order.
 */
package app.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {
    public int status;
    public String paymentMethodCode;
    public String paymentMethodName;

    public PaymentMethod(JSONObject bankObject) {
        // Missing keys fall back to defaults: 0 for the status and an empty string for both text
        // fields.
        this.status = bankObject.optInt("Status");
        this.paymentMethodCode = bankObject.optString("Payment_method_code");
        this.paymentMethodName = bankObject.optString("Payment_method_name");
    }

    // Using this method we will return Arraylist of PaymentMethod
    public static ArrayList<PaymentMethod> fromJsonArray(JSONArray paymentMethod) {
        ArrayList<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();
        for (int i = 0; i < paymentMethod.length(); i++) {
            JSONObject paymentMethodObject;
            try {
                paymentMethodObject = paymentMethod.getJSONObject(i);
                // A failing getJSONObject jumps straight to the catch, so that entry is dropped
                // and only a stack trace records it. The returned list can therefore hold fewer
                // methods than the array length.
                paymentMethodList.add(new PaymentMethod(paymentMethodObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paymentMethodList;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }
}
