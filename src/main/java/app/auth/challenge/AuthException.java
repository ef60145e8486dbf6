package app.auth.challenge;

import app.http.Challenge;
import app.http.HttpError;

@Deprecated
public class AuthException extends HttpError {

  private final Challenge challenge;

  /**
   * Keeps the challenge so handlers can read it back through getChallenge.
   */
  public AuthException(String message, Challenge challenge) {
    super(message);
    this.challenge = challenge;
  }

  public Challenge getChallenge() {
    return challenge;
  }
}
