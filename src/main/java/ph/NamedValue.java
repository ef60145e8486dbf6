/*
 * Pairs a name and a value string with an int count, all set only in the constructor, which takes
 * count before value.
 */
package ph;

public class NamedValue {

    private String name;
    private String value;
    private int count;

    public NamedValue(String name, int count, String value) {
        this.name = name;
        this.count = count;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getValue() {
        return value;
    }
}
