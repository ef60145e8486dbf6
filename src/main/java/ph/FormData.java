package ph;

/**
 * Only sortKey can be read back through this class. The int fields start at 0 and the strings at
 * null until their setters are called.
 */
public class FormData {
    private String sortKey;
    private int offset;
    private String query;
    private int limit;
    private int total;

    public String getSortKey() {
        return sortKey;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
