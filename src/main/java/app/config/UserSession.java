/*
 * Holds a group of values in static fields shared across screens, with a getter and a setter for
 * most of them. Fields with no initializer read null or 0 until set, and nothing here resets them,
 * so values carry over until a setter overwrites them. entryNo, datePosted, loaNo, imageCount and
 * memberName can be set but have no getter in this class.
 */
package app.config;

import ph.NamedValue;

public class UserSession {
	private static String entryNo;
	/**
	 * Separate from SessionState's visitDate, so setting one does not change the other; the same
	 * holds for loaConcernNo and loaConcernDesc.
	 */
	private static String visitDate;
	private static String datePosted;
	private static String loaNo;
	private static String status;
	private static int loaCode;
	private static String providerName;
	private static String loaConcernDesc;

	/**
	 * A boxed Boolean: setChangingRequest(null) is stored, and unboxing getChangingRequest() then
	 * throws NullPointerException.
	 */
	private static Boolean changingRequest = false;
	private static int providerCode;
	private static int imageCount;
	private static String memberName;
	private static String otherDiagnosis;
	/**
	 * icdNo and loaConcernNo read 0 until their setters are called.
	 */
	private static int icdNo;
	private static int loaConcernNo;
	/**
	 * Separate from GlobalState's imageCategory; each class keeps its own value.
	 */
	private static NamedValue imageCategory;

	public static NamedValue getImageCategory() {
		return imageCategory;
	}
	public static void setImageCategory(NamedValue val){ imageCategory = val; }
	public static Boolean getChangingRequest() {
		return changingRequest;
	}
	public static void setChangingRequest(Boolean isChangingRequest){
		changingRequest = isChangingRequest;
	}
	public static String getVisitDate(){
		return visitDate;
	}
	public static void setVisitDate(String date){
		visitDate = date;
	}
	/**
	 * Reads 0 until setLoaCode is called.
	 */
	public static int getLoaCode(){
		return loaCode;
	}
	public static int getLoaConcernNo(){
		return loaConcernNo;
	}
	public static String getLoaConcernDesc(){
		return loaConcernDesc;
	}
	/**
	 * Reads 0 until setProviderCode is called.
	 */
	public static int getProviderCode(){
		return providerCode;
	}
	/**
	 * Returns null until setProviderName is called.
	 */
	public static String getProviderName(){ return providerName; }

	public static void setDatePosted(String datePosted) {
		UserSession.datePosted = datePosted;
	}

	/**
	 * Returns null until setStatus is called.
	 */
	public static String getStatus(){
		return status;
	}
	public static void setEntryNo(String entryNo){
		UserSession.entryNo = entryNo;
	}

	public static int getIcdNo() {
		return icdNo;
	}

	public static String getOtherDiagnosis() {
		return otherDiagnosis;
	}

	public static void setIcdNo(int icdNo) {
		UserSession.icdNo = icdNo;
	}

	public static void setImageCount(int imageCount) {
		UserSession.imageCount = imageCount;
	}

	public static void setLoaCode(int loaCode) {
		UserSession.loaCode = loaCode;
	}

	public static void setLoaConcernNo(int loaConcernNo) {
		UserSession.loaConcernNo = loaConcernNo;
	}

	public static void setLoaConcernDesc(String loaConcernDesc) {
		UserSession.loaConcernDesc = loaConcernDesc;
	}

	public static void setLoaNo(String loaNo) {
		UserSession.loaNo = loaNo;
	}

	public static void setMemberName(String memberName) {
		UserSession.memberName = memberName;
	}

	public static void setOtherDiagnosis(String otherDiagnosis) {
		UserSession.otherDiagnosis = otherDiagnosis;
	}

	public static void setProviderCode(int providerCode) {
		UserSession.providerCode = providerCode;
	}

	public static void setProviderName(String providerName) {
		UserSession.providerName = providerName;
	}

	public static void setStatus(String status) {
		UserSession.status = status;
	}
}
