/*
 * Builds Program objects from JSON program records, reading counts and status from the top level
 * and badges, image, title and description from a nested content block. Three filters choose which
 * records become programs: status active, a completion date present, or not already listed as a
 * non-closed program in a given list. Records that raise JSONException are printed and skipped.
 */
package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program {
    /*
     * id
     * active_slot_count
     * habit_count
     * required_habit_count
     * status
     * date_completed
     */

    // program metadata from record
    private int     programId, activeSlotCount, habitCount, requiredHabitCount;
    private String  status, badge200, badge600, image, title, description;

    /**
     * Needs content and content.badge in the record; without them optJSONObject returns null, the
     * next call throws NullPointerException, and the parse methods catch only JSONException.
     */
    private Program(JSONObject aProgram) {
        // program metadata from record
        programId = aProgram.optInt("id");
        activeSlotCount = aProgram.optInt("active_slot_count");
        habitCount = aProgram.optInt("habit_count");
        requiredHabitCount = aProgram.optInt("required_habit_count");
        status = aProgram.optString("status");

        JSONObject content = aProgram.optJSONObject("content");
        this.badge200 = content.optJSONObject("badge").optString("200x200");
        this.badge600 = content.optJSONObject("badge").optString("600x600");
        this.image = content.optString("image");
        this.title = content.optString("title");
        this.description = content.optString("description");
    }

    // FUNCTIONS
    public static ArrayList<Program> parseActive(JSONArray records){
        ArrayList<Program> programs = new ArrayList<Program>();
        for(int i = 0; i < records.length(); i++){
            try {
                // getString, unlike optString, throws JSONException when status is missing, so
                // such a record is skipped rather than treated as not active.
                if(records.getJSONObject(i).getString("status").equalsIgnoreCase("active")){
                    programs.add(new Program(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    public static ArrayList<Program> parseCompleted(JSONArray records){
        ArrayList<Program> programs = new ArrayList<Program>();
        for(int i = 0; i < records.length(); i++){
            try {
                // A record counts as completed unless its date_completed text equals null ignoring
                // case; a missing key throws and skips the record.
                if(!records.getJSONObject(i).getString("date_completed").equalsIgnoreCase("null")){
                    programs.add(new Program(records.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    // Get all programs that have no matching, non-closed entry in the given program list
    public static ArrayList<Program> parseNotListed(JSONArray programsJSON, ArrayList<Program> activePrograms){

        ArrayList<Program> programs = new ArrayList<Program>();
        for(int i = 0; i < programsJSON.length(); i++){
            try {
                // A record is dropped only when activePrograms holds a program with the same id
                // and a status other than closed. Example: id 7 listed as closed is returned
                // again, id 7 listed as active is left out, and an id absent from the list is
                // returned.
                boolean matchFound = false;
                for (int j = 0; j < activePrograms.size(); j++) {
                    if (activePrograms.get(j).getId() == programsJSON.getJSONObject(i).optInt("id")) {
                        if (!activePrograms.get(j).getStatus().equalsIgnoreCase("closed")) {
                            matchFound = true;
                            break;
                        }
                    }
                }
                if(!matchFound){
                    programs.add(new Program(programsJSON.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    // GETTERS
    public int getActiveSlotCount(){
        return activeSlotCount;
    }

    public String getDescription(){
        return description;
    }

    public int getId(){
        return programId;
    }

    public String getImage(){
        return image;
    }

    public int getRequiredHabitCount(){
        return requiredHabitCount;
    }

    public String getStatus(){
        return status;
    }

    public String getTitle(){
        return title;
    }
}
