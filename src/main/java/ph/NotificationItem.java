/*
 * Maps one notification JSON object onto public fields and turns a JSON array into a list of them,
 * logging and dropping elements that are not objects.
 */
package ph;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationItem {

    public String notificationType;
    public String dateNotified;
    public int notificationCode;
    public int sourceCode;
    public boolean seen;
    public String notification;


    public NotificationItem(JSONObject object){
        this.notificationType = object.optString("notificationtype");
        this.dateNotified = object.optString("datenotified");
        // notificationcode and sourcecode fall back to 0 when absent or not numeric, so a real 0
        // cannot be told apart from a missing value.
        this.notificationCode = object.optInt("notificationcode");
        this.sourceCode = object.optInt("sourcecode");
        // A missing seen becomes false, so absent data reads as unseen.
        this.seen = object.optBoolean("seen");
        this.notification = object.optString("notification");
    }

    public static ArrayList<NotificationItem> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<NotificationItem> users = new ArrayList<NotificationItem>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                users.add(new NotificationItem(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
