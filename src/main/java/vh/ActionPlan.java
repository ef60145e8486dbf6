package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the id of one record. A missing "actionplanid" reads as 0.
 */
public class ActionPlan {
    /*
     * actionplanid
     */

    // detail record
    private int     actionPlanId;

    private ActionPlan(JSONObject aActionPlan) {
        // action plan id from record
        actionPlanId = aActionPlan.optInt("actionplanid");
    }

    // FUNCTIONS
    // Put all actions plans in an list (as records)
    public static ArrayList<ActionPlan> parseAll(JSONArray records){
        ArrayList<ActionPlan> actionPlans = new ArrayList<ActionPlan>();
        for(int i = 0; i < records.length(); i++){
            // Every element is added, except ones that are not JSON objects; those throw and are
            // skipped.
            try {
                // add all records
                actionPlans.add(new ActionPlan(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionPlans;
    }

    // GETTERS
    public int getActionPlanId(){
        return actionPlanId;
    }
}
