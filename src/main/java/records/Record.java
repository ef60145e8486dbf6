package records;

/**
 * A record that an InputChannel fills and an OutputChannel writes.
 */
public interface Record {
}
