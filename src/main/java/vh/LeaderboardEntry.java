package vh;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rank comes from the caller, not from the record. Missing numbers read as 0 and missing text as
 * an empty string.
 */
public class LeaderboardEntry {
    /*
     * membername
     * memberno
     * firstname
     * lastname
     * profileurl
     * value
     * detno
     */

    // leaderboard entry metadata from record
    private int     detno, score, rank;
    private String  lastName, firstName, memberName, memberNumber, profileUrl;
    // shown for an entry built by the caller (the user's own entry) or by parseList with a metric
    private String  title, progress;
    private boolean mine;

    // an entry the caller fills through the setters; text starts empty
    public LeaderboardEntry() {
        lastName = firstName = memberName = memberNumber = profileUrl = title = progress = "";
    }

    private LeaderboardEntry(JSONObject aLeaderboardEntry, int aRank) {
        // leaderboard entry metadata from record
        detno = aLeaderboardEntry.optInt("detno");
        score = aLeaderboardEntry.optInt("value");
        lastName = aLeaderboardEntry.optString("lastname");
        firstName = aLeaderboardEntry.optString("firstname");
        memberName = aLeaderboardEntry.optString("membername");
        memberNumber = aLeaderboardEntry.optString("memberno");
        profileUrl = aLeaderboardEntry.optString("profileurl");
        rank = aRank;
    }

    // FUNCTIONS
    // Put all entries in an list (as records)
    public static ArrayList<LeaderboardEntry> rankMembers(JSONArray records){
        ArrayList<LeaderboardEntry> leaderboardEntries = new ArrayList<LeaderboardEntry>();
        int count;
        count = 1;
        for(int i = 0; i < records.length(); i++){
            try {
                // This entry is used only for the name check. A fresh entry with the same rank is
                // what gets added.
                LeaderboardEntry entry = new LeaderboardEntry(records.getJSONObject(i), count);
                // add only if there is a name (not filtered out)
                if(!entry.getMemberName().isEmpty()) {
                    // first in list so add and continue
                    if (leaderboardEntries.isEmpty()) {
                        leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                    } else {
                        if (records.getJSONObject(i).optInt("value") == records.getJSONObject(i - 1).optInt("value")) {
                            // add record with same count
                            leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                        } else {
                            // increment count and add new record
                            count++;
                            leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return leaderboardEntries;
    }

    // Put all entries from the fourth onwards in an list (as records)
    public static ArrayList<LeaderboardEntry> rankMembersFromFourth(JSONArray records){
        ArrayList<LeaderboardEntry> leaderboardEntries = new ArrayList<LeaderboardEntry>();
        int count;
        count = 4;
        for(int i = 3; i < records.length(); i++){
            try {
                // first in list so add and continue
                if(i == 3) {
                    leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                }else{
                    if(records.getJSONObject(i).optInt("value") == records.getJSONObject(i - 1).optInt("value")){
                        // add record with same count
                        leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                    }else{
                        // increment count and add new record
                        count++;
                        leaderboardEntries.add(new LeaderboardEntry(records.getJSONObject(i), count));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return leaderboardEntries;
    }

    // Ranked entries as rankMembers, each with its value as progress text for the metric:
    // duration "1 hr 5 m" or "45 m", steps "12,345", distance (metres) "2.5 km"
    public static ArrayList<LeaderboardEntry> parseList(JSONArray records, String metric){
        ArrayList<LeaderboardEntry> leaderboardEntries = rankMembers(records);
        for(LeaderboardEntry entry : leaderboardEntries){
            float value = entry.getScore();
            if(metric.equalsIgnoreCase("duration")) {
                if (value >= 60) {
                    entry.progress = ((int) value) / 60 + " hr " + ((int) value) % 60 + " m";
                } else {
                    entry.progress = value + " m";
                }
            }else if(metric.equalsIgnoreCase("steps")) {
                entry.progress = new DecimalFormat("#,###,###").format(value);
            }else {
                entry.progress = new DecimalFormat("#.##").format(value / 1000) + " km";
            }
        }
        return leaderboardEntries;
    }

    // Returns the rank (as rankMembers counts it) of the record whose "detno" is the member code
    public static int findRank(JSONArray records, int memberCode){
        int count = 1;
        boolean listed = false;
        for(int i = 0; i < records.length(); i++){
            try {
                if(listed && !records.getJSONObject(i).optString("membername").isEmpty() && records.getJSONObject(i).optInt("value") != records.getJSONObject(i - 1).optInt("value")){
                    count++;
                }
                listed |= !records.getJSONObject(i).optString("membername").isEmpty();
                if(records.getJSONObject(i).optInt("detno") == memberCode){
                    return count;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Returns the score value of the record whose "detno" is the member code
    public static int findValue(JSONArray records, int memberCode){
        for(int i = 0; i < records.length(); i++){
            try {
                if(records.getJSONObject(i).optInt("detno") == memberCode){
                    return records.getJSONObject(i).optInt("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Returns member's index value from member number
    public static int indexOfMember(JSONArray records, String memberNumber){
        for(int i = 0; i < records.length(); i++){
            try {
                if(memberNumber.trim().equalsIgnoreCase(records.getJSONObject(i).optString("memberno").trim())){
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // Returns member's score value from member number
    public static int scoreOfMember(JSONArray records, String memberNumber){
        for(int i = 0; i < records.length(); i++){
            try {
                if(memberNumber.trim().equalsIgnoreCase(records.getJSONObject(i).optString("memberno").trim())){
                    return records.getJSONObject(i).optInt("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    // GETTERS
    public String getMemberName() {
        return memberName;
    }

    public String getMemberNumber(){
        return memberNumber;
    }

    public String getProfileUrl(){
        return profileUrl;
    }

    public int getRank(){
        return rank;
    }

    public int getScore() {
        return score;
    }

    // SETTERS
    public void setScore(int score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setRank(String rank) {
        this.rank = Integer.parseInt(rank);
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
