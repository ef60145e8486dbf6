package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.y0_2;

import java.util.Date;

/**
 * A billing entry. Each updateX forwards unchanged to setX, and each getX to its accessor, so both
 * paths meet at the same setter or accessor.
 */
public class BillingRecord extends RealmObject implements y0_2 {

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
        return p0();
    }

    public String getRemarks() {
        return H0();
    }

    public Date getDate() {
        return U();
    }

    public Double getAmount() {
        return B0();
    }

    public String getCategory() {
        return w();
    }

    public String getDescription() {
        return t();
    }

    public String getStatus() {
        return v0();
    }

    public String getReference() {
        return p();
    }

    public String getTitle() {
        return g1();
    }

    public String getQuantity() {
        return a();
    }

    public int getCode() {
        return L();
    }

    public boolean isPaid() {
        return c();
    }

    public boolean isApproved() {
        return b();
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
    public Double B0() {
        return amount;
    }

    @Override
    public String H0() {
        return remarks;
    }

    @Override
    public int L() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public Date U() {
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
    public String a() {
        return quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean b() {
        return approved;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public boolean c() {
        return paid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String p() {
        return reference;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public String g1() {
        return title;
    }

    /**
     * j0 reads sequence, which is declared at the end of the class. Field position does not
     * matter: Java initialises it to 0 on a fresh instance.
     */
    @Override
    public int j0() {
        return sequence;
    }

    @Override
    public String p0() {
        return note;
    }

    @Override
    public String t() {
        return description;
    }

    @Override
    public String v0() {
        return status;
    }

    @Override
    public String w() {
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
