package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A line of a claim's description (members/getclaimdescription).
 */
public class ClaimDescriptionLine {

    public String description;

    public ClaimDescriptionLine(JSONObject object) {
        this.description = object.optString("description");
    }

    public static ArrayList<ClaimDescriptionLine> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<ClaimDescriptionLine> list = new ArrayList<ClaimDescriptionLine>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new ClaimDescriptionLine(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
