package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_BillingRecordRealmProxyInterface;

import java.util.Date;

/**
 * A billing entry. Each updateX forwards unchanged to setX, and each getX to its accessor, so both
 * paths meet at the same setter or accessor.
 */
public class BillingRecord extends RealmObject implements app_data_BillingRecordRealmProxyInterface {

    private Date date;
    private String reference;
    private String status;
    private String title;
    private String quantity;
    /**
     * amount is a nullable Double, so getAmount can return null. Unboxing it without a check
     * throws. code, paid and approved are primitives that default to 0 and false.
     */
    private Double amount;
    private String category;
    private String description;
    private int code;
    private String remarks;
    private String note;
    private boolean paid;
    private boolean approved;

    /**
     * Context injection runs only for managed proxy instances. A plain new instance skips it.
     */
    public BillingRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getNote() {
        return realmGet$note();
    }

    public String getRemarks() {
        return realmGet$remarks();
    }

    public Date getDate() {
        return realmGet$date();
    }

    public Double getAmount() {
        return realmGet$amount();
    }

    public String getCategory() {
        return realmGet$category();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getStatus() {
        return realmGet$status();
    }

    public String getReference() {
        return realmGet$reference();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getQuantity() {
        return realmGet$quantity();
    }

    public int getCode() {
        return realmGet$code();
    }

    public boolean isPaid() {
        return realmGet$paid();
    }

    public boolean isApproved() {
        return realmGet$approved();
    }

    /**
     * The update methods add no validation. A null string or a null amount is stored as given.
     */
    public void updateNote(String note) {
        setNote(note);
    }

    public void updateRemarks(String remarks) {
        setRemarks(remarks);
    }

    public void updatePaid(boolean paid) {
        setPaid(paid);
    }

    public void updateDate(Date date) {
        setDate(date);
    }

    public void updateAmount(Double amount) {
        setAmount(amount);
    }

    public void updateCategory(String category) {
        setCategory(category);
    }

    public void updateDescription(String description) {
        setDescription(description);
    }

    public void updateStatus(String status) {
        setStatus(status);
    }

    public void updateReference(String reference) {
        setReference(reference);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void updateQuantity(String quantity) {
        setQuantity(quantity);
    }

    public void updateApproved(boolean approved) {
        setApproved(approved);
    }

    @Override
    public Double realmGet$amount() {
        return amount;
    }

    @Override
    public String realmGet$remarks() {
        return remarks;
    }

    @Override
    public int realmGet$code() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$quantity() {
        return quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean realmGet$approved() {
        return approved;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$reference() {
        return reference;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    /**
     * realmGet$sequence reads sequence, which is declared at the end of the class. Field position does not
     * matter: Java initialises it to 0 on a fresh instance.
     */
    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    private int sequence;

    /*
     * A medicine, named by its role on the medicine screens. The medicine id (medicineno) is held
     * in reference, the member code in code, the name in title (encrypted) and description (as
     * typed), the strength in quantity, the notes in note, the cost (which reminders copy as the
     * medicine quantity) in amount, the type in category, the two photos in remarks and status, the
     * date written in date, the edited flag in paid and the deleted flag in approved.
     */
    public String getId() {
        return reference;
    }

    public void setId(String id) {
        this.reference = id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMedicineName() {
        return title;
    }

    public String getMedicineStrength() {
        return quantity;
    }

    public String getMedicineNotes() {
        return note;
    }

    public Double getMedicineQuantity() {
        return amount;
    }

    public String getMedicineType() {
        return category;
    }

    public String getImage1Data() {
        return remarks;
    }

    public void setImage1Data(String image1Data) {
        this.remarks = image1Data;
    }

    public String getImage2Data() {
        return status;
    }

    public void setImage2Data(String image2Data) {
        this.status = image2Data;
    }

    public void setCreatedDate(Date createdDate) {
        this.date = createdDate;
    }

    public void setDeleted(boolean deleted) {
        this.approved = deleted;
    }
}
