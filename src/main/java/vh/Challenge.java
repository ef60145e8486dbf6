/*
 * Turns challenge records from a JSON array into Challenge objects, with each public static method
 * applying its own filter before building one object per kept record. The filters draw on three
 * tests: a case-insensitive status match, an end date strictly after the current time (parsed as
 * yyyy-MM-dd'T'HH:mm:ss in the default time zone), and absence from a list of already-joined
 * challenges matched by challengeid. A record that throws JSONException or ParseException is
 * printed and skipped, so each method returns a possibly shorter list rather than failing. The
 * constructor is private, so instances only come from these methods.
 */
package vh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;

public class Challenge {
    /*
     * challengecode
     * challengeid
     * detno
     * teamcode
     * value
     * target
     * participants_count
     * rank
     * type
     * status
     * activity
     * metric
     * startdate
     * enddate
     * badge200
     * badge600
     * featured
     * image
     * title
     * description
     */

    // challenge metadata from record
    private int       progressValue, challengeCode, challengeId, target, participantCount, rank, memberCode;;
    /**
     * optString leaves these empty rather than null when a key is missing, and the int fields
     * above read as 0.
     */
    private String    type, status, activity, metric, startDate, endDate, badge200, badge600, imageUrl, title, description;
    private String    teamTitle, dateJoined;

    boolean           featured;

