package app.config;

import java.util.ArrayList;

import app.claims.BillingItem;
import app.claims.CodeEntry;
import app.claims.Reminder;

/**
 * Static shared state. Before the first reset the strings are null. address, email and
 * summary-like fields without setters only ever read "" after reset.
 */
public class DashboardData {

    private static String headline;
    private static String subtitle;
    private static String label;
    private static int pageIndex;
    private static int count;

    private static ArrayList<Reminder> entries = new ArrayList<>();
    private static ArrayList<BillingGroup> groups = new ArrayList<>();
    private static ArrayList<CodeEntry> services = new ArrayList<>();
    private static ArrayList<BillingItem> charges = new ArrayList<>();
    private static String title;
    private static String summary;
    private static String status;
    private static String address;
    private static String email;
    private static String notice;
    private static String note;

    /**
     * The lists are replaced, not cleared, so references obtained from earlier getters keep their
     * old contents.
     */
    public static void reset(){
        entries = new ArrayList<>();
        services = new ArrayList<>();
        charges = new ArrayList<>();
        groups = new ArrayList<>();
        headline = "";
        subtitle = "";
        count = 0;
        label = "";
        pageIndex = 0;
        title = "";
        summary = "";
        status = "";
        address = "";
        email = "";
        notice = "";
        note = "";
    }

    public static String getTitle() {
        return title;
    }

    public static String getSummary() {
        return summary;
    }

    public static String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the live list. Changes made by a caller are seen by every reader until the next
     * reset.
     */
    public static ArrayList<Reminder> getEntries() {
        return entries;
    }

    public static String getEmail() {
        return email;
    }

    public static ArrayList<BillingGroup> getGroups() {
        return groups;
    }

    public static String getAddress() {
        return address;
    }

    public static int getCount() {
        return count;
    }

    public static String getHeadline() {
        return headline;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static String getLabel() {
        return label;
    }

    public static ArrayList<BillingItem> getCharges() {
        return charges;
    }

    public static ArrayList<CodeEntry> getServices() {
        return services;
    }

    public static String getStatus() { return status; }

    public static void setTitle(String title) {
        DashboardData.title = title;
    }

    public static void setSummary(String summary) {
        DashboardData.summary = summary;
    }

    public static void setSubtitle(String subtitle) {
        DashboardData.subtitle = subtitle;
    }

    public static void setCount(int count) {
        DashboardData.count = count;
    }

    public static void setHeadline(String headline){ DashboardData.headline = headline; }

    public static void setPageIndex(int pageIndex) {
        DashboardData.pageIndex = pageIndex;
    }

    public static void setLabel(String label) {
        DashboardData.label = label;
    }

    public static void setStatus(String status) {
        DashboardData.status = status;
    }

}
