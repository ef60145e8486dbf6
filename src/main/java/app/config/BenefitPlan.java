/*
 * Stores a benefit plan read from a JSON object, but every field is static. Constructing a
 * BenefitPlan therefore overwrites values shared by all instances, and the static getters return
 * whatever the last construction set. Before any construction, the Boolean and String fields are
 * null and the numbers are 0.
 */
package app.config;

import org.json.JSONObject;

public class BenefitPlan {
    private static double mblAmount;
    private static double ipAmount;
    private static String rnbAmountChar;
    private static String opAmountChar;
    private static int teleConsult;
    private static Boolean dental;
    private static Boolean lifeAccount;
    private static double insuranceCoverage;
    private static Boolean telemedicine;
    private static int eligibleCalls;
    private static String ipLimitType;
    private static String opLimitType;

    /**
     * Clears only mblAmount; the other fields keep their last values.
     */
    public static void resetMblAmount(){
        mblAmount = 0.0;
    }
    /**
     * Missing keys read as NaN for the doubles, 0 for the ints, false for the Booleans and "" for
     * the strings. So getMblAmount returns NaN, not 0, when "mblamount" is absent.
     */
    public BenefitPlan(JSONObject obj){
        mblAmount = obj.optDouble("mblamount");
        ipAmount = obj.optDouble("ipamount");
        rnbAmountChar = obj.optString("rnbamountchar");
        opAmountChar = obj.optString("opamountchar");
        teleConsult = obj.optInt("teleconsult");
        dental = obj.optBoolean("dental");
        lifeAccount = obj.optBoolean("lifeaccount");
        insuranceCoverage = obj.optDouble("insurancecoverage");
        telemedicine = obj.optBoolean("telemedicine");
        eligibleCalls = obj.optInt("eligiblecalls");
        ipLimitType = obj.optString("iplimittype");
        opLimitType = obj.optString("oplimittype");
    }

    /**
     * Unboxing this result before any construction throws NullPointerException, since the field
     * starts null.
     */
    public static Boolean getDental() {
        return dental;
    }

    public static int getEligibleCalls() {
        return eligibleCalls;
    }

    public static double getInsuranceCoverage() {
        return insuranceCoverage;
    }

    public static String getIpLimitType() {
        return ipLimitType;
    }

    public static Boolean getLifeAccount() {
        return lifeAccount;
    }

    public static double getIpAmount() {
        return ipAmount;
    }

    public static double getMblAmount() {
        return mblAmount;
    }

    public static String getOpAmountChar() {
        return opAmountChar;
    }

    public static String getRnbAmountChar() {
        return rnbAmountChar;
    }

    public static String getOpLimitType() {
        return opLimitType;
    }

    public static int getTeleConsult() {
        return teleConsult;
    }

    public static Boolean getTelemedicine() {
        return telemedicine;
    }
}
