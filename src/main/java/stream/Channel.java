package stream;

/**
 * The underlying channel an InputChannel or OutputChannel reads from or writes to.
 */
public interface Channel {
}
