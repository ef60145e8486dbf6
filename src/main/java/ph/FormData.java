package ph;

/**
 * Only the item code (exclusions) can be read back through this class. The int fields start at 0 and the strings at
 * null until their setters are called.
 */
public class FormData {
    private String exclusions;
    private int detNo;
    private String description;
    private int claimCode;
    private int exclusionCode;

    public String getCode() {
        return exclusions;
    }

    public void setDetNo(int detNo) {
        this.detNo = detNo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setClaimCode(int claimCode) {
        this.claimCode = claimCode;
    }

    public void setExclusionCode(int exclusionCode) {
        this.exclusionCode = exclusionCode;
    }

    public void setExclusions(String exclusions) {
        this.exclusions = exclusions;
    }
}
