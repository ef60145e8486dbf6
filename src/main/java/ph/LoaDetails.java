/*
 * Copies a JSON object's fields into private fields once, in the constructor, and exposes them
 * only through getters, so an instance does not change after parsing; fromJson turns a JSON array
 * into a list of these. Several getters are named differently from their fields and JSON keys,
 * which matters when tracing a value back to the payload. Missing strings read as empty and
 * missing ints as 0.
 */
package ph;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaDetails {

    private int claimCode;
    private double maxCreditLimit;
    private int caseNo;
    private String loa;
    private String dateIssued;
    private String loaValidity;
    private String nameOfPatient;
    private String companyName;
    private int age;
    private String gender;
    private String contactNo;
    private String dateAdmission;
    private String principalMember;
    private String hospitalName;
    private int fixedDeductible;
    private String remarks;
    private String procedures;
    private String procedureIndex;
    private int philhealth;
    private int coinsurance;
    private String diagnosis;
    private String roomNo;
    private String roomRate;
    private String roomCategory;
    private String claimProcedures;
    private String doctorName;
    private int roomLimit;
    private String roomLimitCategory;
    private boolean noCashout;
    private String loaIssuer;
    private double excessBalance;

    public LoaDetails(JSONObject object){
        this.claimCode = object.optInt("claimcode");
        // NaN when maxcreditlimit is absent, because it is read with optDouble and no default.
        this.maxCreditLimit = object.optDouble("maxcreditlimit");
        // Parsed as an int here, whereas ClaimDetail and ClaimSummary keep caseno as text; a
        // caseno that is absent or not numeric ends up 0.
        this.caseNo = object.optInt("caseno");
        this.loa = object.optString("loa");
        this.dateIssued = object.optString("dateissued");
        this.loaValidity = object.optString("loavalidity");
        this.nameOfPatient = object.optString("nameofpatient");
        this.companyName = object.optString("companyname");
        this.age = object.optInt("age");
        this.gender = object.optString("gender");
        this.contactNo = object.optString("contactno");
        this.dateAdmission = object.optString("dateadmission");
        this.principalMember = object.optString("principalmember");
        this.hospitalName = object.optString("hospitalname");
        // fixeddeductible, philhealth, coinsurance and roomlimit are read as ints, so a fractional
        // JSON value is truncated (1500.75 becomes 1500) and an absent one becomes 0.
        this.fixedDeductible = object.optInt("fixeddeductible");
        this.remarks = object.optString("remarks");
        this.procedures = object.optString("procedures");
        this.procedureIndex = object.optString("procedureindex");
        this.philhealth = object.optInt("philhealth");
        this.coinsurance = object.optInt("coinsurance");
        this.diagnosis = object.optString("diagnosis");
        this.roomNo = object.optString("roomno");
        // Room rate stays text, so getRoomRate returns an empty string rather than 0 when the key
        // is absent.
        this.roomRate = object.optString("roomrate");
        this.roomCategory = object.optString("roomcategory");
        this.claimProcedures = object.optString("claimprocedures");
        this.doctorName = object.optString("doctorname");
        this.roomLimit = object.optInt("roomlimit");
        this.roomLimitCategory = object.optString("roomlimitcategory");
        // False when nocashout is absent.
        this.noCashout = object.optBoolean("nocashout");
        this.loaIssuer = object.optString("loaissuer");
        // Unlike maxCreditLimit, a missing excessbalance gives 0 rather than NaN.
        this.excessBalance = object.optDouble("excessbalance", 0);
    }

    public static ArrayList<LoaDetails> fromJson(JSONArray jsonObjects) {
        ArrayList<LoaDetails> users = new ArrayList<LoaDetails>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Elements that are not objects are logged and dropped; the rest keep their order.
                users.add(new LoaDetails(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    public String getRoomRate() {
        return this.roomRate;
    }

    public boolean isNoCashout() {
        return this.noCashout;
    }

    public int getAge() {
        return age;
    }

    public int getCaseNo() {
        return caseNo;
    }

    public int getClaimCode() {
        return claimCode;
    }

    public String getClaimProcedures() {
        return claimProcedures;
    }

    /**
     * Returns the value read from the coinsurance key.
     */
    public int getCoInsurance() {
        return coinsurance;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactNo() {
        return contactNo;
    }

    /**
     * Returns the value read from the dateadmission key.
     */
    public String getAdmissionDate() {
        return dateAdmission;
    }

    public String getDateIssued() {
        return dateIssued;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public int getFixedDeductible() {
        return fixedDeductible;
    }

    public String getGender() {
        return gender;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    /**
     * Returns the value read from the loa key.
     */
    public String getLoaNo() {
        return loa;
    }

    /**
     * Returns the value read from the loaissuer key.
     */
    public String getIssuerName() {
        return loaIssuer;
    }

    /**
     * Returns the value read from the loavalidity key.
     */
    public String getValidity() {
        return loaValidity;
    }

    public double getMaxCreditLimit() {
        return maxCreditLimit;
    }

    /**
     * Returns the value read from the nameofpatient key.
     */
    public String getPatientName() {
        return nameOfPatient;
    }

    public int getPhilhealth() {
        return philhealth;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRoomCategory() {
        return roomCategory;
    }

    /**
     * Returns the value read from the roomlimit key, truncated to an int.
     */
    public int getRoomBoardLimit() {
        return roomLimit;
    }

    /**
     * Returns the value read from the roomlimitcategory key.
     */
    public String getRoomBoardCategory() {
        return roomLimitCategory;
    }

    public String getProcedures() {
        return procedures;
    }

    public double getExcessBalance() {
        return excessBalance;
    }

    public String getRoomNo() {
        return roomNo;
    }
}
