package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image uploaded to an LOA request (requestloaimages/members). image and url both hold the
 * image's address: the details screen shows image, the upload screen's list loads url.
 */
public class ImageHistoryItem {

    public int id;
    public String category;
    public String image;
    public String url;

    public ImageHistoryItem(JSONObject object) {
        this.id = object.optInt("detno");
        this.category = object.optString("categname");
        this.image = object.optString("imageurl");
        this.url = object.optString("imageurl");
    }

    public static ArrayList<ImageHistoryItem> parseList(JSONArray jsonObjects) {
        ArrayList<ImageHistoryItem> list = new ArrayList<ImageHistoryItem>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new ImageHistoryItem(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
