/*
 * Maps a member's JSON record onto a Member object: names, relationship, dates, civil status,
 * codes, coverage, product and three rider values. parseList converts every object in an array.
 * parseAccountType1 and parseAccountType3 build the same objects but keep only the entries whose
 * accounttype is 1 or 3. Several parsed fields, such as suffix and age, have no getter here.
 */
package app.enrollment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Member {

    /**
     * Text fields keep the raw strings from the payload. Dates stay as strings and are not parsed.
     */
    String firstName, lastName, miName, suffix, membername, relationship, birthdate, civilstatusname, gender, dateencoded, dateapproved;
    /**
     * Numeric codes fall back to 0 when their key is missing or not numeric, so a stored 0 cannot
     * be told apart from an absent value.
     */
    int accounttype, enrolleecode, membercode, principalcode, approvedby, age, civilstatus, coverage, product, rider1, rider2, rider3;

    double totalpremium;

    public int getAccountType() {
        return accounttype;
    }

    public String getDateApproved() {
        return dateapproved;
    }

    public int getMemberCode() {
        return membercode;
    }

    public int getProduct() {
        return product;
    }


    public int getCoverage() {
        return coverage;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMemberName() {
        return membername;
    }

    public String getCivilStatusName() {
        return civilstatusname;
    }

    public String getRelationship() {
        return relationship;
    }

    public int getApprovedBy() {
        return approvedby;
    }

    public int getEnrolleeCode() {
        return enrolleecode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiName() {
        return miName;
    }


    public String getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthdate;
    }

    public int getRider1() {
        return rider1;
    }

    public int getRider2() {
        return rider2;
    }

    public int getRider3() {
        return rider3;
    }

    /**
     * The primitive double field is boxed on return, so the result is never null. A missing
     * totalpremium comes back as NaN.
     */
    public Double getTotalPremium() {
        return totalpremium;
    }

    public Member(JSONObject obj) {

        firstName = obj.optString("firstname");
        lastName = obj.optString("lastname");
        miName = obj.optString("miname");
        suffix = obj.optString("suffix");
        membername = obj.optString("membername");
        relationship = obj.optString("relationship");
        birthdate = obj.optString("birthdate");
        civilstatusname = obj.optString("civilstatusname");
        gender = obj.optString("gender");
        dateencoded = obj.optString("dateencoded");
        dateapproved = obj.optString("dateapproved");
        accounttype = obj.optInt("accounttype");
        enrolleecode = obj.optInt("enrolleecode");
        membercode = obj.optInt("membercode");
        principalcode = obj.optInt("principalcode");
        approvedby = obj.optInt("approvedby");
        age = obj.optInt("age");
        totalpremium = obj.optInt("totalpremium");
        civilstatus = obj.optInt("civilstatus");
        coverage = obj.optInt("coverage");
        product = obj.optInt("product");
        rider1 = obj.optInt("rider1");
        rider2 = obj.optInt("rider2");
        rider3 = obj.optInt("rider3");

        // This optDouble read is the value the field keeps, so a fractional premium such as
        // 1250.75 is preserved.
        totalpremium = obj.optDouble("totalpremium");


    }

    public static ArrayList<Member> parseList(JSONArray response) {
        ArrayList<Member> results = new ArrayList<Member>();

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject obj = response.getJSONObject(i);
                results.add(new Member(obj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Reads each element once for the test and again to build the Member. An element without
     * accounttype gets 0 from optInt and is left out.
     */
    public static ArrayList<Member> parseAccountType3(JSONArray response) {
        ArrayList<Member> results = new ArrayList<Member>();

        for (int i = 0; i < response.length(); i++) {
            try {
                if(response.getJSONObject(i).optInt("accounttype") == 3 ) {
                    results.add(new Member(response.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Uses the same filter as parseAccountType3 but requires the value 1. Each element therefore
     * appears in at most one of the two results.
     */
    public static ArrayList<Member> parseAccountType1(JSONArray response) {
        ArrayList<Member> results = new ArrayList<Member>();

        for (int i = 0; i < response.length(); i++) {
            try {
                if(response.getJSONObject(i).optInt("accounttype") == 1 ) {
                    results.add(new Member(response.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }
}
