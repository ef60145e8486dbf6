package crypto.jce;

/**
 * Crypto Algorithm abstraction interface that provides algorithm callers with basic
 * information of cryptographic algorithm (name and availability status).
 */
public interface CryptoAlgorithm {

    public String getName();

    /**
     * Reports whether the underlying provider can supply this algorithm.
     */
    public boolean isAvailable();
}
