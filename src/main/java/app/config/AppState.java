/*
 * Holds the session's token, member, client and profile objects in static fields that read null
 * until assigned.
 */
package app.config;

public class AppState {
	public static AuthToken authToken;
	public static MemberInfo memberInfo;
	public static ClientInfo clientInfo;
	public static UserProfile profile;
}
