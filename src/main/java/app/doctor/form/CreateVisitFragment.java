/*
 * Lets the user create a new doctor visit or edit a saved one, choosing the date, the reason and
 * which family members it is for, then writes it to Realm as a ContactRecord. onCreateView binds
 * the views, then the listeners, then calls readArguments, which loads the doctor and, when
 * editing, the visit. The selected member codes live in the static StringLists.ids and
 * StringLists.names, which readArguments clears, the picker and the Done handler read, and
 * updateConsultationFor turns into the display text and the "_"-joined familyMemberIds.
 * submitVisit checks the date and notes, then inserts or updates through a Realm transaction.
 */
package app.doctor.form;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.util.Checkable;
import app.util.AppUtils;
import app.util.DateUtils;

import app.config.AppState;
import app.config.StringLists;

import app.data.ContactRecord;
import app.data.Customer;
import app.data.MemberInfo;
import app.data.Product;

import logging.Logger;

import medicine.reminder.adapter.DependentsAdapter;
import model.MemberItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Also implements Checkable, whose isChecked sends the user to the same screen as the back arrow.
 */
public class CreateVisitFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private ConstraintLayout dependentContainer;
    private ImageView backButton;
    private TextView submitText;
    private TextView submitLabel;
    private TextView countText;
    private EditText notesField;
    private EditText dateField;
    private EditText consultationField;
    private Button doneButton;
    private RecyclerView dependentList;

    /**
     * Read from the "doctor_code" argument; an empty value skips the doctor lookup in
     * readArguments.
     */
    private String doctorCode;
    /**
     * Text shown in the consultation field, such as "Ann and Ben" for two members or "Ann, Ben,
     * Cal" for three.
     */
    private String consultationFor = "";
    /**
     * Member codes joined by "_", such as "A_B_C". It is saved encrypted with the "familymember"
     * key, and buildVisitNames splits it on "_" again.
     */
    private String familyMemberIds = "";

    private Realm realm;
    /**
     * Source of the sku, brand, category and description copied into a new visit. It is set from
     * the visit's doctor code when editing.
     */
    private Product doctor;
    /**
     * Null for a new visit. When set, submitVisit updates this managed record instead of inserting
     * one.
     */
    private ContactRecord visit;

    /**
     * Filled by buildVisitNames and never cleared here, so it only holds the codes of the visit
     * being edited.
     */
    private ArrayList<String> memberCodes = new ArrayList<>();

    private RealmResults<Customer> members;

    private DependentsAdapter dependentAdapter;

    /**
     * Starts at the current time and keeps the last picked day, so the picker reopens on that day.
     */
    private Calendar consultDate = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: readArguments writes into views that bindViews must find first.
        rootView = inflater.inflate(R.layout._1fragment_create_visit, container, false);
        bindViews();
        bindListeners();
        readArguments();

        return rootView;
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        notesField = (EditText) rootView.findViewById(R.id.txtNotes);
        countText = (TextView) rootView.findViewById(R.id.txtCount);
        submitLabel = (TextView) rootView.findViewById(R.id.lblSubmit);
        submitText = (TextView) rootView.findViewById(R.id.txtSubmit);
        dateField = (EditText) rootView.findViewById(R.id.txtDate);
        consultationField = (EditText) rootView.findViewById(R.id.txtConsultationFor);

        dependentContainer = (ConstraintLayout) rootView.findViewById(R.id.containerDependent);
        doneButton = (Button) rootView.findViewById(R.id.btnDone);
        dependentList = (RecyclerView) rootView.findViewById(R.id.recyclerViewDependent);

        // This Realm instance serves every query and transaction in the fragment except the
        // Customer lookup in updateConsultationFor.
        realm = Realm.getDefaultInstance();

        // Shows how many of the 200 characters are left for the notes
        notesField.addTextChangedListener(new TextWatcher() {
            String count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows 200 minus the current length, so 35 typed characters display "165".
                count = String.valueOf(200 - notesField.getText().length());
                countText.setText(count);
            }
        });
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        dateField.setOnClickListener(this);
        consultationField.setOnClickListener(this);

        doneButton.setOnClickListener(this);

        submitText.setOnClickListener(this);
        submitLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both submit views share one branch. The consultation field opens the member picker, and
        // Done closes it and rebuilds the text.
        switch (view.getId()) {
            case R.id.imgBack: {
                // Leaves without saving, using the same openScreen(42, null) call as every exit
                // path here.
                activity.openScreen(42, null);
                break;
            }

            case R.id.txtSubmit:
            case R.id.lblSubmit: {
                submitVisit();
                break;
            }

            case R.id.txtConsultationFor: {
                // With nothing selected, the user's own member code is added with the name "Me",
                // so the picker starts with the user selected.
                if (StringLists.ids.size() == 0) {
                    StringLists.ids.add(String.valueOf(AppState.profile.memberCode));
                    StringLists.names.add("Me");
                }

                // The check above must come first, because loadDependentsList passes
                // StringLists.ids to the adapter.
                loadDependentsList();
                break;
            }

            case R.id.btnDone: {
                // Adds the user's own code again if the selection is empty, so
                // updateConsultationFor, which needs names to be non-empty, always runs and the
                // visit is never saved with no member.
                if (StringLists.ids.size() == 0) {
                    StringLists.ids.add(String.valueOf(AppState.profile.memberCode));
                    StringLists.names.add("Me");
                }

                dependentContainer.setVisibility(View.GONE);
                updateConsultationFor();
                break;
            }

            case R.id.txtDate: {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields are changed; the time of day stays as it was.
                        consultDate.set(Calendar.YEAR, year);
                        consultDate.set(Calendar.MONTH, monthOfYear);
                        consultDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        setDateText(dateField);
                    }
                };

                // The picker opens on the date held in consultDate.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        dateSetListener,
                        consultDate.get(Calendar.YEAR),
                        consultDate.get(Calendar.MONTH),
                        consultDate.get(Calendar.DAY_OF_MONTH));

                // Limits choices to now or earlier, so a consult date can't be set in the future.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
                break;
            }

            case R.id.containerDependent: {
                dependentContainer.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Clearing the shared lists must come before buildVisitNames, which appends to both. Otherwise
     * codes from an earlier screen would stay selected.
     */
    protected void readArguments() {
        doctorCode = getArguments().getString("doctor_code");

        if (!doctorCode.isEmpty())
            doctor = realm.where(Product.class).equalTo("sku", doctorCode).findFirst();

        if (!getArguments().getString("visit_id").isEmpty()) {
            visit = realm.where(ContactRecord.class).equalTo("contactName", getArguments().getString("visit_id")).findFirst();
            // When a visit_id is given, the doctor comes from the visit and replaces any doctor
            // found by doctor_code.
            doctor = realm.where(Product.class).equalTo("sku", visit.getDoctorCode()).findFirst();
        }

        StringLists.ids.clear();
        StringLists.names.clear();

        if (visit != null) {
            consultationFor = buildVisitNames(visit);
            // Kept undecrypted-to-joined form, so saving an edit without opening the picker stores
            // the same members again.
            familyMemberIds = AppUtils.decryptWithKey("familymember", visit.getFamilyMember());
            dateField.setText(DateUtils.formatFullDate(visit.getConsultDate()));
            consultationField.setText(consultationFor);
            notesField.setText(AppUtils.decryptWithKey("reasonofvisit", visit.getReason()));
        }
    }

    /**
     * Rebuilds consultationFor and familyMemberIds from StringLists.ids in list order. Each code
     * is looked up first as a Customer by "label", then as a MemberInfo by "memberNo". If neither
     * matches, the name is "Me". Names are joined with " and " when there are exactly two ids,
     * otherwise with ", ".
     */
    protected void updateConsultationFor() {
        // Only names is checked, but the loop walks ids. When names is empty, the previous text
        // and ids are kept.
        if (StringLists.names.size() > 0) {
            consultationFor = "";
            familyMemberIds = "";

            for (int x = 0; x < StringLists.ids.size(); x++) {
                // A Customer's shown name is its getEmail() value decrypted with the "firstname"
                // key.
                Customer dependent = Realm.getDefaultInstance().where(Customer.class).equalTo("label", StringLists.ids.get(x)).findFirst();

                if (dependent != null) {
                    // Two ids give "Ann and Ben". One id or three or more use ", ", as in "Ann,
                    // Ben, Cal". The member ids are joined with "_" in both cases.
                    if (StringLists.ids.size() == 2) {
                        if (x == 0) {
                            consultationFor = AppUtils.decryptWithKey("firstname", dependent.getEmail());
                            familyMemberIds = StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(x)));
                        } else {
                            consultationFor += " and " + AppUtils.decryptWithKey("firstname", dependent.getEmail());
                            familyMemberIds += "_" + StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + AppUtils.decryptWithKey("firstname", dependent.getEmail()));
                        }
                    } else {
                        if (x == 0) {
                            consultationFor = AppUtils.decryptWithKey("firstname", dependent.getEmail());
                            familyMemberIds = StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + AppUtils.decryptWithKey("firstname", StringLists.names.get(x)));
                        } else {
                            consultationFor += ", " + AppUtils.decryptWithKey("firstname", dependent.getEmail());
                            familyMemberIds += "_" + StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + AppUtils.decryptWithKey("firstname", dependent.getEmail()));
                        }
                    }
                } else {
                    MemberInfo member = realm.where(MemberInfo.class).equalTo("memberNo", StringLists.ids.get(x)).findFirst();

                    // The part after the comma (or the whole fullName when it has none) is used. "LAST, FIRST
                    // NAME" becomes "First name", with only the first letter upper case. A code
                    // that matches neither a dependent nor a member shows as "Me".
                    String name;
                    if (member != null) {
                        // For example, "DOE, JANE ANN" splits into "DOE" and " JANE ANN", and the
                        // second piece becomes "Jane ann".
                        String[] namePieces = member.getFullName().split(",");
                        name = namePieces[namePieces.length > 1 ? 1 : 0].toLowerCase().trim();
                        name = name.substring(0, 1).toUpperCase() + name.substring(1);
                    } else
                        name = "Me";

                    if (StringLists.ids.size() == 2) {
                        if (x == 0) {
                            consultationFor = name;
                            familyMemberIds = StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + name);
                        } else {
                            consultationFor += " and " + name;
                            familyMemberIds += "_" + StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + name);
                        }
                    } else {
                        if (x == 0) {
                            consultationFor = name;
                            familyMemberIds = StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + name);
                        } else {
                            consultationFor += ", " + name;
                            familyMemberIds += "_" + StringLists.ids.get(x);

                            Logger.print("print", "Visit for ID: " + StringLists.ids.get(x));
                            Logger.print("print", "Visit for Name: " + name);
                        }
                    }
                }
            }

            // The field is only updated here, after the whole list is processed.
            consultationField.setText(consultationFor);
        }
    }

    /**
     * Fills StringLists.ids and memberCodes from the visit's saved members and returns their names
     * joined with ", ", even when there are two. It also fills StringLists.names so the picker and
     * updateConsultationFor see the saved selection.
     */
    private String buildVisitNames(ContactRecord visit) {
        String decrypted = AppUtils.decryptWithKey("familymember", visit.getFamilyMember());
        // Splitting undoes the "_" join made in updateConsultationFor, so "A_B" gives codes A and
        // B.
        String[] members = decrypted.split("_");
        String consultFor = "";

        for (int i = 0; i < members.length; i++) {
            memberCodes.add(members[i].trim());

            StringLists.ids.add(members[i].trim());
        }

        for (int i = 0; i < memberCodes.size(); i++) {
            // Customers are matched by "title" here. A code that matches no Customer falls back to
            // MemberInfo by "memberNo", then to "Me".
            Customer dependent = realm.where(Customer.class).equalTo("title", memberCodes.get(i)).findFirst();

            Logger.print("print", "code: " + memberCodes.get(i));

            if (dependent != null) {
                if (i == 0)
                    consultFor = AppUtils.decryptWithKey("firstname", dependent.getEmail());
                else
                    consultFor += ", " + AppUtils.decryptWithKey("firstname", dependent.getEmail());
            } else {
                MemberInfo principal = realm.where(MemberInfo.class).equalTo("memberNo", memberCodes.get(i)).findFirst();

                if (principal != null) {
                    String[] namePieces = principal.getFullName().split(",");
                    String name = namePieces[namePieces.length > 1 ? 1 : 0].toLowerCase().trim();
                    name = name.substring(0, 1).toUpperCase() + name.substring(1);

                    if (i == 0)
                        consultFor = name;
                    else
                        consultFor += ", " + name;
                } else {
                    if (i == 0)
                        consultFor = "Me";
                    else
                        consultFor += ", " + "Me";
                }
            }
        }

        // Builds the same item list as loadDependentsList, with Customers first in ascending
        // "joinedAt" order and then the MemberInfo rows, so names are matched against what the
        // picker shows.
        RealmResults<MemberInfo> principalMembers = realm.where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.principalCode).findAll();
        RealmResults<Customer> dependents = realm.where(Customer.class).equalTo("vip", false).equalTo("age", AppState.profile.memberCode).findAll().sort("joinedAt", Sort.ASCENDING);
        ArrayList<MemberItem> items = new ArrayList<>();

        for (Customer member : dependents)
            items.add(new MemberItem(member));

        for (MemberInfo member : principalMembers)
            items.add(new MemberItem(member));

        // Each id takes the first item whose getCode() matches it, ignoring case. An id with no
        // match adds no name, so names can be shorter than ids.
        for (int i = 0; i < StringLists.ids.size(); i++) {
            for (int x = 0; x < items.size(); x++) {
                if (items.get(x).getCode().equalsIgnoreCase(StringLists.ids.get(i))) {
                    StringLists.names.add(items.get(x).name);
                    break;
                }
            }
        }

        // Covers the case where the decrypted value yields no names, so the field never shows
        // blank.
        if (consultFor.isEmpty())
            consultFor = "Me";

        return consultFor;
    }

    /**
     * Writes consultDate as the full month name, a two-digit day and a four-digit year, using US
     * month names. submitVisit parses this text back with DateUtils.parseLongDate.
     */
    private void setDateText(EditText field) {
        String myFormat = "MMMM dd, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        field.setText(sdf.format(consultDate.getTime()));
    }

    public void submitVisit() {
        // The checks run in order, date then reason, and each failure shows an alert and saves
        // nothing.
        if (dateField.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify date of consult.", activity);
        } else {
            if (notesField.getText().toString().isEmpty())
                AppUtils.showAlert("Kindly specify reason for visit.", activity);
            else {
                // The choice depends only on whether readArguments found a visit.
                if (visit == null) {
                    insertNewVisit();
                } else
                    updateExistingVisit();
            }
        }
    }

    private void insertNewVisit() {
        // Made before the transaction and kept final so the anonymous Transaction can read it.
        // Each new visit gets a fresh random code.
        final String consultCode = UUID.randomUUID().toString();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ContactRecord visitToInsert = new ContactRecord();

                    visitToInsert.setConsultCode(consultCode);
                    visitToInsert.setRemarks("");
                    visitToInsert.setMemberCode(AppState.profile.memberCode);
                    // The doctor's fields are copied into the record, so the doctor found in
                    // readArguments must not be null here.
                    visitToInsert.setDoctorCode(doctor.getSku());
                    visitToInsert.setConsultDate(DateUtils.parseLongDate(dateField.getText().toString()));
                    visitToInsert.setDoctorName(doctor.getBrand());
                    visitToInsert.setSpecialty(doctor.getCategory());
                    visitToInsert.setDoctorDescription(doctor.getDescription());
                    visitToInsert.setReason(AppUtils.encryptWithKey("reasonofvisit", notesField.getText().toString()));
                    // Stores whatever familyMemberIds holds, which is an empty string if the
                    // member picker was never confirmed.
                    visitToInsert.setFamilyMember(AppUtils.encryptWithKey("familymember", familyMemberIds));
                    visitToInsert.setVisitDate(Calendar.getInstance().getTime());
                    visitToInsert.setSynced(false);
                    visitToInsert.setDeleted(false);

                    realm.copyToRealm(visitToInsert);
                }
            });
            // Navigation runs only after the transaction returns without an exception.
            activity.openScreen(42, null);
        } catch (Exception e) {
            // A failed write is logged and reported, and the screen stays open.
            Logger.info("INFO", "Insert visit to realm error: " + e);
            AppUtils.showAlert("Unable to save visit. Please try again.", activity);
        }
    }

    /**
     * Changes only the date, reason, members and flags of the managed visit, and leaves the doctor
     * fields and consult code as they were.
     */
    private void updateExistingVisit() {
        final ContactRecord updatedVisit = visit;

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    updatedVisit.setConsultDate(DateUtils.parseLongDate(dateField.getText().toString()));
                    updatedVisit.setReason(AppUtils.encryptWithKey("reasonofvisit", notesField.getText().toString()));
                    updatedVisit.setFamilyMember(AppUtils.encryptWithKey("familymember", familyMemberIds));
                    updatedVisit.setVisitDate(Calendar.getInstance().getTime());
                    updatedVisit.setSynced(false);
                    updatedVisit.setDeleted(false);
                }
            });
        } catch (Exception e) {
            Logger.info("INFO", "Insert visit to realm error: " + e);
        } finally {
            // Runs whether or not the write succeeded. On failure the error is only logged and no
            // alert is shown.
            activity.openScreen(42, null);
        }
    }

    /**
     * Lists the user's dependents, meaning Customers with vip false and age equal to the user's
     * member code sorted by joinedAt, then the MemberInfo rows that share the principal code. It
     * shows them in the picker with the shared StringLists.ids as the current selection.
     */
    private void loadDependentsList() {
        RealmResults<MemberInfo> principalMembers = realm.where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.principalCode).findAll();
        members = realm.where(Customer.class).equalTo("vip", false).equalTo("age", AppState.profile.memberCode).findAll().sort("joinedAt", Sort.ASCENDING);
        ArrayList<MemberItem> items = new ArrayList<>();

        for (Customer member : members)
            items.add(new MemberItem(member));

        for (MemberInfo member : principalMembers)
            items.add(new MemberItem(member));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // The adapter receives the shared ids list itself, the same list updateConsultationFor
        // reads when Done is tapped.
        dependentAdapter = new DependentsAdapter(items, StringLists.ids, activity);

        dependentList.setHasFixedSize(true);
        dependentList.setLayoutManager(linearLayoutManager);
        dependentList.setAdapter(dependentAdapter);

        // The picker stays visible until Done is tapped.
        dependentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true after leaving through openScreen(42, null).
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(42, null);
        return true;
    }
}
