package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A number the member can call for a teleconsultation: the hotline from getmedgatecontact and the
 * rows of the telemedicine provider's GetContactNumbers list ({"contactname", "contactno"}).
 */
public class ContactItem {

    private final String name;
    private final String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /** The hotline (title, number) first when there is one, then one item for each row of the array. */
    public static ArrayList<ContactItem> fromJsonArray(JSONArray array, String title, String number) {
        ArrayList<ContactItem> items = new ArrayList<>();
        if (number != null && !number.isEmpty()) {
            items.add(new ContactItem(title, number));
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null) {
                items.add(new ContactItem(row.optString("contactname"), row.optString("contactno")));
            }
        }
        return items;
    }
}
