package app.config;

import ph.NamedValue;

/**
 * Every field is static, so values are shared across the process and kept until overwritten.
 * Nothing here clears them.
 */
public class UserSession {
	private static String deviceId;
	private static String userName;
	private static String sessionToken;
	private static String userEmail;
	private static String userPhone;
	private static int planId;
	private static String accountStatus;
	private static String lastLogin;

	/**
	 * A boxed Boolean: setLoggedIn(null) is stored, and unboxing getLoggedIn() then throws
	 * NullPointerException.
	 */
	private static Boolean loggedIn = false;
	private static int memberId;
	private static int branchId;
	private static String avatarUrl;
	private static String locale;
	private static int pinCode;
	private static int tokenExpiry;
	/**
	 * Held by reference, so changes made through the returned object are seen by every later
	 * reader.
	 */
	private static NamedValue profile;

	public static NamedValue getProfile() {
		return profile;
	}
	public static void setProfile(NamedValue val){ profile = val; }
	public static Boolean getLoggedIn() {
		return loggedIn;
	}
	public static void setLoggedIn(Boolean isLoggedIn){
		loggedIn = isLoggedIn;
	}
	public static String getUserName(){
		return userName;
	}
	public static void setUserName(String clientName){
		userName = clientName;
	}
	/**
	 * Reads 0 until setPlanId is called.
	 */
	public static int getPlanId(){
		return planId;
	}
	public static int getTokenExpiry(){
		return tokenExpiry;
	}
	public static String getLastLogin(){
		return lastLogin;
	}
	/**
	 * Reads 0 until setMemberId is called.
	 */
	public static int getMemberId(){
		return memberId;
	}
	public static String getAccountStatus(){ return accountStatus; }

	public static void setAccountStatus(String sessionToken) {
		UserSession.sessionToken = sessionToken;
	}

	public static String getUserPhone(){
		return userPhone;
	}
	public static void setUserPhone(String deviceId){
		UserSession.deviceId = deviceId;
	}

	public static int getPinCode() {
		return pinCode;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setPinCode(int pinCode) {
		UserSession.pinCode = pinCode;
	}

	public static void setBranchId(int branchId) {
		UserSession.branchId = branchId;
	}

	public static void setPlanId(int planId) {
		UserSession.planId = planId;
	}

	public static void setTokenExpiry(int tokenExpiry) {
		UserSession.tokenExpiry = tokenExpiry;
	}

	public static void setLastLogin(String lastLogin) {
		UserSession.lastLogin = lastLogin;
	}

	public static void setUserEmail(String userEmail) {
		UserSession.userEmail = userEmail;
	}

	public static void setAvatarUrl(String avatarUrl) {
		UserSession.avatarUrl = avatarUrl;
	}

	public static void setLocale(String locale) {
		UserSession.locale = locale;
	}

	public static void setMemberId(int memberId) {
		UserSession.memberId = memberId;
	}

	public static void setDeviceId(String accountStatus) {
		UserSession.accountStatus = accountStatus;
	}

	public static void setSessionToken(String userPhone) {
		UserSession.userPhone = userPhone;
	}
}
