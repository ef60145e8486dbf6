/*
 * Maps habit records from a JSON array into Habit objects, reading top-level progress fields, the
 * cadence type, the checkpoint list and a nested content block with badges, image, title, type and
 * descriptions. Each parse method walks the array, optionally keeps only records whose status
 * equals active, complete or inactive ignoring case, and builds one Habit per kept record. A
 * record that throws JSONException is printed and skipped.
 */
package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Habit {
    /*
     * id
     * active_slot_number
     * position
     * checkpoint_count
     * completed_checkpoint_count
     * status
     * date_started
     * date_completed
     * date_closed
     */

    // habit metadata from record
    private int       habitId, activeSlotNumber, position, checkpointCount, completedCheckpointCount;
    private String    status, badge200, badge600, image, title, type, shortDescription, longDescription;
    private String    dateStarted, dateCompleted, dateClosed, cadenceType;
    private ArrayList<String> checkpoints;

    /**
     * Expects cadence, checkpoints, content and content.badge to be present: optJSONObject and
     * optJSONArray return null for a missing key, the calls on that null throw
     * NullPointerException, and the parse methods catch only JSONException.
     */
    private Habit(JSONObject aHabit) {
        // habit metadata from record
        habitId = aHabit.optInt("id");
        // Numeric fields read as 0 and text fields as empty strings when a key is missing.
        activeSlotNumber = aHabit.optInt("active_slot_number");
        position = aHabit.optInt("position");
        checkpointCount = aHabit.optInt("checkpoint_count");
        completedCheckpointCount = aHabit.optInt("completed_checkpoint_count");
        status = aHabit.optString("status");
        dateStarted = aHabit.optString("date_started");
        dateCompleted = aHabit.optString("date_completed");
        dateClosed = aHabit.optString("date_closed");
        cadenceType = aHabit.optJSONObject("cadence").optString("type");

        // checkpoints
        checkpoints = new ArrayList<String>();
        final JSONArray checkpointsArray = aHabit.optJSONArray("checkpoints");
        for(int i = 0; i < checkpointsArray.length(); i++){
            try {
                // Each element is stored as its toString text, so an object or number checkpoint
                // becomes its JSON or numeric text; a JSONException here drops only that one
                // element.
                checkpoints.add(checkpointsArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject content = aHabit.optJSONObject("content");
        this.badge200 = content.optJSONObject("badge").optString("200x200");
        this.badge600 = content.optJSONObject("badge").optString("600x600");
        this.image = content.optString("image");
        this.title = content.optString("title");
        this.type = content.optString("type");
        this.shortDescription = content.optString("short_description");
        this.longDescription = content.optString("long_description");

        // replace one known badge URL with another
        if(badge200.equalsIgnoreCase("https://cdn-content-dev.example/thumbnail/_/200/200/crop/good/f5b391a1-ea9a-5a0a-874f-d933e66b0bd8.svg")) {
            // The comparison ignores case and only the 200x200 badge is swapped; badge600 keeps
            // the record's value.
            badge200 = "https://cdn-content-dev.example/thumbnail/_/200/200/crop/good/4f57702c-76a8-5fee-81ac-df7e786f131d.svg";
        }
    }

    // FUNCTIONS
    // Put all habits in an list (as records)
    public static ArrayList<Habit> parseAll(JSONArray records){
        // records must not be null.
        ArrayList<Habit> habits = new ArrayList<Habit>();
        for(int i = 0; i < records.length(); i++){
            try {
                // add all records
                habits.add(new Habit(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return habits;
    }

    // Put active habits in an list (as records)
    public static ArrayList<Habit> parseActive(JSONArray records){
        // Status is read from the raw record before construction, so records with other statuses
        // never reach the constructor or its content requirements.
        ArrayList<Habit> habits = new ArrayList<Habit>();
        for(int i = 0; i < records.length(); i++){
            try {
                // add only active habits
                if(records.getJSONObject(i).optString("status").equalsIgnoreCase("active")){
                    habits.add(new Habit(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return habits;
    }

    /**
     * Matches the status text complete, ignoring case only; a record reading completed is not
     * kept.
     */
    public static ArrayList<Habit> parseComplete(JSONArray records){
        ArrayList<Habit> habits = new ArrayList<Habit>();
        for(int i = 0; i < records.length(); i++){
            try {
                // add only complete habits
                if(records.getJSONObject(i).optString("status").equalsIgnoreCase("complete")){
                    habits.add(new Habit(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return habits;
    }

    // Put inactive habits in an list (as records)
    public static ArrayList<Habit> parseInactive(JSONArray records){
        ArrayList<Habit> habits = new ArrayList<Habit>();
        for(int i = 0; i < records.length(); i++){
            try {
                // add only inactive habits
                if(records.getJSONObject(i).optString("status").equalsIgnoreCase("inactive")){
                    habits.add(new Habit(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return habits;
    }

    // GETTERS
    public int getActiveSlotNumber(){ return activeSlotNumber; }

    public int getCheckpointCount(){
        return checkpointCount;
    }

    /**
     * Returns the habit's own list, not a copy, so changes made by the caller show up in this
     * Habit.
     */
    public ArrayList<String> getCheckpoints(){
        return checkpoints;
    }

    /**
     * Both counts come straight from the record; nothing checks them against the size of the
     * checkpoints list.
     */
    public int getCompletedCheckpointCount(){ return completedCheckpointCount; }

    public String getDateStarted(){
        return dateStarted;
    }

    public int getHabitId(){ return habitId; }

    public String getLongDescription(){
        return longDescription;
    }

    public String getShortDescription(){
        return shortDescription;
    }

    public String getStatus(){
        return status;
    }

    public String getTitle(){
        return title;
    }

}
