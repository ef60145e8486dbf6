/*
 * Holds the summary fields of one claim read from a JSON object, and turns a JSON array into a
 * list of them, skipping elements that are not objects.
 */
package ph;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimSummary {

    public String caseNo;
    public String dateAvailed;
    public String providerName;
    public String claimType;
    public double eobAmount;

    public ClaimSummary(JSONObject object){
        this.caseNo = object.optString("caseno");
        this.dateAvailed = object.optString("dateavailed");
        this.providerName = object.optString("providername");
        this.claimType = object.optString("claimtype");
        // A missing or non-numeric eobamount becomes NaN, not 0.
        this.eobAmount = object.optDouble("eobamount");
    }

    public static ArrayList<ClaimSummary> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<ClaimSummary> users = new ArrayList<ClaimSummary>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Dropped elements are only logged, so callers cannot tell how many were lost.
                users.add(new ClaimSummary(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
