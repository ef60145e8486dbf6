package app.cookie;

import java.util.Collection;

@Deprecated
public class BrowserCookieSpecFactory
        implements ie.j_2, ie.k_2 {
    /**
     * One spec is built at construction and a() returns that same instance for every context; the
     * context argument is never read.
     */
    private final ie.i_2 cookieSpec;

    public BrowserCookieSpecFactory() {
        this(null, false);
    }

    public BrowserCookieSpecFactory(final String[] datepatterns,
                                    final boolean singleHeader) {
        super();
        this.cookieSpec = new BrowserCookieSpec(datepatterns, singleHeader);
    }


    @Override
    public ie.i_2 a(final we.e_2 context) {
        return this.cookieSpec;
    }

    @Override
    public ie.i_2 b(final ue.e_2 config) {
        // A null config falls back to BrowserCookieSpec's no-argument defaults, not to this
        // factory's constructor settings. Otherwise a new spec is built on each call, and the
        // single header flag defaults to false.
        if (config != null) {
            final Collection<String> patterns = (Collection<String>) config.g("http.protocol.cookie-datepatterns");
            return new BrowserCookieSpec(
                    patterns != null ? patterns.toArray(new String[patterns.size()]) : null,
                    config.f("http.protocol.single-cookie-header", false)); // use default =false
        } else {
            return new BrowserCookieSpec();
        }
    }
}
