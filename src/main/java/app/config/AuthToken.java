/*
 * Builds a token from a JSON object: access_token fills all four string fields, and missing keys
 * read as "" or 0.
 */
package app.config;

import org.json.JSONObject;

public class AuthToken {
    public String accessToken, token, value, authHeader;
    public String tokenType;
    public int expiresIn;
   public AuthToken(JSONObject obj){
     accessToken = token = value = authHeader = obj.optString("access_token");
     tokenType = obj.optString("token_type");
     expiresIn = obj.optInt("expires_in");
   }
}
