package app.enrollment;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Reads a JSON array of texts into a list, in array order.
 */
public class JsonStringParser {

    public static ArrayList<String> toStringList(JSONArray response) {
        ArrayList<String> results = new ArrayList<String>();

        for (int i = 0; i < response.length(); i++) {
            results.add(response.optString(i));
        }

        return results;
    }
}
