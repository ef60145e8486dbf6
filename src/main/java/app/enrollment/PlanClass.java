package app.enrollment;

import java.util.ArrayList;

/**
 * One chosen benefit class (package or rider) with its summed premium, the coverage period text
 * ("" for a regular package, "1 month" ... "12 months" for a prepaid one) and its plan options.
 * The screens read the same values under several getter names.
 */
public class PlanClass {

    int detNo, classDetNo;
    String classCode, className;
    double premium;
    String duration;
    ArrayList<PlanOption> planOptions;

    public PlanClass(int detNo, int classDetNo, String classCode, String className, double premium, String duration, ArrayList<PlanOption> planOptions) {
        this.detNo = detNo;
        this.classDetNo = classDetNo;
        this.classCode = classCode;
        this.className = className;
        this.premium = premium;
        this.duration = duration;
        this.planOptions = planOptions;
    }

    public int getDetNo() {
        return detNo;
    }

    /**
     * The class number sent to the server is the detno.
     */
    public int getClassNo() {
        return detNo;
    }

    public int getClassDetNo() {
        return classDetNo;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassName() {
        return className;
    }

    public String getDisplayName() {
        return className;
    }

    public String getProductName() {
        return classCode;
    }

    public double getPremium() {
        return premium;
    }

    public double getPrice() {
        return premium;
    }

    public double getTotalPremium() {
        return premium;
    }

    public String getDuration() {
        return duration;
    }

    public String getPeriod() {
        return duration;
    }

    public ArrayList<PlanOption> getPlanOptions() {
        return planOptions;
    }
}
