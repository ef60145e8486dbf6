package app.util;

/**
 * A named item returned by a lookup, e.g. a backup file found on the user's drive.
 */
public class NamedItem {
    private final String name;

    public NamedItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