    /**
     * Every key is read with an opt getter, and none of these throws, so a sparse record never
     * makes the constructor fail; the callers' try blocks guard only the fetch of the element from
     * the array.
     */
    private Challenge(JSONObject aChallenge) {
        // challenge metadata from record
        // team code (memberCode) is read from "detno" or "teamcode" depending on the app config
        if(AppConfig.useV2) {
            memberCode = aChallenge.optInt("detno");
        }else{
            memberCode = aChallenge.optInt("teamcode");
        }
        progressValue = aChallenge.optInt("value");
        challengeCode = aChallenge.optInt("challengecode");
        challengeId = aChallenge.optInt("challengeid");
        target = aChallenge.optInt("target");
        participantCount = aChallenge.optInt("participants_count");
        rank = aChallenge.optInt("rank");
        type = aChallenge.optString("type");
        status = aChallenge.optString("status");
        activity = aChallenge.optString("activity");
        metric = aChallenge.optString("metric");
        startDate = aChallenge.optString("startdate");
        endDate = aChallenge.optString("enddate");
        badge200 = aChallenge.optString("badge200");
        badge600 = aChallenge.optString("badge600");
        // False when the key is missing or cannot be read as a boolean.
        featured = aChallenge.optBoolean("featured");
        imageUrl = aChallenge.optString("image");
        title = aChallenge.optString("title");
        description = aChallenge.optString("description");
        dateJoined = aChallenge.optString("datejoined");
        teamTitle = aChallenge.optString("teamtitle");

        // default the join date to now when missing
        if(dateJoined.trim().isEmpty()){
            // Uses the same pattern the filters parse end dates with, in the default time zone, so
            // a defaulted join date has the same shape.
            dateJoined = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime());
        }
    }

    // FUNCTIONS
    // Returns challenges with the given status
    public static ArrayList<Challenge> parseByStatus(JSONArray records, String status){
        ArrayList<Challenge> challenges = new ArrayList<Challenge>();

        // A null array yields an empty list instead of an exception.
        if(records != null) {
            for (int i = 0; i < records.length(); i++) {
                try {
                    // The status test runs on the raw record before building and ignores case; a
                    // null status argument matches nothing, because equalsIgnoreCase(null) is
                    // false.
                    if (records.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                        challenges.add(new Challenge(records.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    // Get all challenges with the given status that don't appear in the joined challenge list
    // (when that list is empty, only those whose end date has not passed)
    public static ArrayList<Challenge> parseNotJoinedByStatus(JSONArray challengesJSON, ArrayList<Challenge> joinedChallenges, String status){

        ArrayList<Challenge> challenges = new ArrayList<Challenge>();
        if (challengesJSON != null){
            for(int i = 0; i < challengesJSON.length(); i++){
                try {
                    // joinedChallenges must not be null, since its size is read for each record;
                    // an empty challengesJSON never reaches this line.
                    if(joinedChallenges.size() != 0) {
                        boolean matchFound = false;
                        // Linear scan by challengeid; a record missing the key reads as 0 and
                        // would match a joined challenge whose id is 0.
                        for (int j = 0; j < joinedChallenges.size(); j++) {
                            if (challengesJSON.getJSONObject(i).optInt("challengeid") == joinedChallenges.get(j).getChallengeId()) {
                                matchFound = true;
                                break;
                            }
                        }

                        if(!matchFound) {
                            if (challengesJSON.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                                challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                            }
                        }
                    }else{
                        if (challengesJSON.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                            // A missing enddate gives an empty string, which cannot parse.
                            String challengeEnddate = challengesJSON.getJSONObject(i).optString("enddate");
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            // The clock is read once per record here, whereas the other filters
                            // read it once before their loop.
                            Date now = Calendar.getInstance().getTime();
                            // only the first 21 characters of the end date are parsed
                            Date parsedEnddate = null;
                            try {
                                // At most the first 21 characters of the end date are used. The
                                // pattern consumes the first 19, and parse(String) ignores the
                                // rest.
                                parsedEnddate = df.parse(challengeEnddate.substring(0, Math.min(21, challengeEnddate.length())));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Keeps the challenge only when its end is strictly later than now.
                            // An end date that does not parse skips the record, as in parseNotEnded.
                            if(parsedEnddate != null && now.compareTo(parsedEnddate) < 0) {
                                challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    /**
     * Keeps every record whose end date lies after the current time, whatever its status; now is
     * taken once so all records are judged against the same instant.
     */
    public static ArrayList<Challenge> parseNotEnded(JSONArray records){
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        ArrayList<Challenge> challenges = new ArrayList<Challenge>();
        if(records != null) {
            for (int i = 0; i < records.length(); i++) {
                try {
                    // parse(String) reads from the start of the text and ignores anything after
                    // the pattern, so a value with extra trailing characters still parses, in the
                    // default time zone; empty or malformed text throws ParseException and the
                    // record is skipped.
                    Date end = df.parse(records.getJSONObject(i).optString("enddate"));

                    // before is strict, so a challenge ending at exactly this instant is dropped.
                    if (now.before(end)) {
                        challenges.add(new Challenge(records.getJSONObject(i)));
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    /**
     * Same end-date test as parseNotEnded followed by the case-insensitive status match. The date
     * is parsed first, so a record with a bad date is reported and skipped even when its status
     * would not have matched.
     */
    public static ArrayList<Challenge> parseActiveNotEnded(JSONArray records, String status){
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        ArrayList<Challenge> challenges = new ArrayList<Challenge>();
        if(records != null) {
            for (int i = 0; i < records.length(); i++) {
                try {
                    Date end = df.parse(records.getJSONObject(i).optString("enddate"));

                    if (now.before(end)) {
                        if(records.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                            challenges.add(new Challenge(records.getJSONObject(i)));
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    // Get all challenges that have not ended and don't appear in the joined challenge list
    public static ArrayList<Challenge> parseNotJoinedNotEnded(JSONArray challengesJSON, ArrayList<Challenge> joinedChallenges){
        // Each record is checked against the joined list first and then against its end date, with
        // one clock reading and one formatter for the whole call.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        ArrayList<Challenge> challenges = new ArrayList<Challenge>();
        if (challengesJSON != null){
            for(int i = 0; i < challengesJSON.length(); i++){
                try {
                    // With an empty joined list the id scan is skipped and the same end-date test
                    // applies, giving the same result as parseNotEnded on this array;
                    // joinedChallenges must not be null.
                    if(joinedChallenges.size() != 0) {
                        boolean matchFound = false;
                        for (int j = 0; j < joinedChallenges.size(); j++) {
                            // Matching uses challengeid only; the joined entries' status and dates
                            // are not consulted.
                            if (challengesJSON.getJSONObject(i).optInt("challengeid") == joinedChallenges.get(j).getChallengeId()) {
                                matchFound = true;
                                break;
                            }
                        }

                        if(!matchFound) {
                            Date end = df.parse(challengesJSON.getJSONObject(i).optString("enddate"));

                            if (now.before(end)) {
                                challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                            }
                        }
                    }else{
                        Date end = df.parse(challengesJSON.getJSONObject(i).optString("enddate"));

                        if (now.before(end)) {
                            challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    // Get all challenges with the given status that have not ended and don't appear in the joined challenge list
    public static ArrayList<Challenge> parseNotJoinedActiveNotEnded(JSONArray challengesJSON, ArrayList<Challenge> joinedChallenges, String status){
        // Applies the joined-id check, then the end date, then the status match; a record is kept
        // only when all three pass.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        ArrayList<Challenge> challenges = new ArrayList<Challenge>();
        if (challengesJSON != null){
            for(int i = 0; i < challengesJSON.length(); i++){
                try {
                    if(joinedChallenges.size() != 0) {
                        boolean matchFound = false;
                        for (int j = 0; j < joinedChallenges.size(); j++) {
                            if (challengesJSON.getJSONObject(i).optInt("challengeid") == joinedChallenges.get(j).getChallengeId()) {
                                matchFound = true;
                                break;
                            }
                        }

                        if(!matchFound) {
                            Date end = df.parse(challengesJSON.getJSONObject(i).optString("enddate"));

                            if (now.before(end)) {
                                if(challengesJSON.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                                    challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                                }
                            }
                        }
                    }else{
                        // Empty joined list: the same end-date and status tests run without the id
                        // scan.
                        Date end = df.parse(challengesJSON.getJSONObject(i).optString("enddate"));

                        if (now.before(end)) {
                            if(challengesJSON.getJSONObject(i).optString("status").equalsIgnoreCase(status)) {
                                challenges.add(new Challenge(challengesJSON.getJSONObject(i)));
                            }
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return challenges;
    }

    // GETTERS
    public String getActivity(){
        return activity;
    }

    public int getChallengeCode(){
        return challengeCode;
    }

    public int getChallengeId(){
        return challengeId;
    }

    // the challenge's id at the tracker partner API (challenges/{id}/participants)
    public int getTrackerId(){
        return challengeId;
    }

    /**
     * Never empty, since the constructor fills a missing join date with the time the object was
     * built.
     */
    public String getDateJoined(){
        return dateJoined;
    }

    public String getDescription(){
        return description;
    }

    public String getEndDate(){
        return endDate;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public String getMetric(){
        return metric;
    }

    /**
     * Raw rank from the record, 0 when absent.
     */
    public int getRank(){
        return rank;
    }

    public String getStartDate(){
        return startDate;
    }

    public String getStatus(){
        return status;
    }

    /**
     * Raw target, 0 when absent; nothing here relates it to progressValue.
     */
    public int getTarget(){
        return target;
    }

    // from AppConfig
    public int getTeamCode(){
        return memberCode;
    }

    public String getTeamTitle(){
        return teamTitle;
    }

    public String getTitle(){
        return title;
    }

    public String getType(){
        return type;
    }

    /**
     * The record's value key, 0 when absent.
     */
    public int getProgressValue(){
        return progressValue;
    }
}
