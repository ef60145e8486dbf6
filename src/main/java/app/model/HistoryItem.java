package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A claimed reward of the rewards history, with the reward code given when it was claimed.
 * Missing numbers read as 0 and missing text as an empty string.
 */
public class HistoryItem {
    /*
     * description
     * points
     * dateclaimed
     * rewardcode
     */

    // history metadata from record
    private int     points;
    private String  description, claimedDate, rewardCode;

    private HistoryItem(JSONObject aHistoryItem) {
        description = aHistoryItem.optString("description");
        points = aHistoryItem.optInt("points");
        claimedDate = aHistoryItem.optString("dateclaimed");
        rewardCode = aHistoryItem.optString("rewardcode");
    }

    // FUNCTIONS
    // Put all claimed rewards in an list (as records); a null array gives an empty list
    public static ArrayList<HistoryItem> fromJsonArray(JSONArray records){
        ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
        for(int i = 0; records != null && i < records.length(); i++){
            try {
                historyItems.add(new HistoryItem(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return historyItems;
    }

    // GETTERS
    public String getDescription(){
        return description;
    }

    public int getPoints(){
        return points;
    }

    public String getClaimedDate(){
        return claimedDate;
    }

    public String getRewardCode(){
        return rewardCode;
    }
}
