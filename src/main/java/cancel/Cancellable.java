package cancel;

/**
 * Interface for cancelling an operation.
 */
public interface Cancellable {

    /**
     * Cancels the operation.
     */
    boolean cancel();
}
