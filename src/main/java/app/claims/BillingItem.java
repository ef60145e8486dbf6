/*
 * BillingItem is a plain value holder for one billable line, pairing a label and amount with plan
 * and benefit codes. It is built only through its constructor and read back through a few getters.
 */
package app.claims;

public class BillingItem {

    private String label;
    private int detNo;
    private double amount;
    /**
     * Boxed Boolean, yet the constructor always sets it to false. No method of this class changes
     * it after that.
     */
    private Boolean active;
    private int planCode;
    private int saCode;
    private String benefitCode;
    private String planName;
    private String sobPlanCode;

    /**
     * The arguments run planCode, saCode, detNo, which is not the field order, so check the
     * order at each call.
     */
    public BillingItem(String label, double amount, int planCode, int saCode, int detNo, String benefitCode, String planName, String sobPlanCode){
        this.label = label;
        this.amount = amount;
        this.active = false;
        this.planCode = planCode;
        this.saCode = saCode;
        this.detNo = detNo;
        this.benefitCode = benefitCode;
        this.planName = planName;
        this.sobPlanCode = sobPlanCode;
    }

    public double getAmount() {
        return amount;
    }

    public int getDetNo() {
        return detNo;
    }

    public String getLabel() {
        return label;
    }

    public int getSaCode() {
        return saCode;
    }
}
