package model;

import java.util.Comparator;
import java.util.Date;

import app.data.ContactRecord;
import app.util.AppUtils;

/**
 * One visit (consultation) of the journal, read from its ContactRecord. The id is the consult
 * code. The doctor name and hospital are held decrypted; the reason and the "_"-joined family
 * member ids stay as stored (encrypted), and the callers decrypt them.
 */
public class VisitItem {

    private final String id;
    private final Date consultDate;
    private final String doctorCode;
    private final String doctorName;
    private final String hospital;
    private final String familyCode;
    private final String reason;

    public VisitItem(ContactRecord visit) {
        this.id = visit.getConsultCode();
        this.consultDate = visit.getConsultDate();
        this.doctorCode = visit.getDoctorCode();
        this.doctorName = AppUtils.decryptWithKey("doctorname", visit.getDoctorName());
        this.hospital = AppUtils.decryptWithKey("providername", visit.getSpecialty());
        this.familyCode = visit.getFamilyMember();
        this.reason = visit.getReason();
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return id;
    }

    public Date getConsultDate() {
        return consultDate;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getFamilyCode() {
        return familyCode;
    }

    public String getReason() {
        return reason;
    }

    public static final Comparator<VisitItem> HOSPITAL = new Comparator<VisitItem>() {
        @Override
        public int compare(VisitItem a, VisitItem b) {
            return a.hospital.compareToIgnoreCase(b.hospital);
        }
    };

    public static final Comparator<VisitItem> DOCTOR_NAME = new Comparator<VisitItem>() {
        @Override
        public int compare(VisitItem a, VisitItem b) {
            return a.doctorName.compareToIgnoreCase(b.doctorName);
        }
    };

    public static final Comparator<VisitItem> NEWEST_DATE = new Comparator<VisitItem>() {
        @Override
        public int compare(VisitItem a, VisitItem b) {
            return b.consultDate.compareTo(a.consultDate);
        }
    };

    public static final Comparator<VisitItem> OLDEST_DATE = new Comparator<VisitItem>() {
        @Override
        public int compare(VisitItem a, VisitItem b) {
            return a.consultDate.compareTo(b.consultDate);
        }
    };
}
