/*
 * Checks whether an algorithm name is listed under a JCE service type, matching without regard to
 * case, and logs the full listed set when the name is not found.
 */
package crypto.jce;

import java.security.Security;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides method to check JCEAlgorithm availability.
 */
public class AlgorithmAvailability {
    private static Logger logger = LoggerFactory.getLogger(AlgorithmAvailability.class);

    public static boolean isAlgorithmAvailable(String provider, String algorithm) {
        // Security.getAlgorithms treats this argument as a service type such as Cipher and returns
        // an empty set when none matches, which makes the method return false.
        Set<String> algorithms = Security.getAlgorithms(provider);

        for (String available : algorithms) {
            if (available.equalsIgnoreCase(algorithm)) {
                return true;
            }
        }

        logger.warn("{} is NOT available for {}. Algorithms available from underlying JCE: {}",
                algorithm, provider, algorithms);
        return false;
    }
}
