package net.garrobex;

/**
 * Factory for a registry pre-populated with the default http and https schemes.
 */
@Deprecated
public final class SchemeRegistryFactory {


    /**
     * Creates a new registry with the http (port 80) and https (port 443) schemes.
     *
     * @return the default scheme registry
     */
    public static scheme.HeaderList create() {
        final scheme.HeaderList registry = new scheme.HeaderList();
        registry.register(
                new scheme.HeaderEntry("http", 80, scheme.DefaultSslConfig.getDefault()));
        registry.register(
                new scheme.HeaderEntry("https", 443, ssl.SecureSocketFactory.getDefault()));
        return registry;
    }
}
