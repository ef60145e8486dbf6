/*
 * Base for JCE algorithm wrappers that keeps a name, provider, label and parameter spec set
 * through setters, and leaves the availability check to subclasses. toString joins the concrete
 * class name with the name and provider, giving for example "x.Foo(AES|BC)".
 */
package crypto.jce;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.security.spec.AlgorithmParameterSpec;

/**
 * JCE-based implementation of the concept of a CryptoAlgorithm.
 */
public abstract class AbstractCryptoAlgorithm implements CryptoAlgorithm {

    /**
     * The logger is named after the runtime class, so each subclass logs under its own name.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private String label;
    private String name;
    private String provider;
    private AlgorithmParameterSpec parameters;

    public void setName(String name) {
        this.name = name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setParameters(AlgorithmParameterSpec params) {
        this.parameters = params;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + name + "|" + provider + ")";

    }
}
