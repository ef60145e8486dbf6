/*
 * Passes status 401 and the WWW-Authenticate header name to AuthChallenge, and reads its scheme
 * names from the request config's target-preferred schemes.
 */
package app.auth.challenge;

import org.apache.http.client.config.RequestConfig;

import java.util.Collection;

public class WwwAuthenticate extends AuthChallenge {

  public static final WwwAuthenticate instance = new WwwAuthenticate();

  public WwwAuthenticate() {
    super(401, "WWW-Authenticate");
  }

  @Override
  Collection<String> headerNames(RequestConfig headers) {
    return headers.getTargetPreferredAuthSchemes();
  }
}
