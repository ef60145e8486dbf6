package app.enrollment;

import java.util.ArrayList;

/**
 * One insured person in the local VEB cart: the name shown, the relationship, the plan classes
 * chosen for that person and the member code (0 for a dependent typed into the form). The screens
 * read the same values under several getter names.
 */
public class CoveragePlan {

    String name, relationship;
    ArrayList<PlanClass> planClasses;
    int memberCode;

    public CoveragePlan(String name, String relationship, ArrayList<PlanClass> planClasses, int memberCode) {
        this.name = name;
        this.relationship = relationship;
        this.planClasses = planClasses;
        this.memberCode = memberCode;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return relationship;
    }

    public ArrayList<PlanClass> getPlanClasses() {
        return planClasses;
    }

    public ArrayList<PlanClass> getPlans() {
        return planClasses;
    }

    public ArrayList<PlanClass> getClasses() {
        return planClasses;
    }

    public int getMemberCode() {
        return memberCode;
    }
}
