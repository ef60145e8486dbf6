/*
 * RecordCode holds one record number, code and description read from JSON. The static parseList
 * turns an array of such objects into a list.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordCode {

    public int recordNo;
    public String recordCode;
    public String description;

    /**
     * Missing keys read as 0 or an empty string instead of throwing.
     */
    public RecordCode(JSONObject data){
        this.recordNo = data.optInt("recordno");
        this.recordCode = data.optString("recordcode");
        this.description = data.optString("description");
    }

    /**
     * An element that is not a JSON object is skipped, and the loop goes on.
     */
    public static ArrayList<RecordCode> parseList(JSONArray arr){
        ArrayList<RecordCode> arrList = new ArrayList<RecordCode>();
        for (int i = 0; i<arr.length(); i++){
            try {
                arrList.add(new RecordCode(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrList;
    }

    public String getRecordCode() {
        return recordCode;
    }
}
