package app.claims;

/**
 * A billing item built in code, not parsed from JSON. active always starts false.
 */
public class BillingItem {

    private String label;
    private int position;
    private double amount;
    private Boolean active;
    private int quantity;
    private int count;
    private String note;
    private String reference;
    private String remarks;

    /**
     * The arguments run quantity, count, position, which is not the field order, so check the
     * order at each call.
     */
    public BillingItem(String label, double amount, int quantity, int count, int position, String note, String reference, String remarks){
        this.label = label;
        this.amount = amount;
        this.active = false;
        this.quantity = quantity;
        this.count = count;
        this.position = position;
        this.note = note;
        this.reference = reference;
        this.remarks = remarks;
    }

    public double getAmount() {
        return amount;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
