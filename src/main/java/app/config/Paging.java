package app.config;

/**
 * The tapped notification's type and record code, static and shared by all callers. The setters
 * accept any int without checks.
 */
public class Paging {
	private static int notificationType;
	private static int notificationCode;
	
	public static void reset() {
		notificationType = 0;
		notificationCode = 0;
	}

	public static int getNotificationCode() {
		return notificationCode;
	}

	public static int getNotificationType() {
		return notificationType;
	}

	public static void setNotificationCode(int notificationCode) {
		Paging.notificationCode = notificationCode;
	}

	public static void setNotificationType(int notificationType) {
		Paging.notificationType = notificationType;
	}
}
