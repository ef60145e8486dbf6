package app.auth.challenge;

import app.headers.Headers;

import java.util.Collection;

public class WwwAuthenticate extends AuthChallenge {

  public static final WwwAuthenticate instance = new WwwAuthenticate();

  /**
   * Binds status 401 to the WWW-Authenticate header for this challenge.
   */
  public WwwAuthenticate() {
    super(401, "WWW-Authenticate");
  }

  @Override
  Collection<String> headerNames(Headers headers) {
    return headers.names();
  }
}
