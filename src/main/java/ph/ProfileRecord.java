package ph;

public class ProfileRecord {
    private String code;
    private String label;
    private String title;
    private int quantity;
    private int priority;
    private int weight;
    private String note;
    private String owner;
    private String reference;

    /**
     * This nine-argument form is the one that takes note, owner and reference. The first six
     * parameters are in the same order as the shorter constructor.
     */
    public ProfileRecord(String code, String label, String title, int quantity, int priority, int weight, String note, String owner, String reference) {
        this.code = code;
        this.label = label;
        this.title = title;
        this.quantity = quantity;
        this.priority = priority;
        this.weight = weight;
        this.note = note;
        this.owner = owner;
        this.reference = reference;
    }

    /**
     * No getters exist for note, owner or reference.
     */
    public int getQuantity() {
        return quantity;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Takes the same leading six parameters as the nine-argument constructor.
     */
    public ProfileRecord(String code, String label, String title, int quantity, int priority, int weight){
        this.code = code;
        this.label = label;
        this.title = title;
        this.quantity = quantity;
        this.priority = priority;
        this.weight = weight;
        this.note = note;
        this.owner = owner;
        this.reference = reference;
    }
}
