package app.config;

public class LastResponse {
	public static String lastTitle;
	public static String lastMessage;
	public static String lastCode;
	public static int lastStatus;
	
	/**
	 * Before the first reset, the strings are null and not "".
	 */
	public static void reset() {
		lastMessage = "";
		lastTitle = "";
		lastCode = "";
		lastStatus = 0;
	}
}
