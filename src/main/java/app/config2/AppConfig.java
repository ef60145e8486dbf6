package app.config2;

import app.config.AppConstants;

/**
 * App settings. Every server base URL is built from one setting, the system property
 * "app.server.url" (default http://127.0.0.1:8080), and ends with "/" because callers append
 * paths without a leading slash (AppConfig.mobilePortalUrl + "members/..."). The portal,
 * tracker and gateway paths the code calls are disjoint, so all bases share the server root.
 */
public class AppConfig {
    public static final String SERVER_URL_PROPERTY = "app.server.url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080";
    // When set, the fixed outside addresses the code names go to that server instead (see outside()).
    public static final String OUTSIDE_URL_PROPERTY = "app.outside.url";

    // Member portal (members/..., wellness/..., benefit/..., me ...)
    public static String mobilePortalUrl = serverBase();
    public static String baseUrl = mobilePortalUrl;
    // Payment gateway (api/v1/...)
    public static String apiGatewayUrl = serverBase();
    // Tracker / partner API (users/{id}/trackers, challenges/..., action-plans ...); trackerApiUrl
    // is replaced at run time by the portal setting "tictracbaseurl", trackerAuthToken by
    // "tictractoken".
    public static String trackerApiUrl = serverBase();

    // Bearer token of the tracker / partner API, under each name the callers read.
    public static String trackerAuthToken = System.getProperty("app.tracker.token", "local-tracker-token");
    public static String wellnessToken = trackerAuthToken;

    // Gateway sign-in (api/v1/Login body: usercode, username).
    public static String hexKeyR = AppConstants.hexKeyR;
    public static String hexKeyS = System.getProperty("app.gateway.user", "member-app");
    public static String apiUserCode = hexKeyR;
    public static String apiUserName = hexKeyS;

    public static String brandName = "MemberApp";

    // One endpoint-version switch under the names the callers read (true: the newer paths).
    public static boolean useV2 = true;
    public static boolean useV2Api = useV2;
    public static boolean apiV2Enabled = useV2;
    public static boolean useChallengesV2 = useV2;
    public static boolean useJoinChallengeV2 = useV2;
    public static boolean useV2Endpoint = useV2;
    public static boolean useV2Endpoints = useV2;
    public static boolean useV4Api = useV2;

    public static boolean flagH = true;
    public static boolean promptAddMedicine = true;
    public static boolean removeAccountEnabled = true;
    public static boolean imageUploadEnabled = true;

    /** The server root from the "app.server.url" property, with one trailing "/". */
    public static String serverBase() {
        String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A fixed outside address as the code names it; when the "app.outside.url" property is set, the same host and path
     * on that server instead ("https://host/path" to "{app.outside.url}/host/path").
     */
    public static String outside(String url) {
        String server = System.getProperty(OUTSIDE_URL_PROPERTY);
        return server == null ? url : url.replaceFirst("^https?://", server.trim().replaceAll("/*$", "/"));
    }
}
