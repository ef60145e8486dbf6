/*
 * Builds ClassGroup objects from JSON, each with identifiers, a total premium and its own list of
 * PlanDetail products. The constructor passes the nested productList array to PlanDetail.parseList
 * and then sorts the result with PlanDetail.BY_NAME, so getProducts returns plans in name order.
 * parseList applies the constructor to every object in a top-level array.
 */
package app.enrollment;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassGroup {

    String type;
    String className;
    String classCode;
    String classNo;
    int index;
    int enrolleeCode;
    int memberCode;
    int principalCode;
    double totalPremium;
    ArrayList<PlanDetail> products;

    public ClassGroup(JSONObject obj) {

        type = obj.optString("type");
        className = obj.optString("classname");
        classCode = obj.optString("classcode");
        classNo = obj.optString("classno");
        index = obj.optInt("index");
        enrolleeCode = obj.optInt("enrolleecode");
        memberCode = obj.optInt("membercode");
        principalCode = obj.optInt("principalcode");
        // optDouble gives NaN, not 0, when totalpremium is absent, so callers that compare or add
        // this value get NaN.
        totalPremium = obj.optDouble("totalpremium");

        products = PlanDetail.parseList(obj.optJSONArray("productList"));

        // The sort runs once, here. getProducts returns this same list, so a caller that adds or
        // reorders items changes the group's stored order.
        Collections.sort(products, PlanDetail.BY_NAME);


    }


    public static ArrayList<ClassGroup> parseList(JSONArray response) {
        ArrayList<ClassGroup> results = new ArrayList<ClassGroup>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new ClassGroup(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    public String getClassName() {
        return className;
    }

    public String getClassNo() {
        return classNo;
    }

    public int getEnrolleeCode() {
        return enrolleeCode;
    }

    public ArrayList<PlanDetail> getProducts() {
        return products;
    }

    public double getTotalPremium() {
        return totalPremium;
    }

    public String getType() {
        return type;
    }
}
