package vh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity tracker of the partner API (an element of "items" in its trackers answers).
 * Missing text reads as an empty string.
 */
public class Tracker {
    /*
     * code
     * name
     * type
     * icon_url
     */

    // tracker metadata from record
    private String  code, iconUrl, name, type;

    public Tracker(String code, String iconUrl, String name) {
        this.code = code;
        this.iconUrl = iconUrl;
        this.name = name;
    }

    private Tracker(JSONObject aTracker) {
        code = aTracker.optString("code");
        name = aTracker.optString("name");
        type = aTracker.optString("type");
        iconUrl = aTracker.optString("icon_url");
    }

    // FUNCTIONS
    // Put all trackers in an list (as records); a null array gives an empty list
    public static ArrayList<Tracker> parseList(JSONArray records){
        ArrayList<Tracker> trackers = new ArrayList<Tracker>();
        for(int i = 0; records != null && i < records.length(); i++){
            try {
                trackers.add(new Tracker(records.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trackers;
    }

    // Trackers in records whose code is not among the connected ones
    public static ArrayList<Tracker> parseAvailable(JSONArray records, ArrayList<Tracker> connected){
        ArrayList<Tracker> trackers = new ArrayList<Tracker>();
        for(Tracker tracker : parseList(records)){
            boolean matchFound = false;
            for(Tracker c : connected){
                if(c.getCode().equalsIgnoreCase(tracker.getCode())){
                    matchFound = true;
                    break;
                }
            }
            if(!matchFound){
                trackers.add(tracker);
            }
        }
        return trackers;
    }

    // GETTERS
    public String getCode(){
        return code;
    }

    public String getName(){
        return name;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public String getType(){
        return type;
    }
}
