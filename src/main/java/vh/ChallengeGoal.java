/*
 * Turns a JSON array of goal records into ChallengeGoal objects, each holding an activity, a
 * metric, a target and a current value.
 */
package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeGoal {
    /*
     * activity
     * metric
     * target
     * value
     */

    // challenge goal record
    private int       target, value;
    private String    activity, metric;

    /**
     * Private, so instances come only from parseGoals.
     */
    private ChallengeGoal(JSONObject aChallengeGoal) {

        // challenge goal metadata from record
        activity = aChallengeGoal.optString("activity");
        metric = aChallengeGoal.optString("metric");
        // A missing target or value reads as 0.
        target = aChallengeGoal.optInt("target");
        value = aChallengeGoal.optInt("value");
    }

    // FUNCTIONS
    // Put all challenge goals in an list (as records)
    public static ArrayList<ChallengeGoal> parseGoals(JSONArray records){
        ArrayList<ChallengeGoal> statGoals = new ArrayList<ChallengeGoal>();
        // records must not be null; an element that is not an object throws JSONException and is
        // printed and skipped, so the list can be shorter than the array.
        for(int i = 0; i < records.length(); i++){
            try {
                statGoals.add(new ChallengeGoal(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statGoals;
    }

    // GETTERS
    public String getActivity(){
        return activity;
    }

    public String getMetric(){
        return metric;
    }

    public int getTarget() {
        return target;
    }

    public int getValue() {
        return value;
    }
}
