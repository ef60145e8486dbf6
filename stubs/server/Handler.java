// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

/** One area's routes: register adds them to the router. */
public interface Handler {
    void register(Router r);
}
