package app.cookie;

import java.util.Collection;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.CookieSpecProvider;
import org.apache.http.impl.cookie.BestMatchSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@Deprecated
public class BrowserCookieSpecFactory
        implements CookieSpecFactory, CookieSpecProvider {
    /**
     * One spec is built at construction and create() returns that same instance for every context; the
     * context argument is never read.
     */
    private final CookieSpec cookieSpec;

    public BrowserCookieSpecFactory() {
        this(null, false);
    }

    public BrowserCookieSpecFactory(final String[] datepatterns,
                                    final boolean singleHeader) {
        super();
        this.cookieSpec = new BestMatchSpec(datepatterns, singleHeader);
    }


    @Override
    public CookieSpec create(final HttpContext context) {
        return this.cookieSpec;
    }

    @Override
    public CookieSpec newInstance(final HttpParams config) {
        // A null config falls back to BestMatchSpec's no-argument defaults, not to this
        // factory's constructor settings. Otherwise a new spec is built on each call, and the
        // single header flag defaults to false.
        if (config != null) {
            final Collection<String> patterns = (Collection<String>) config.getParameter("http.protocol.cookie-datepatterns");
            return new BestMatchSpec(
                    patterns != null ? patterns.toArray(new String[patterns.size()]) : null,
                    config.getBooleanParameter("http.protocol.single-cookie-header", false)); // use default =false
        } else {
            return new BestMatchSpec();
        }
    }
}
