package app.config;

/**
 * Before the first reset or set, visitDate and loaConcernDesc are null and loaConcernNo is 0. reset
 * sets the strings to "", not null.
 */
public class SessionState {
	private static int loaConcernNo;
	private static String visitDate;
	private static String loaConcernDesc;
	
	public static void reset() {
		loaConcernNo = 0;
		visitDate = "";
		loaConcernDesc = "";
	}

	public static String getLoaConcernDesc() {
		return loaConcernDesc;
	}

	public static int getLoaConcernNo() {
		return loaConcernNo;
	}

	public static String getVisitDate() {
		return visitDate;
	}

	public static void setLoaConcernDesc(String loaConcernDesc) {
		SessionState.loaConcernDesc = loaConcernDesc;
	}

	public static void setLoaConcernNo(int loaConcernNo) {
		SessionState.loaConcernNo = loaConcernNo;
	}

	public static void setVisitDate(String visitDate) {
		SessionState.visitDate = visitDate;
	}
	
}
