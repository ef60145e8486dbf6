package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;

/**
 * The team code comes from "detno" or "teamcode" depending on AppConfig.useV2.
 */
public class ChallengeResult {
    /*
     * challengecode
     * value
     * detno
     * teamcode
     * description
     */

    // challenge result record
    private String  description;
    private int     challengeCode, teamCode;
    private Double  value;

    private ChallengeResult(JSONObject aChallengeResult) {

        // result metadata from record
        challengeCode = aChallengeResult.optInt("challengecode");
        // from app config: team code is read from "detno" or "teamcode"
        if(AppConfig.useV2) {
            teamCode = aChallengeResult.optInt("detno");
        }else{
            teamCode = aChallengeResult.optInt("teamcode");
        }
        // A missing or non-numeric "value" gives NaN, so the boxed value is never null.
        value = aChallengeResult.optDouble("value");
        description = aChallengeResult.optString("description");
    }

    // FUNCTIONS
    // Put all challenge results in an list (as records)
    public static ArrayList<ChallengeResult> parseResults(JSONArray records){
        ArrayList<ChallengeResult> challengeResults = new ArrayList<ChallengeResult>();
        for(int i = 0; i < records.length(); i++){
            try {
                // This instance only tests the description. Records with an empty or missing
                // description are dropped, and a fresh instance is added for the rest.
                ChallengeResult challengeResult = new ChallengeResult(records.getJSONObject(i));
                // only add if description is not empty
                if(!challengeResult.getDescription().isEmpty()){
                    challengeResults.add(new ChallengeResult(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return challengeResults;
    }

    // GETTERS
    public String getDescription(){
        return description;
    }

    public int getTeamCode() {
        return teamCode;
    }

    public Double getValue() {
        return value;
    }
}
