/*
 * Parses titled plan notes from a JSON array, each with a description, a title and a plan number.
 */
package app.enrollment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanNote {
    String description;
    String title;
    int planNo;

    public PlanNote(JSONObject obj) {
        description = obj.optString("description");
        title = obj.optString("title");
        planNo = obj.optInt("planno");
    }

    public static ArrayList<PlanNote> parseList(JSONArray response) {
        ArrayList<PlanNote> results = new ArrayList<PlanNote>();

        for (int i = 0; i < response.length(); i++) {
            try {
                // Entries with a missing or empty title are dropped. The title is not trimmed, so
                // a title made only of spaces is still kept.
                if(!response.getJSONObject(i).optString("title").isEmpty()) {
                    results.add(new PlanNote(response.getJSONObject(i)));

                }
            } catch (JSONException e) {
                // An element that is not an object is logged and skipped.
                e.printStackTrace();
            }
        }

        return results;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
