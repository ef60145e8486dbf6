package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward of the rewards screen (ways to earn points, gift checks to redeem). code holds the
 * gift check's amount. Missing numbers read as 0 and missing text as an empty string.
 */
public class RewardItem {
    /*
     * id
     * code
     * description
     * points
     * validuntil
     */

    // reward metadata from record
    public int      id, code;
    private int     points;
    private String  description, validUntil;

    private RewardItem(JSONObject aReward) {
        id = aReward.optInt("id");
        code = aReward.optInt("code");
        description = aReward.optString("description");
        points = aReward.optInt("points");
        validUntil = aReward.optString("validuntil");
    }

    // FUNCTIONS
    // Put all rewards in an list (as records); a null array gives an empty list
    public static ArrayList<RewardItem> fromJsonArray(JSONArray records){
        ArrayList<RewardItem> rewardItems = new ArrayList<RewardItem>();
        for(int i = 0; records != null && i < records.length(); i++){
            try {
                rewardItems.add(new RewardItem(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rewardItems;
    }

    // GETTERS
    public String getDescription(){
        return description;
    }

    public int getPoints(){
        return points;
    }

    public String getValidUntil(){
        return validUntil;
    }
}
