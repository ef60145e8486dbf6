package app.claims;

/**
 * A reminder built in code. Its values are kept exactly as passed.
 */
public class Reminder {

    private String title;
    private String label;
    private String message;
    private int priority;
    private long dueDate;

    /**
     * The priority argument comes before the message, which is not the getter order.
     */
    public Reminder(String title, String label, int priority, String message, long dueDate){

        this.title = title;
        this.label = label;
        this.priority = priority;
        this.message = message;
        this.dueDate = dueDate;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public String getLabel() {
        return label;
    }

    public String getMessage() {
        return message;
    }

    public long getDueDate() {
        return dueDate;
    }
}
