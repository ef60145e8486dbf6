/*
 * Groups one receipt's number, date, detail entries and fee items, and computes the total once
 * from the fees.
 */
package app.config;

import java.util.ArrayList;

import app.claims.BillingItem;
import app.claims.CodeEntry;

public class BillingGroup {
    private String orNumber;
    private String orDate;
    private String total;
    private ArrayList<CodeEntry> details = new ArrayList<>();
    private ArrayList<BillingItem> fees = new ArrayList<>();
    public BillingGroup(String orNumber, String orDate, ArrayList<CodeEntry> details, ArrayList<BillingItem> fees){
        this.orNumber = orNumber;
        this.orDate = orDate;
        double sum = 0.0;
        // The total is fixed here, so later changes to the stored fees list don't update it. A
        // null fees list throws NullPointerException. String.valueOf on a double keeps a decimal
        // point: fees of 100 and 50.5 give "150.5", one fee of 100 gives "100.0", and an empty
        // list gives "0.0".
        for (BillingItem fee : fees){
            sum = sum + fee.getAmount();
        }
        this.total = String.valueOf(sum);
        this.details = details;
        this.fees = fees;
    }

    public String getTotal() {
        return total;
    }

    public ArrayList<BillingItem> getFees() {
        return fees;
    }

    public String getOrDate() {
        return orDate;
    }

    public ArrayList<CodeEntry> getDetails() {
        return details;
    }

    public String getOrNumber() {
        return orNumber;
    }
}
