/*
 * Reminder is a plain holder for one encoded file with its tag, category code, extension and size,
 * set once in the constructor and read through getters.
 */
package app.claims;

public class Reminder {

    private String base64;
    private String tagName;
    private String extension;
    private int categoryCode;
    private long size;

    /**
     * The categoryCode argument comes before the extension, which is not the getter order.
     */
    public Reminder(String base64, String tagName, int categoryCode, String extension, long size){

        // Values are stored exactly as passed, with no trimming, case change or null check, unlike
        // CodeEntry.
        this.base64 = base64;
        this.tagName = tagName;
        this.categoryCode = categoryCode;
        this.extension = extension;
        this.size = size;
    }

    public String getBase64() {
        return base64;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public String getTagName() {
        return tagName;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }
}
