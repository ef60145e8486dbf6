package app.config;

/**
 * Only the base URL and the access token can be read back. The other values are stored but this
 * class has no getter for them.
 */
public class ClientInfo {
    private String baseUrl;
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String tokenType;
    private int expiresIn;
    public ClientInfo(String baseUrl,String clientId,String clientSecret,String accessToken,String tokenType,int expiresIn){
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() { return accessToken; }

    public String getBaseUrl() {
        return baseUrl;
    }
}
