/*
 * A checked HTTP exception that carries the challenge Header given at construction and returns it
 * from getChallenge.
 */
package app.auth.challenge;

import org.apache.http.Header;
import org.apache.http.HttpException;

@Deprecated
public class AuthException extends HttpException {

  private final Header challenge;

  public AuthException(String message, Header challenge) {
    super(message);
    this.challenge = challenge;
  }

  public Header getChallenge() {
    return challenge;
  }
}
