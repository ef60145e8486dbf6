package app.auth.challenge;

import java.util.Collection;

import org.apache.http.client.config.RequestConfig;

/**
 * An authentication challenge kind: the status code that carries it and the response header
 * that names the offered schemes. Subclasses say which preferred scheme names of a request
 * configuration apply to it.
 */
public abstract class AuthChallenge {

  private final int challengeCode;
  private final String headerName;

  AuthChallenge(int challengeCode, String headerName) {
    this.challengeCode = challengeCode;
    this.headerName = headerName;
  }

  abstract Collection<String> headerNames(RequestConfig headers);
}
