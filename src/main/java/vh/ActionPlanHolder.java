package vh;

/**
 * The habit program (action plan) open on the habit screens. HabitStatusFragment sets it when it
 * loads the program; the habit change screen and the habit rows read its id for their requests.
 */
public class ActionPlanHolder {
    public static Program actionPlan;
}
