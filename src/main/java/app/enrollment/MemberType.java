/*
 * Parses member-type records from a JSON array into MemberType objects, each holding a type code,
 * a description and a class order number.
 */
package app.enrollment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberType {
    String memberType;
    String description;
    int classOrder;

    public MemberType(JSONObject obj) {
        // Surrounding whitespace is trimmed, so a padded value like " A " becomes "A" and compares
        // equal to an unpadded one. A missing key gives an empty string.
        memberType = obj.optString("membertype").trim();
        description = obj.optString("description").trim();
        classOrder = obj.optInt("classorder");
    }

    public static ArrayList<MemberType> parseList(JSONArray response) {
        ArrayList<MemberType> results = new ArrayList<MemberType>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new MemberType(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    public String getDescription() {
        return description;
    }

    public String getMemberType() {
        return memberType;
    }
}
