package app.config;

import java.util.ArrayList;

import app.claims.BillingItem;
import app.claims.CodeEntry;

/**
 * total is worked out once, in the constructor. Later changes to the fees list do not update it.
 */
public class BillingGroup {
    private String title;
    private String code;
    private String total;
    private ArrayList<CodeEntry> details = new ArrayList<>();
    private ArrayList<BillingItem> fees = new ArrayList<>();
    public BillingGroup(String title, String code, ArrayList<CodeEntry> details, ArrayList<BillingItem> fees){
        this.title = title;
        this.code = code;
        // Sum of the fee amounts as a double string. For example, 100.0 and 50.5 give "150.5", and
        // no fees give "0.0". A null fees list throws NullPointerException.
        double sum = 0.0;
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

    public String getCode() {
        return code;
    }

    public ArrayList<CodeEntry> getDetails() {
        return details;
    }

    public String getTitle() {
        return title;
    }
}
