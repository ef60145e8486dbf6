/*
 * Keeps one record's dashboard details in static fields, so every screen reads and writes the same
 * copy. reset starts a clean copy, the setters fill the scalar values and the getters read them
 * back. The list getters return the stored lists themselves, so items a caller adds to a returned
 * list are seen by every later getter call until reset.
 */
package app.config;

import java.util.ArrayList;

import app.claims.BillingItem;
import app.claims.CodeEntry;
import app.claims.Reminder;

/**
 * Static shared state. Before the first reset the strings are null. orNumber and orDate have no
 * setters and only ever read "" after reset.
 */
public class DashboardData {

    private static String providerName;
    private static String memberName;
    private static String amount;
    private static int memberCode;
    private static int providerCode;

    /**
     * The four lists start empty at class load and are only ever replaced by reset with new empty
     * lists, so their getters never return null.
     */
    private static ArrayList<Reminder> attachments = new ArrayList<>();
    private static ArrayList<BillingGroup> officialReceipts = new ArrayList<>();
    private static ArrayList<CodeEntry> orFiles = new ArrayList<>();
    private static ArrayList<BillingItem> breakdownItems = new ArrayList<>();
    private static String dateTransacted;
    private static String chiefComplaint;
    private static String benefitType;
    private static String orNumber;
    private static String orDate;
    private static String notice;
    private static String note;

    /**
     * New lists are assigned rather than the old ones cleared, so a list fetched before reset
     * keeps its items while later getters see an empty list. Strings become "" and the two codes
     * become 0.
     */
    public static void reset(){
        attachments = new ArrayList<>();
        orFiles = new ArrayList<>();
        breakdownItems = new ArrayList<>();
        officialReceipts = new ArrayList<>();
        providerName = "";
        memberName = "";
        providerCode = 0;
        amount = "";
        memberCode = 0;
        dateTransacted = "";
        chiefComplaint = "";
        benefitType = "";
        orNumber = "";
        orDate = "";
        notice = "";
        note = "";
    }

    public static String getDateTransacted() {
        return dateTransacted;
    }

    public static String getChiefComplaint() {
        return chiefComplaint;
    }

    public static String getMemberName() {
        return memberName;
    }

    public static ArrayList<Reminder> getAttachments() {
        return attachments;
    }

    public static String getOrDate() {
        return orDate;
    }

    public static ArrayList<BillingGroup> getOfficialReceipts() {
        return officialReceipts;
    }

    public static String getOrNumber() {
        return orNumber;
    }

    public static int getProviderCode() {
        return providerCode;
    }

    public static String getProviderName() {
        return providerName;
    }

    public static int getMemberCode() {
        return memberCode;
    }

    public static String getAmount() {
        return amount;
    }

    public static ArrayList<BillingItem> getBreakdownItems() {
        return breakdownItems;
    }

    public static ArrayList<CodeEntry> getOrFiles() {
        return orFiles;
    }

    public static String getBenefitType() { return benefitType; }

    /**
     * Each setter stores its argument as given, null included, with nothing checked or trimmed;
     * the next reset overwrites it.
     */
    public static void setDateTransacted(String dateTransacted) {
        DashboardData.dateTransacted = dateTransacted;
    }

    public static void setChiefComplaint(String chiefComplaint) {
        DashboardData.chiefComplaint = chiefComplaint;
    }

    public static void setMemberName(String memberName) {
        DashboardData.memberName = memberName;
    }

    public static void setProviderCode(int providerCode) {
        DashboardData.providerCode = providerCode;
    }

    public static void setProviderName(String providerName){ DashboardData.providerName = providerName; }

    public static void setMemberCode(int memberCode) {
        DashboardData.memberCode = memberCode;
    }

    public static void setAmount(String amount) {
        DashboardData.amount = amount;
    }

    public static void setBenefitType(String benefitType) {
        DashboardData.benefitType = benefitType;
    }

}
