/*
 * Maps JSON records holding a class code, a class name and two numeric identifiers onto
 * ClassDetail objects. parseList walks an array and builds one object per element through the
 * constructor.
 */
package app.enrollment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetail {

    String classCode, className;
    int classDetNo, detNo;

    /**
     * Missing keys leave empty strings in the text fields and 0 in the numbers, so an incomplete
     * record still builds an object.
     */
    public ClassDetail(JSONObject obj) {
        classCode = obj.optString("classcode");
        className = obj.optString("classname");
        classDetNo = obj.optInt("classdetno");
        detNo = obj.optInt("detno");
    }

    public static ArrayList<ClassDetail> parseList(JSONArray response) {
        ArrayList<ClassDetail> results = new ArrayList<ClassDetail>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new ClassDetail(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    public String getClassCode() {
        return classCode;
    }

    public int getClassDetNo() {
        return classDetNo;
    }

    public String getClassName() {
        return className;
    }

    public int getDetNo() {
        return detNo;
    }
}
