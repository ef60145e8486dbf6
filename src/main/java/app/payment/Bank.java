/*
 * Turns JSON records into Bank objects holding a status and a bank name; fromJsonArray walks a
 * JSON array and builds one Bank per entry through the constructor.
 */
package app.payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank {
    public int status;
    public String bankName;

    public Bank(JSONObject bankObject) {
        // A missing "Status" key yields 0 rather than throwing.
        this.status = bankObject.optInt("Status");
        this.bankName = bankObject.optString("Bank_name");
    }

    // Using this method we will return Arraylist of Bank
    public static ArrayList<Bank> fromJsonArray(JSONArray bank) {
        ArrayList<Bank> bankList = new ArrayList<Bank>();
        for (int i = 0; i < bank.length(); i++) {
            JSONObject staffObject;
            try {
                // A non-object entry throws here; the catch prints the trace and skips it, so the
                // list can be shorter than the array.
                staffObject = bank.getJSONObject(i);
                bankList.add(new Bank(staffObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bankList;
    }

    public String getBankName() {
        return bankName;
    }
}
