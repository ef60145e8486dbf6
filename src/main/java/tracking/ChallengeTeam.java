package tracking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;

/**
 * One team of a team challenge (wellness/getchallengeteamsaccount). The team code is read from
 * "detno" or "teamcode" depending on AppConfig.useV2, as in vh.Challenge. Missing numbers read as
 * 0 and missing text as an empty string.
 */
public class ChallengeTeam {
    /*
     * detno
     * teamcode
     * teamname
     * progress
     * participants
     */

    // team metadata from record
    private int     teamCode, participants;
    private float   progress;
    private String  teamName;

    private ChallengeTeam(JSONObject aTeam) {
        if(AppConfig.useV2) {
            teamCode = aTeam.optInt("detno");
        }else{
            teamCode = aTeam.optInt("teamcode");
        }
        teamName = aTeam.optString("teamname");
        progress = (float) aTeam.optDouble("progress", 0);
        participants = aTeam.optInt("participants");
    }

    // FUNCTIONS
    // Put all teams in an list (as records); a null array gives an empty list
    public static ArrayList<ChallengeTeam> parseTeams(JSONArray records){
        ArrayList<ChallengeTeam> teams = new ArrayList<ChallengeTeam>();
        for(int i = 0; records != null && i < records.length(); i++){
            try {
                teams.add(new ChallengeTeam(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return teams;
    }

    // GETTERS
    public int getTeamCode(){
        return teamCode;
    }

    public String getTeamName(){
        return teamName;
    }

    public float getProgress(){
        return progress;
    }

    public int getParticipants(){
        return participants;
    }
}
