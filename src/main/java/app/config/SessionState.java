package app.config;

/**
 * Before the first reset or set, userId and refreshToken are null and statusCode is 0. reset sets
 * the strings to "", not null.
 */
public class SessionState {
	private static int statusCode;
	private static String userId;
	private static String refreshToken;
	
	public static void reset() {
		statusCode = 0;
		userId = "";
		refreshToken = "";
	}

	public static String getRefreshToken() {
		return refreshToken;
	}

	public static int getStatusCode() {
		return statusCode;
	}

	public static String getUserId() {
		return userId;
	}

	public static void setRefreshToken(String refreshToken) {
		SessionState.refreshToken = refreshToken;
	}

	public static void setStatusCode(int statusCode) {
		SessionState.statusCode = statusCode;
	}

	public static void setUserId(String userId) {
		SessionState.userId = userId;
	}
	
}
