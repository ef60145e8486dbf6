/*
 * Turns a JSON array of progress records into ProgressRecord objects, each with a date string, a
 * metric and an integer value.
 */
package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressRecord {
    /*
     * progressdate
     * metric
     * value
     */

    // progress record
    private int       value;
    private String    progressDate, metric;

    private ProgressRecord(JSONObject aProgressRecord) {

        // progress record metadata from record
        progressDate = aProgressRecord.optString("progressdate");
        metric = aProgressRecord.optString("metric");
        // A missing or non-numeric value reads as 0; the date stays as the record's text and is
        // not parsed.
        value = aProgressRecord.optInt("value");
    }

    // FUNCTIONS
    // Put all progress records in an list (as records)
    public static ArrayList<ProgressRecord> parseProgress(JSONArray records){
        ArrayList<ProgressRecord> progressRecords = new ArrayList<ProgressRecord>();
        // Non-object elements throw JSONException and are skipped; records must not be null.
        for(int i = 0; i < records.length(); i++){
            try {
                progressRecords.add(new ProgressRecord(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return progressRecords;
    }

    // GETTERS
    public String getProgressDate(){
        return progressDate;
    }

    public int getValue() {
        return value;
    }
}
