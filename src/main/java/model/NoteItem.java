package model;

import java.util.Comparator;
import java.util.Date;

import app.data.Invoice;
import app.util.AppUtils;

/**
 * One note of a visit, read from its Invoice row: the sync code is the number, the consult code of
 * its visit the customer, the note text (stored encrypted) the notes, the date written paidAt, and
 * the visit's reason, doctor name and hospital are copied in memo, dueAt and currency. The texts
 * are held decrypted.
 */
public class NoteItem {

    private final String syncCode;
    private final String consultCode;
    private final String note;
    private final String title;
    private final String doctorName;
    private final String hospital;
    private final Date date;

    public NoteItem(Invoice invoice) {
        this.syncCode = invoice.getNumber();
        this.consultCode = invoice.getCustomer();
        this.note = AppUtils.decryptWithKey("consultnotes", invoice.getNotes());
        this.title = AppUtils.decryptWithKey("reasonofvisit", invoice.getMemo());
        this.doctorName = AppUtils.decryptWithKey("doctorname", invoice.getDueAt());
        this.hospital = AppUtils.decryptWithKey("providername", invoice.getCurrency());
        this.date = invoice.getPaidAt();
    }

    public String getSyncCode() {
        return syncCode;
    }

    public String getConsultCode() {
        return consultCode;
    }

    public String getNote() {
        return note;
    }

    public String getText() {
        return note;
    }

    public String getBody() {
        return note;
    }

    /** The reason of the visit the note belongs to. */
    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public static final Comparator<NoteItem> BY_NEWEST = new Comparator<NoteItem>() {
        @Override
        public int compare(NoteItem a, NoteItem b) {
            return b.date.compareTo(a.date);
        }
    };

    public static final Comparator<NoteItem> BY_OLDEST = new Comparator<NoteItem>() {
        @Override
        public int compare(NoteItem a, NoteItem b) {
            return a.date.compareTo(b.date);
        }
    };

    public static final Comparator<NoteItem> BY_DOCTOR_NAME = new Comparator<NoteItem>() {
        @Override
        public int compare(NoteItem a, NoteItem b) {
            return a.doctorName.compareToIgnoreCase(b.doctorName);
        }
    };

    public static final Comparator<NoteItem> BY_HOSPITAL = new Comparator<NoteItem>() {
        @Override
        public int compare(NoteItem a, NoteItem b) {
            return a.hospital.compareToIgnoreCase(b.hospital);
        }
    };
}
