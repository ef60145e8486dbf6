/*
 * Turns a JSON array of objects into HmoItem values, each holding a number and a description.
 */
package app.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HmoItem {
    private String description;
    private Integer hmoNo;
    public HmoItem(JSONObject obj){
        // A missing "hmono" reads as 0, never null, even though the field is an Integer.
        hmoNo = obj.optInt("hmono");
        description = obj.optString("description");
    }

    public static ArrayList<HmoItem> parseList(JSONArray array) {
        ArrayList<HmoItem> items = new ArrayList<>();
        // An entry that isn't a JSON object is logged and skipped, so the result can be shorter
        // than the array. A null array throws NullPointerException.
        for(int i=0;i<array.length();i++){
            try {
                items.add(new HmoItem(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
    public String getDescription() {
        return description;
    }

    public Integer getHmoNo() {
        return hmoNo;
    }
}
