/*
 * Runs one step of an enrollment flow: the principal picks who to insure (Self, a stored
 * dependent, or a dependent typed into a form), a benefit package and up to five cascading riders,
 * previews each choice's plans, and stores the result. Setup chains server calls in a fixed order:
 * member types, benefit products, package riders, then by mode enrolled dependents or a restore,
 * each started only by the previous one's success. Personal details go to SelectedPlans and plans
 * to SelectionHolder, kept index-aligned. Fragment arguments set the mode, and isaddeditconfirmed
 * 1 or 2 sends everything to the server through submitQuatebex.
 */
package app.quatebex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlanAdapter;
import app.adapter.ProductListAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.data.MemberInfo;
import app.enrollment.ClassDetail;
import app.enrollment.CoveragePlan;
import app.enrollment.DependentEntry;
import app.enrollment.Member;
import app.enrollment.MemberType;
import app.enrollment.PlanClass;
import app.enrollment.PlanOption;
import app.enrollment.SelectedPlans;
import app.enrollment.SelectionHolder;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.StringUtils;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Checkable's isChecked either hides the tooltip or navigates back, and every view wired in
 * setClickListeners lands in onClick. The host must be a DashboardActivity, since bindViews casts
 * to it and all UI work and loading indicators go through it.
 */
public class DependentEnrollmentFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    /**
     * True while the relationship spinner shows a child, sibling, niece or nephew type. Only the
     * relationship listener built in loadMemberTypes sets it, and the civil status listener reads
     * it to refuse Married.
     */
    private Boolean minorSelected = false;
    DashboardActivity activity;

    /**
     * Every member type from getmembertypes. Only six descriptions are copied from it into the
     * relationship spinner.
     */
    private ArrayList<MemberType> memberTypes;
    /**
     * relationshipLabels and relationshipCodes are parallel, with Select at index 0 in both, so a
     * relationshipSpinner position indexes either list and gives a type's description and its code
     * together.
     */
    private ArrayList<String> relationshipLabels;
    /**
     * Dependents already enrolled on the server, filled only when isaddeditconfirmed is nonzero.
     * populateInsuredSpinner uses them to hide people already enrolled, and saveDependent uses
     * them for the duplicate check.
     */
    private ArrayList<Member> enrolledDependents;
    /**
     * Read by relationshipSpinner position. It supplies the member category sent for a form
     * dependent and the category stored in its DependentEntry.
     */
    private ArrayList<String> relationshipCodes;
    /**
     * Packages from benefit/products in spinner order. Spinner position p maps to index p - 1
     * because position 0 is Select.
     */
    ArrayList<ClassDetail> benefitPackages;
    /**
     * Plans of the insured being built. Index 0 is the package and later indices hold riders as
     * their responses arrive. loadSelectedPlan recreates it on each Next press, and
     * addCurrentInsured wraps it in a CoveragePlan.
     */
    ArrayList<PlanClass> selectedPlans;

    /**
     * Full rider list from benefit/packageriders. Row 1 lists it whole, and each lower row lists
     * it less the riders chosen in the rows above (see ridersForRow).
     */
    ArrayList<ClassDetail> riderOptions;
    /**
     * Scratch list the rider listeners rebuild to fill the next row's adapter. The row 4 listener
     * trims the list as it stands instead of making a fresh copy.
     */
    private ArrayList<ClassDetail> remainingRiders;
    /**
     * While true, choosing a package or rider only clicks addToCartButton to reveal the next row,
     * instead of fetching a plan preview. This lets the restore methods select stored choices
     * without opening previews. Cleared two seconds after a restore.
     */
    private Boolean editMode = false;

    private ArrayList<String> genderLabels;
    private ArrayList<String> civilStatusLabels;
    /**
     * Shared by the date picker. The picker opens on this calendar's date, and onDateSet writes
     * the picked date back, so reopening the picker starts from the last date chosen.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateListener;
    /**
     * The enrolled dependent being updated when isaddeditconfirmed is 2, taken from
     * enrolledDependents at editPosition. populateInsuredSpinner builds the list around it, and
     * submitQuatebex compares against it to set withchanges.
     */
    private Member editedDependent;
    /**
     * Coverage plan decoded from the selectedproduct argument in edit mode. restoreEditSelection
     * reads its member code and plans.
     */
    private CoveragePlan savedSelection;

    private RecyclerView packagePlanList;
    /**
     * Realm MemberInfo rows whose sourceCode equals the principal's member code. These are the
     * stored dependents offered in the insured spinner. populateInsuredSpinner queries them again.
     */
    private RealmResults<MemberInfo> dependents;
    /**
     * Parallel to insuredLabels. Each row holds an index into dependents, or -1 for Select, Self
     * and the last (form dependent) row. Example: labels Select, Self, Ana, Other Dependents give
     * -1, -1, 0, -1.
     */
    private ArrayList<Integer> insuredIndexes;

    private ConstraintLayout addDependentsContainer;
    private ImageView closeDependentImage;
    private Spinner relationshipSpinner;
    private Spinner civilStatusSpinner;
    private Spinner genderSpinner;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText birthDateField;
    private EditText middleNameField;
    private Button addDependentButton;
    private Button proceedButton;
    private TextView priceText;

    private ConstraintLayout productsContainer;
    private ImageView closeProductImage;
    private TextView productNameText;
    private TextView totalText;
    private RecyclerView productsList;

    private TextView riderLabel;
    private Button addToCartButton;
    private TextView benefitPackageLabel;
    Spinner benefitPackageSpinner;
    Spinner rider1Spinner;
    Spinner rider2Spinner;
    Spinner rider3Spinner;
    Spinner rider4Spinner;
    Spinner rider5Spinner;
    /**
     * Number of rider plan requests started by the current Next press. loadSelectedPlan resets it
     * and loadPlanWithRiders counts it. Package-private, and BenefitPlanCallback is handed this
     * fragment.
     */
    int addedRiderCount=0;
    /**
     * Reset to 0 together with addedRiderCount in loadSelectedPlan.
     */
    int spareCounter = 0;

    private ConstraintLayout summaryContainer;
    private ImageView closeImage;

    private ImageView backImage;
    private TextView insuringLabel;
    private Spinner insuredSpinner;
    /**
     * Rebuilt whenever the insured list is rebuilt. notifyDataSetChanged is called after the last
     * label is renamed, so the spinner shows the new text.
     */
    private ArrayAdapter<String> insuredAdapter;
    private ArrayList<String> insuredLabels;
    private Button nextButton;

    /**
     * Index of the entry being edited, from the editPosition argument (0 if absent). It indexes
     * SelectedPlans, SelectionHolder and enrolledDependents, so it relies on those lists sharing
     * an order.
     */
    private int editPosition = 0;
    private ImageView editImage;
    private TextView dependentNameText;
    /**
     * Shown once a form dependent has been saved, with its name and the edit icon. saveDependent
     * and the close-form handler read its visibility to tell a first save from a resave.
     */
    private LinearLayout othersContainer;
    private ConstraintLayout successContainer;

    private TextView okText;

    private TextView ageText;

    /**
     * Overlay filled by showToolTip. A tap on it, or a back call through isChecked, hides it.
     */
    ConstraintLayout toolTipContainer;
    TextView toolTipText;

    /**
     * Must run before anything else, since every other method reads these fields. The cast
     * requires a DashboardActivity host, and ApiRequestBuilder is given that activity before any
     * request is built.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setActivity(activity);

        toolTipContainer = rootView.findViewById(R.id.containerToolTip);
        toolTipText = rootView.findViewById(R.id.txtToolTip);

        ageText = rootView.findViewById(R.id.txtAge);

        okText = rootView.findViewById(R.id.txtOk);
        successContainer = rootView.findViewById(R.id.containerSuccess);

        othersContainer = rootView.findViewById(R.id.containerOthers);
        dependentNameText = rootView.findViewById(R.id.lblDependentName);
        editImage = rootView.findViewById(R.id.imgEdit);

        packagePlanList = rootView.findViewById(R.id.recyclerViewPackagePlan);

        insuringLabel = rootView.findViewById(R.id.lblInsuring);
        backImage = rootView.findViewById(R.id.imgBack);
        nextButton = rootView.findViewById(R.id.btnNext);

        insuredSpinner = rootView.findViewById(R.id.spinnerInsured);
        benefitPackageSpinner = rootView.findViewById(R.id.spinnerBenefitPackage);
        rider1Spinner = rootView.findViewById(R.id.spinnerRider1);
        rider2Spinner = rootView.findViewById(R.id.spinnerRider2);
        rider3Spinner = rootView.findViewById(R.id.spinnerRider3);
        rider4Spinner = rootView.findViewById(R.id.spinnerRider4);
        rider5Spinner = rootView.findViewById(R.id.spinnerRider5);
        benefitPackageLabel = rootView.findViewById(R.id.lblBenefitPackage);
        riderLabel = rootView.findViewById(R.id.lblRider);
        addToCartButton = rootView.findViewById(R.id.btnAddToCart);

        closeImage = rootView.findViewById(R.id.imgClose);
        summaryContainer = rootView.findViewById(R.id.containerSummary);

        addDependentsContainer = rootView.findViewById(R.id.containerAddDependents);
        closeDependentImage = rootView.findViewById(R.id.imgCloseDependent);
        addDependentButton = rootView.findViewById(R.id.btnAddDependent);
        firstNameField = rootView.findViewById(R.id.txtFirstName);
        lastNameField = rootView.findViewById(R.id.txtLastName);
        birthDateField = rootView.findViewById(R.id.txtBirthDate);
        middleNameField = rootView.findViewById(R.id.txtMiddleName);
        relationshipSpinner = rootView.findViewById(R.id.spinnerRelationship);
        civilStatusSpinner = rootView.findViewById(R.id.spinnerCivilStatus);
        genderSpinner = rootView.findViewById(R.id.spinnerGender);

        productsContainer = rootView.findViewById(R.id.containerProducts);
        closeProductImage = rootView.findViewById(R.id.imgCloseProduct);
        productNameText = rootView.findViewById(R.id.txtNameProducts);
        productsList = rootView.findViewById(R.id.recyclerViewProducts);
        proceedButton = rootView.findViewById(R.id.btnProceed);
        totalText = rootView.findViewById(R.id.txtTotal);
        priceText = rootView.findViewById(R.id.lblPrice);
    }

    /**
     * Sends every clickable view to onClick by id. Needs bindViews to have run first, or the views
     * are still null.
     */
    protected void setClickListeners() {
        okText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        addDependentButton.setOnClickListener(this);
        closeDependentImage.setOnClickListener(this);
        birthDateField.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        closeProductImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        toolTipContainer.setOnClickListener(this);
    }

    /**
     * The order matters: views are bound, listeners attached and local spinners built before
     * loadMemberTypes starts the server chain, whose callbacks fill the remaining spinners and may
     * select rows in them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_veb_package_details_regular, container, false);
        bindViews();
        setClickListeners();
        setupSpinners();
        loadMemberTypes();

        return rootView;
    }

    /**
     * Builds the insured, civil status and gender spinners and the date listener, then reads the
     * mode flags. The relationship, package and rider spinners are filled later by server
     * callbacks. Fragment arguments must be present, since getArguments is used without a null
     * check.
     */
    protected void setupSpinners() {
        // The billing schedule replaces the price label only when it holds non-blank text;
        // otherwise the layout's own text stays.
        String share = AppState.memberInfo.billingSchedule;
        if (share != null && !share.trim().isEmpty()) {
            priceText.setText(AppState.memberInfo.billingSchedule);
        }

        // A fresh enrollment (neither additional nor edit) is the only case where a new
        // SelectedPlans is constructed here.
        if (!this.getArguments().getBoolean("additional", false) && !this.getArguments().getBoolean("edit", false)) {
            new SelectedPlans();
        }

        Realm realm = Realm.getDefaultInstance();
        // The Realm instance opened here is not closed in this method, and the RealmResults stay
        // live in the dependents field.
        dependents = realm.where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();
        insuredLabels = new ArrayList<String>();
        insuredIndexes = new ArrayList<>();
        // Row 0 is always Select with index -1. Each label gets exactly one index entry, so
        // spinner positions line up in both lists.
        insuredLabels.add("Select");
        insuredIndexes.add(-1);

        // In additional mode with earlier selections, people already chosen are left out. Self is
        // skipped when a selection carries the principal's member code. A stored dependent is
        // skipped when a selection has the same name, ignoring case. Example: dependents Ana and
        // Ben with Ben already selected give Select, Self, Ana, Other Dependents.
        if (this.getArguments().getBoolean("additional", false) && SelectionHolder.getAll().size() != 0) {
            Boolean selfAdded = false, added = false;
            for (int i = 0; i < SelectionHolder.getAll().size(); i++) {
                if (SelectionHolder.getAll().get(i).getMemberCode() == AppState.memberInfo.memberCode) {
                    selfAdded = true;
                    break;
                }
            }

            if (selfAdded == false) {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }
            for (int i = 0; i < dependents.size(); i++) {
                added = false;
                for (int j = 0; j < SelectionHolder.getAll().size(); j++) {
                    if (SelectionHolder.getAll().get(j).getName().equalsIgnoreCase(dependents.get(i).getMemberName())) {
                        added = true;
                        break;
                    }
                }

                if (added == false) {
                    insuredLabels.add(StringUtils.toTitleCase(dependents.get(i).getMemberName()));
                    insuredIndexes.add(i);
                }
            }
            // The last row is always the form dependent. Many checks find it as
            // insuredLabels.size() - 1, so nothing may be added after it.
            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        } else {
            insuredLabels.add("Self");
            insuredIndexes.add(-1);
            for (int i = 0; i < dependents.size(); i++) {
                insuredLabels.add(StringUtils.toTitleCase(dependents.get(i).getMemberName()));
                insuredIndexes.add(i);
            }
            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        }
        insuredAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, insuredLabels);
        insuredAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        insuredSpinner.setAdapter(insuredAdapter);
        // Three cases by position. The last row opens the dependent form, unless
        // isaddeditconfirmed is 2. Any row from 1 shows the package spinner and the insured's age.
        // Select hides and clears every package and rider control.
        insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With isaddeditconfirmed 2 the last row is the person being updated. It falls
                // through to the position >= 1 branch instead of opening the form.
                if (position == insuredLabels.size() - 1 && getArguments().getInt("isaddeditconfirmed", 0) != 2) {
                    addDependentsContainer.setVisibility(View.VISIBLE);
                    // Resetting the package to Select fires its listener, which hides and clears
                    // the rider rows, so no choice carries over to the new insured.
                    benefitPackageSpinner.setSelection(0);
                } else if (position >= 1) {
                    benefitPackageSpinner.setVisibility(View.VISIBLE);
                    benefitPackageLabel.setVisibility(View.VISIBLE);

                    // saveDependent renames the last row to the form dependent's name, and
                    // choosing another row puts the Other Dependents label back. The name stays
                    // only when editedDependent is set and either isaddeditconfirmed is 2 or the
                    // edited dependent is the principal.
                    if (editedDependent == null) {
                        insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    } else {
                        if (getArguments().getInt("isaddeditconfirmed", 0) != 2 && editedDependent.getMemberCode() != AppState.memberInfo.memberCode) {
                            insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                        }
                    }

                    insuredAdapter.notifyDataSetChanged();

                    // Self takes its age from the principal's birth date and a stored dependent
                    // from its Realm row. The last row gets no age here; saveDependent writes it
                    // from the form.
                    if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
                        ageText.setText("Age: " + AppUtils.calculateAge(DateUtils.isoToShortDate(AppState.memberInfo.birthDate)));
                        ageText.setVisibility(View.VISIBLE);
                    } else if (insuredSpinner.getSelectedItemPosition() != insuredLabels.size() - 1) {
                        int index = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
                        ageText.setText("Age: " + AppUtils.calculateAge(DateUtils.isoToShortDate(dependents.get(index).getBirthDate())));
                        ageText.setVisibility(View.VISIBLE);

                        // Upper-cased substring checks catch relations containing CHILD, SIBLING,
                        // NEPHEW or NIECE. A married one is refused, and OK returns the spinner to
                        // Select. Any other gets a reminder that the dependent must be single and
                        // unemployed.
                        if (dependents.get(index).getRelation().toUpperCase().contains("CHILD") || dependents.get(index).getRelation().toUpperCase().contains("SIBLING")            || dependents.get(index).getRelation().toUpperCase().contains("NEPHEW")
                                || dependents.get(index).getRelation().toUpperCase().contains("NIECE")) {
                            if (dependents.get(index).getCivilStatusName().equalsIgnoreCase("MARRIED")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // Both dialogs are built non-cancellable, so only OK closes them.
                                builder.setCancelable(false);
                                builder.setMessage("Chosen dependent is not eligible to enroll for this program based on his/her civil status.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Going back to Select fires this listener again at
                                        // position 0, which hides the package and rider controls.
                                        insuredSpinner.setSelection(0);
                                    }
                                });

                                AppUtils.styleAlertButtons(builder, activity);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);
                                builder.setMessage("Minor dependent should be single and unemployed. If so, please proceed. Otherwise, kindly nominate another dependent.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                AppUtils.styleAlertButtons(builder, activity);
                            }
                        }
                    }

                    // Each change of insured also clears the package, so a package picked for the
                    // previous insured is never reused.
                    benefitPackageSpinner.setSelection(0);
                } else {
                    // Position 0, Select: age, package, Next and all five rider rows are hidden
                    // and reset, and the last row gets back its Other Dependents label.
                    ageText.setText("");
                    ageText.setVisibility(View.GONE);
                    benefitPackageLabel.setVisibility(View.GONE);
                    benefitPackageSpinner.setVisibility(View.GONE);
                    benefitPackageSpinner.setSelection(0);
                    nextButton.setVisibility(View.GONE);
                    riderLabel.setVisibility(View.GONE);
                    rider1Spinner.setVisibility(View.GONE);
                    rider2Spinner.setVisibility(View.GONE);
                    rider3Spinner.setVisibility(View.GONE);
                    rider4Spinner.setVisibility(View.GONE);
                    rider5Spinner.setVisibility(View.GONE);
                    rider1Spinner.setSelection(0);
                    rider2Spinner.setSelection(0);
                    rider3Spinner.setSelection(0);
                    rider4Spinner.setSelection(0);
                    rider5Spinner.setSelection(0);

                    insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    insuredAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Labels sit at fixed positions: Select 0, Single 1, Married 2, Widower 3. saveDependent
        // stores the position itself as the civil status code, which matches the codes
        // addCurrentInsured gives Self and stored dependents.
        civilStatusLabels = new ArrayList<String>();
        civilStatusLabels.add("Select");
        civilStatusLabels.add("Single");
        civilStatusLabels.add("Married");
        civilStatusLabels.add("Widower");
        ArrayAdapter<String> civilAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, civilStatusLabels);
        civilAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        civilStatusSpinner.setAdapter(civilAdapter);
        civilStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Married is refused only while minorSelected is set. The check runs on every
                // selection, including ones the restore methods make in code.
                if (minorSelected && civilStatusLabels.get(position).equalsIgnoreCase("MARRIED")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage("Dependent civil status is not eligible to enroll for the program.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            civilStatusSpinner.setSelection(0);
                        }
                    });

                    AppUtils.styleAlertButtons(builder, activity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The restore methods pick a gender by matching stored text against these labels, ignoring
        // case, so a stored Male or Female selects position 1 or 2.
        genderLabels = new ArrayList<String>();
        genderLabels.add("Select");
        genderLabels.add("Male");
        genderLabels.add("Female");
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, genderLabels);
        genderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        genderSpinner.setAdapter(genderAdapter);

        // The picker reports a zero-based month, as Calendar expects. The date is written as
        // MM/dd/yyyy in US locale: year 2015, month 2, day 7 becomes 03/07/2015. saveDependent
        // compares this text with DateUtils.isoToShortDate results.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
                birthDateField.setText(formatter.format(calendar.getTime()));
            }
        };

        // editMode starts true for an edit and for an update of an enrolled dependent, so the
        // selections the restore methods make don't trigger plan previews.
        if (getArguments().getBoolean("edit", false) || getArguments().getInt("isaddeditconfirmed", 0) == 2) {
            editMode = true;
        }

        // Read after the flags so the restore methods, which run only after the server chain, find
        // it set.
        editPosition = getArguments().getInt("editPosition", 0);
    }

    /**
     * First link of the setup chain. The loading indicator shown here stays up through
     * loadBenefitProducts and loadPackageRiders, each of which shows it again. Only a failure or
     * the chain's last step hides it.
     */
    public void loadMemberTypes() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getmembertypes")
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp callbacks run off the main thread, so every view change is posted
                        // through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once as a string. Success is detected by the substring
                        // "success" anywhere in it, then "status_code", then a message containing
                        // "error". A body matching none of these hides the loading indicator
                        // and shows the connection alert.
                        final String responseText = response.body().string();
                        Logger.log("print", "getmembertypes: " + responseText);

                        try {
                            // A body that is not JSON throws JSONException here. The catch below
                            // handles it with the connection alert.
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        JSONArray data = serverResponse.optJSONArray("data");
                                        memberTypes = MemberType.parseList(data);
                                        relationshipLabels = new ArrayList<String>();
                                        relationshipCodes = new ArrayList<String>();

                                        // Select at index 0 in both lists keeps labels and codes
                                        // aligned with spinner positions.
                                        relationshipLabels.add("Select");
                                        relationshipCodes.add("Select");
                                        for (MemberType type : memberTypes) {
                                            // Only six relation types are offered, matched by
                                            // description ignoring case; every other type from the
                                            // server is dropped.
                                            if (type.getDescription().equalsIgnoreCase("spouse") || type.getDescription().equalsIgnoreCase("child")
                                                    || type.getDescription().equalsIgnoreCase("niece, nephew") ||
                                                    type.getDescription().equalsIgnoreCase("sibling") || type.getDescription().equalsIgnoreCase("parent")
                                                    || type.getDescription().equalsIgnoreCase("parents-in-law")) {

                                                relationshipLabels.add(type.getDescription());
                                                relationshipCodes.add(type.getMemberType());
                                            }
                                        }
                                        ArrayAdapter<String> relationshipAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, relationshipLabels);
                                        relationshipAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                        relationshipSpinner.setAdapter(relationshipAdapter);

                                        relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Any relationship change clears civil status, so a
                                                // status picked earlier is checked again under the
                                                // new relationship's minor rule.
                                                civilStatusSpinner.setSelection(0);

                                                // The upper-cased label is matched by substring, so
                                                // the niece, nephew type matches through NEPHEW and
                                                // NIECE. The reminder dialog appears on every such
                                                // selection, including ones made by the restore
                                                // methods.
                                                if (relationshipLabels.get(position).toUpperCase().contains("CHILD") || relationshipLabels.get(position).toUpperCase().contains("SIBLING")
                                                        || relationshipLabels.get(position).toUpperCase().contains("NEPHEW")
                                                        || relationshipLabels.get(position).toUpperCase().contains("NIECE")) {
                                                    minorSelected = true;

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setCancelable(false);
                                                    builder.setMessage("Minor dependent should be single and unemployed. If so, please proceed. Otherwise, kindly nominate another dependent.");
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    });

                                                    AppUtils.styleAlertButtons(builder, activity);

                                                } else {
                                                    minorSelected = false;
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        // Next link of the chain. It starts only on success, so
                                        // the relationship lists exist before anything reads them.
                                        loadBenefitProducts();

                                    } else if (responseText.contains("status_code")) {
                                        // On every failure branch the indicator is hidden and the
                                        // chain ends, so no later setup step runs.
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else if (serverResponse.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Second link of the chain. Loads packages for the company code chosen by producttype, builds
     * the package spinner and its listener, then starts loadPackageRiders.
     */
    public void loadBenefitProducts() {
        activity.showLoadingMessage();
        // A producttype of regular selects vebCompCode, and any other value selects
        // vebPrepaidCompCode. The argument must be present. The same rule repeats in every request
        // method.
        int compCode = getArguments().getString("producttype").equalsIgnoreCase("regular") ? AppState.memberInfo.vebCompCode : AppState.memberInfo.vebPrepaidCompCode;

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/products?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "benefit/products: " + responseText);
                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        JSONArray data = serverResponse.optJSONArray("data");
                                        benefitPackages = ClassDetail.parseList(data);
                                        ArrayList<String> packageLabels = new ArrayList<String>();
                                        // Select at position 0 means spinner position p maps to
                                        // benefitPackages index p - 1.
                                        packageLabels.add("Select");

                                        for (ClassDetail benefit : benefitPackages) {
                                            packageLabels.add(benefit.getClassName());
                                        }

                                        ArrayAdapter<String> packageAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, packageLabels);
                                        packageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                        benefitPackageSpinner.setAdapter(packageAdapter);

                                        benefitPackageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // Outside edit mode a chosen package is previewed
                                                // through loadPlanBenefits, using its class code and
                                                // class detail number. In edit mode the preview is
                                                // skipped, and the addToCartButton click reveals
                                                // rider row 1 and Next, just as accepting a preview
                                                // would.
                                                if (position >= 1) {
                                                    if (editMode == false) {
                                                        loadPlanBenefits(benefitPackages.get(position - 1).getClassCode(), benefitPackages.get(position - 1).getClassDetNo());
                                                    } else {
                                                        addToCartButton.performClick();
                                                        activity.hideLoading();
                                                    }
                                                } else {
                                                    // Select hides and clears Next and every rider row.
                                                    // Clearing a row fires its listener, which also
                                                    // clears and hides the rows below it.
                                                    nextButton.setVisibility(View.GONE);
                                                    riderLabel.setVisibility(View.GONE);
                                                    rider1Spinner.setVisibility(View.GONE);
                                                    rider2Spinner.setVisibility(View.GONE);
                                                    rider3Spinner.setVisibility(View.GONE);
                                                    rider4Spinner.setVisibility(View.GONE);
                                                    rider5Spinner.setVisibility(View.GONE);
                                                    rider1Spinner.setSelection(0);
                                                    rider2Spinner.setSelection(0);
                                                    rider3Spinner.setSelection(0);
                                                    rider4Spinner.setSelection(0);
                                                    rider5Spinner.setSelection(0);
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        // Starting the rider load only after success means
                                        // riderOptions is filled after benefitPackages, which the
                                        // restore steps need.
                                        loadPackageRiders();
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else if (serverResponse.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches enrolled dependents of the principal. parseAccountType1 is used for "regular" and
     * parseAccountType3 otherwise, the same 1 and 3 that postQuatebex sends as accounttype.
     */
    protected void loadEnrolledDependents() {
        // Like the other steps, it shows the indicator and leaves hiding it to its own response
        // handling.
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees?principalcode=" + AppState.profile.principalCode + "&princivilstatus=" + AppState.memberInfo.principalCivilStatus)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "vebenrollees: " + responseText);

                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        JSONArray data = serverResponse.optJSONArray("data");
                                        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                                            enrolledDependents = Member.parseAccountType1(data);
                                        } else {
                                            enrolledDependents = Member.parseAccountType3(data);
                                        }

                                        // For an update, editedDependent is set first because
                                        // populateInsuredSpinner reads it to build the two-row
                                        // list. restoreEditedDependent then selects row 1 of that
                                        // list.
                                        if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                                            editedDependent = enrolledDependents.get(editPosition);
                                            populateInsuredSpinner();
                                            restoreEditedDependent();
                                        } else {
                                            populateInsuredSpinner();
                                        }
                                        activity.hideLoading();
                                    } else if (responseText.contains("message")) {
                                        if (serverResponse.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(serverResponse.optString("message"), activity);
                                        } else if (serverResponse.optString("message").contains("Authorization")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(serverResponse.optString("message"), activity);
                                        }
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else {
                                        // A body matching none of the shapes only hides the
                                        // indicator, with no alert.
                                        activity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fills the screen from editedDependent after populateInsuredSpinner has built Select plus one
     * row for that person. Row 1 is selected. If that row is the form dependent, the form is
     * refilled from the server record and saved. Then the package and rider rows are selected by
     * matching detail numbers.
     */
    protected void restoreEditedDependent() {
        insuredSpinner.setSelection(1);

        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Other Dependents")) {
            // Server names pass through StringUtils.decryptWithKey with a per-field key, and the
            // ISO birth date is shortened, so the form holds text in the same form a user would
            // type.
            firstNameField.setText(StringUtils.decryptWithKey("firstname", editedDependent.getFirstName()));
            lastNameField.setText(StringUtils.decryptWithKey("lastname", editedDependent.getLastName()));
            middleNameField.setText(StringUtils.decryptWithKey("miname", editedDependent.getMiName()));
            birthDateField.setText(DateUtils.isoToShortDate(editedDependent.getBirthDate()));

            // Each spinner is selected by matching stored text to its labels, ignoring case. If
            // nothing matches, the spinner is left unchanged and saveDependent's validation may
            // stop on it.
            for (int i = 0; i < relationshipLabels.size(); i++) {
                if (editedDependent.getRelationship().equalsIgnoreCase(relationshipLabels.get(i))) {
                    relationshipSpinner.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < civilStatusLabels.size(); i++) {
                if (editedDependent.getCivilStatusName().equalsIgnoreCase(civilStatusLabels.get(i))) {
                    civilStatusSpinner.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < genderLabels.size(); i++) {
                if (editedDependent.getGender().equalsIgnoreCase(genderLabels.get(i))) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }
            // The click runs saveDependent, which validates and stores the form entry and relabels
            // the last row, then resets the package spinner.
            addDependentButton.performClick();

            // A nonzero member code locks every identity field and hides the save button, so only
            // the plans of that dependent can change.
            if (editedDependent.getMemberCode() != 0) {
                firstNameField.setEnabled(false);
                middleNameField.setEnabled(false);
                lastNameField.setEnabled(false);
                birthDateField.setEnabled(false);
                relationshipSpinner.setEnabled(false);
                civilStatusSpinner.setEnabled(false);
                genderSpinner.setEnabled(false);

                addDependentButton.setVisibility(View.GONE);
            }
        }

        // Product and riders hold detail numbers, with 0 meaning none. Selected positions add one
        // for the Select row, so a match at index 2 selects position 3.
        if (editedDependent.getProduct() != 0) {
            for (int i = 0; i < benefitPackages.size(); i++) {
                if (benefitPackages.get(i).getDetNo() == editedDependent.getProduct()) {
                    benefitPackageSpinner.setSelection(i + 1);
                    break;
                }
            }
        }

        // Riders 1 to 3 are each matched against the full riderOptions list. Each selection fires
        // its row's listener, which builds the row below.
        if (editedDependent.getRider1() != 0) {
            for (int i = 0; i < riderOptions.size(); i++) {
                if (riderOptions.get(i).getDetNo() == editedDependent.getRider1()) {
                    rider1Spinner.setSelection(i + 1);
                    break;
                }
            }

        }

        if (editedDependent.getRider2() != 0) {
            for (int i = 0; i < riderOptions.size(); i++) {
                if (riderOptions.get(i).getDetNo() == editedDependent.getRider2()) {
                    rider2Spinner.setSelection(i + 1);
                    break;
                }
            }

        }
        if (editedDependent.getRider3() != 0) {
            for (int i = 0; i < riderOptions.size(); i++) {
                if (riderOptions.get(i).getDetNo() == editedDependent.getRider3()) {
                    rider3Spinner.setSelection(i + 1);
                    break;
                }
            }
        }

        // leave edit mode after the restored selections have fired their listeners
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editMode = false;
                activity.hideLoading();

            }
        }, 2000);

    }

    /**
     * Rebuilds the insured list once enrolledDependents is known, replacing the one setupSpinners
     * made. For an add, people already enrolled are left out by member code. For an update, only
     * Select and the edited person's row are listed. The new listener repeats setupSpinners' logic
     * without the age and eligibility checks.
     */
    private void populateInsuredSpinner() {
        Realm realm = Realm.getDefaultInstance();
        dependents = realm.where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();

        insuredLabels = new ArrayList<String>();
        insuredIndexes = new ArrayList<Integer>();
        insuredLabels.add("Select");
        insuredIndexes.add(-1);

        // Example for an add: Realm dependents Ana (code 11) and Ben (code 12), with code 12
        // enrolled and the principal not enrolled, give Select, Self, Ana, Other Dependents with
        // indexes -1, -1, 0, -1.
        if (getArguments().getInt("isaddeditconfirmed", 0) != 2) {
            Boolean selfAdded = false, added = false;
            for (int i = 0; i < enrolledDependents.size(); i++) {
                if (enrolledDependents.get(i).getMemberCode() == AppState.memberInfo.memberCode) {
                    selfAdded = true;
                    break;
                }
            }

            if (selfAdded == false) {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }

            for (int i = 0; i < dependents.size(); i++) {
                added = false;
                for (int j = 0; j < enrolledDependents.size(); j++) {
                    if (enrolledDependents.get(j).getMemberCode() == dependents.get(i).getMemberCode()) {
                        added = true;
                        break;
                    }
                }

                if (added == false) {
                    insuredLabels.add(StringUtils.toTitleCase(dependents.get(i).getMemberName()));
                    insuredIndexes.add(i);
                }
            }
            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        } else {
            // Update: the edited person appears under their Realm name when a Realm row has the
            // same member code. With no such row they appear as Other Dependents, which makes
            // restoreEditedDependent refill the form. When the code is the principal's they appear
            // as Self.
            Boolean added = false;
            if (editedDependent.getMemberCode() != AppState.memberInfo.memberCode) {
                for (int i = 0; i < dependents.size() ; i++) {
                    if (editedDependent.getMemberCode() == dependents.get(i).getMemberCode()) {
                        insuredLabels.add(StringUtils.toTitleCase(dependents.get(i).getMemberName()));
                        insuredIndexes.add(i);
                        added = true;
                        break;
                    }
                }

                if (added == false) {
                    insuredLabels.add("Other Dependents");
                    insuredIndexes.add(-1);
                }
            } else {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }
        }

        insuredAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, insuredLabels);
        insuredAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        insuredSpinner.setAdapter(insuredAdapter);
        insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With isaddeditconfirmed 2 there is no form row to open, and the single person
                // row goes to the branch below.
                if (position == insuredLabels.size() - 1 && getArguments().getInt("isaddeditconfirmed", 0) != 2) {
                    addDependentsContainer.setVisibility(View.VISIBLE);
                    benefitPackageSpinner.setSelection(0);
                } else if (position >= 1) {
                    benefitPackageSpinner.setVisibility(View.VISIBLE);
                    benefitPackageLabel.setVisibility(View.VISIBLE);
                    if (editedDependent == null) {
                        insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    } else if (getArguments().getInt("isaddeditconfirmed", 0) != 2 && editedDependent.getMemberCode() != AppState.memberInfo.memberCode) {
                        insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    }

                    insuredAdapter.notifyDataSetChanged();
                    benefitPackageSpinner.setSelection(0);
                } else {
                    benefitPackageLabel.setVisibility(View.GONE);
                    benefitPackageSpinner.setVisibility(View.GONE);
                    benefitPackageSpinner.setSelection(0);
                    nextButton.setVisibility(View.GONE);
                    riderLabel.setVisibility(View.GONE);
                    rider1Spinner.setVisibility(View.GONE);
                    rider2Spinner.setVisibility(View.GONE);
                    rider3Spinner.setVisibility(View.GONE);
                    rider4Spinner.setVisibility(View.GONE);
                    rider5Spinner.setVisibility(View.GONE);
                    rider1Spinner.setSelection(0);
                    rider2Spinner.setSelection(0);
                    rider3Spinner.setSelection(0);
                    rider4Spinner.setSelection(0);
                    rider5Spinner.setSelection(0);

                    insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    insuredAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Always returns true. A visible tooltip is only hidden. Otherwise the screen opened depends
     * on the mode: 89 when isaddeditconfirmed is nonzero, 83 for a fresh enrollment, and 86 for
     * additional or edit, each with producttype passed on. The back image in onClick uses the same
     * rule.
     */
    @Override
    public boolean isChecked() {
        if (toolTipContainer.getVisibility() == View.VISIBLE) {
            toolTipContainer.setVisibility(View.GONE);
        } else {
            if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(89, bundle);
            } else if (getArguments().getBoolean("additional", false) == false && getArguments().getBoolean("edit", false) == false) {
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(83, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(86, bundle);
            }
        }

        return true;
    }

    /**
     * Runs after Next. Fetches the package's plans for the chosen insured and appends them as the
     * first PlanClass, then starts one loadRiderPlan per selected, visible rider row. With no
     * rider chosen, it finishes at once through addCurrentInsured.
     */
    private void loadPlanWithRiders(final String classCode, final int classDetNo) {
        activity.showLoadingMessage();

        int compCode;
        String birthDate, relationship;
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            compCode = AppState.memberInfo.vebCompCode;
        } else {
            compCode = AppState.memberInfo.vebPrepaidCompCode;
        }

        // The insured sets birth date and member category. Self uses the principal's. The last row
        // uses the form's birth date text and the code paired with the chosen relationship. Any
        // other row uses its Realm dependent. The civil status sent is the principal's in every
        // case.
        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            birthDate = DateUtils.isoToShortDate(AppState.memberInfo.birthDate);
            relationship = AppState.memberInfo.memberCategory ;
        } else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size() - 1) {
            birthDate = birthDateField.getText().toString();
            relationship = relationshipCodes.get(relationshipSpinner.getSelectedItemPosition());
        } else {
            int index = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
            birthDate = DateUtils.isoToShortDate(dependents.get(index).getBirthDate());
            relationship = dependents.get(index).getMemberCategory();
        }

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "benefit/packageplan: " + responseText);
                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        ArrayList<PlanOption> planList = PlanOption.parseList(serverResponse.optJSONArray("data"));
                                        // Stored plans are ordered by PlanOption.BY_LIMIT, while
                                        // previews in loadPlanBenefits sort by name.
                                        Collections.sort(planList, PlanOption.BY_LIMIT);

                                        // The class total is the sum of its plan premiums: plans
                                        // of 300.0 and 200.0 give 500.0, stored in the PlanClass.
                                        double totalAmount = 0;
                                        for (int i = 0; i < planList.size(); i++) {
                                            totalAmount = totalAmount + planList.get(i).getPremiumAmount();
                                        }
                                        // The package index is the spinner position less the
                                        // Select row, the same one whose class code and number
                                        // were sent.
                                        int benefitIndex = benefitPackageSpinner.getSelectedItemPosition() - 1;
                                        PlanClass planClass = new PlanClass(
                                                benefitPackages.get(benefitIndex).getDetNo(),
                                                benefitPackages.get(benefitIndex).getClassDetNo(),
                                                benefitPackages.get(benefitIndex).getClassCode(), benefitPackages.get(benefitIndex).getClassName(),
                                                totalAmount, "", planList);

                                        // The list was emptied in loadSelectedPlan, so the package
                                        // lands at index 0. submitQuatebex and
                                        // restoreEditSelection both read index 0 as the product
                                        // and indices 1 to 3 as rider rows 1 to 3.
                                        selectedPlans.add(planClass);


                                        // Every selected, visible row is counted before any rider
                                        // request starts, so addedRiderCount already holds the
                                        // full number of rider requests when BenefitPlanCallback
                                        // instances are created.
                                        if (rider1Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider1Spinner.getSelectedItemPosition() != 0) {
                                                addedRiderCount++;
                                            }
                                        }

                                        if (rider2Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider2Spinner.getSelectedItemPosition() != 0) {
                                                addedRiderCount++;
                                            }
                                        }

                                        if (rider3Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider3Spinner.getSelectedItemPosition() != 0) {
                                                addedRiderCount++;
                                            }
                                        }

                                        if (rider4Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider4Spinner.getSelectedItemPosition() != 0) {
                                                addedRiderCount++;
                                            }
                                        }

                                        if (rider5Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider5Spinner.getSelectedItemPosition() != 0) {
                                                addedRiderCount++;
                                            }
                                        }

                                        // Row 1 lists every rider, so its position maps straight
                                        // into riderOptions. Rows 2 to 5 list reduced sets and are
                                        // mapped through ridersForRow. The last argument passes
                                        // the row number.
                                        if (rider1Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider1Spinner.getSelectedItemPosition() != 0) {
                                                int riderIndex = rider1Spinner.getSelectedItemPosition() - 1;
                                                loadRiderPlan(riderOptions.get(riderIndex).getClassCode(), riderOptions.get(riderIndex).getClassDetNo(),1);
                                            }
                                        }

                                        if (rider2Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider2Spinner.getSelectedItemPosition() != 0) {
                                                int riderIndex = rider2Spinner.getSelectedItemPosition() - 1;
                                                loadRiderPlan(ridersForRow(2).get(riderIndex).getClassCode(), ridersForRow(2).get(riderIndex).getClassDetNo(),2);
                                            }
                                        }

                                        if (rider3Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider3Spinner.getSelectedItemPosition() != 0) {
                                                int riderIndex = rider3Spinner.getSelectedItemPosition() - 1;
                                                loadRiderPlan(ridersForRow(3).get(riderIndex).getClassCode(), ridersForRow(3).get(riderIndex).getClassDetNo(),3);
                                            }
                                        }

                                        if (rider4Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider4Spinner.getSelectedItemPosition() != 0) {
                                                int riderIndex = rider4Spinner.getSelectedItemPosition() - 1;
                                                loadRiderPlan(ridersForRow(4).get(riderIndex).getClassCode(), ridersForRow(4).get(riderIndex).getClassDetNo(),4);
                                            }
                                        }

                                        if (rider5Spinner.getVisibility() == View.VISIBLE) {
                                            if (rider5Spinner.getSelectedItemPosition() != 0) {
                                                int riderIndex = rider5Spinner.getSelectedItemPosition() - 1;
                                                loadRiderPlan(ridersForRow(5).get(riderIndex).getClassCode(), ridersForRow(5).get(riderIndex).getClassDetNo(),5);
                                            }
                                        }

                                        // With no rider selected, the insured is stored now.
                                        // Otherwise addCurrentInsured is not called from this
                                        // method.
                                        if (addedRiderCount == 0) {
                                            activity.hideLoading();
                                            addCurrentInsured();
                                        }
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else if (serverResponse.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });

                        }
                    }
                });

    }

    /**
     * The riders that rider row {@code row} (1 to 5) lists: all riders less those chosen in the rows
     * above it, removed by each row's position as the row listeners build the lists.
     */
    private ArrayList<ClassDetail> ridersForRow(int row) {
        // Only rows 1 to 4 can sit above another row, so four spinners are enough even for row 5.
        Spinner[] rows = {rider1Spinner, rider2Spinner, rider3Spinner, rider4Spinner};
        ArrayList<ClassDetail> riders = new ArrayList<ClassDetail>(riderOptions);
        for (int i = 0; i < row - 1; i++) {
            if (rows[i].getSelectedItemPosition() > 0) {
                // Removing by index in row order mirrors how each row's adapter was built.
                // Example: riders A, B, C, D, with row 1 on B (position 2) and row 2 on A
                // (position 1). For row 3 the copy becomes A, C, D after the first removal, then
                // C, D.
                riders.remove(rows[i].getSelectedItemPosition() - 1);
            }
        }
        return riders;
    }

    /**
     * Fetches one rider's plans, using the same insured-based parameters as loadPlanWithRiders.
     * The response goes to a BenefitPlanCallback built with this fragment and the row number in
     * count.
     */
    private void loadRiderPlan(final String classCode, final int classDetNo, final int count) {
        activity.showLoadingMessage();

        int compCode;
        String birthDate, relationship;
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            compCode = AppState.memberInfo.vebCompCode;
        } else {
            compCode = AppState.memberInfo.vebPrepaidCompCode;
        }

        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            birthDate = DateUtils.isoToShortDate(AppState.memberInfo.birthDate);
            relationship = AppState.memberInfo.memberCategory;
        } else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size() - 1) {
            birthDate = birthDateField.getText().toString();
            relationship = relationshipCodes.get(relationshipSpinner.getSelectedItemPosition());
        } else {
            int index = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
            birthDate = DateUtils.isoToShortDate(dependents.get(index).getBirthDate());
            relationship = dependents.get(index).getMemberCategory();
        }

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new BenefitPlanCallback(this, count));
    }

    /**
     * Dispatches by view id for every view wired in setClickListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                loadSelectedPlan();
                break;
            case R.id.btnProceed:
                // When isaddeditconfirmed is nonzero, every stored selection is sent to the
                // server. Otherwise the selections stay in the stores and screen 85 opens.
                if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                    submitQuatebex();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(85, bundle);
                }
                break;
            case R.id.imgClose:
                // Closing the preview undoes the choice that opened it. The deepest visible row is
                // cleared with animation, rider 5 first and the package last, and clearing fires
                // that row's listener.
                if (rider5Spinner.getVisibility() == View.VISIBLE) {
                    rider5Spinner.setSelection(0, true);
                } else if (rider4Spinner.getVisibility() == View.VISIBLE) {
                    rider4Spinner.setSelection(0, true);
                } else if (rider3Spinner.getVisibility() == View.VISIBLE) {
                    rider3Spinner.setSelection(0, true);
                } else if (rider2Spinner.getVisibility() == View.VISIBLE) {
                    rider2Spinner.setSelection(0, true);
                } else if (rider1Spinner.getVisibility() == View.VISIBLE) {
                    rider1Spinner.setSelection(0, true);
                } else if (benefitPackageSpinner.getVisibility() == View.VISIBLE) {
                    benefitPackageSpinner.setSelection(0, true);
                }
                summaryContainer.setVisibility(View.GONE);
                break;
            case R.id.btnAddDependent:
                // The package is reset after the call even when saveDependent stops on a
                // validation alert. After a successful save, package and riders are chosen afresh
                // for the new person.
                saveDependent();
                benefitPackageSpinner.setSelection(0, true);
                break;
            case R.id.btnAddToCart:
                // Accepting a preview reveals the next choice. First comes rider row 1 (if any
                // rider exists) and Next. Row 2 follows once row 1 has a choice and two riders
                // exist, and row 3 once row 2 has a choice and three exist. Only rows 1 to 3 are
                // revealed here. In edit mode the listeners click this button themselves.
                summaryContainer.setVisibility(View.GONE);

                if (rider1Spinner.getVisibility() == View.GONE) {
                    if (riderOptions.size() >= 1) {
                        riderLabel.setVisibility(View.VISIBLE);
                        rider1Spinner.setVisibility(View.VISIBLE);
                    }
                    nextButton.setVisibility(View.VISIBLE);
                } else if (rider2Spinner.getVisibility() == View.GONE && rider1Spinner.getSelectedItemPosition() != 0) {
                    if (riderOptions.size() >= 2) {
                        rider2Spinner.setVisibility(View.VISIBLE);

                    }
                } else if (rider3Spinner.getVisibility() == View.GONE && rider2Spinner.getSelectedItemPosition() != 0) {
                    if (riderOptions.size() >= 3) {
                        rider3Spinner.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.imgCloseDependent:
                addDependentsContainer.setVisibility(View.GONE);

                // othersContainer stays gone until a form dependent is saved, so closing an
                // unsaved form returns the insured spinner to Select.
                if (othersContainer.getVisibility() == View.GONE) {
                    insuredSpinner.setSelection(0);
                }
                break;
            case R.id.imgCloseProduct:
                productsContainer.setVisibility(View.GONE);
                break;
            case R.id.imgEdit:
                // Reopens the saved dependent's form. Saving again goes through saveDependent,
                // which replaces the last entry or the one at editPosition instead of adding one.
                addDependentButton.setText("EDIT DEPENDENT");
                addDependentsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtBirthDate:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(birthDateField.getWindowToken(), 0);

                DatePickerDialog dialog = new DatePickerDialog(activity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                // The maximum date is one second before now, so no future birth date can be
                // picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                dialog.show();
                break;
            case R.id.txtOk:
                // Switches the host to tab 1, with isShowMoreInfo false in the bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo", false);

                activity.switchTab(1, true, bundle);
                break;
            case R.id.imgBack:
                // Same target screens and rule as isChecked.
                if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(89, bundle2);
                } else if (getArguments().getBoolean("additional", false) == false && getArguments().getBoolean("edit", false) == false) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(83, bundle2);
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(86, bundle2);
                }
                break;
            case R.id.containerToolTip:
                toolTipContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Stores the chosen insured and their plans. SelectedPlans (personal details) and
     * SelectionHolder (plans) must stay index-aligned, because submitQuatebex pairs them by
     * position. In edit mode both are written at editPosition; otherwise both grow by one. For a
     * form dependent, saveDependent has already added the SelectedPlans entry.
     */
    protected void addCurrentInsured() {
        String relationship = "", name, memberCategory = "", gender;
        int civilStatusCode, otherCode = 0;
        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            // Self gets an empty middle name, and otherCode is the principal's member code.
            // submitQuatebex uses that code to mark the entry as the principal.
            name = AppState.memberInfo.memberName;
            relationship = AppState.memberInfo.relationship;
            memberCategory = AppState.memberInfo.memberCategory.trim();
            otherCode = AppState.memberInfo.memberCode;

            // Civil status text maps to Single 1, Married 2, Widower 3 and anything else 0. These
            // are the same numbers the form's civil status positions give.
            if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Single")) {
                civilStatusCode = 1;
            } else if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Married")) {
                civilStatusCode = 2;
            } else if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Widower")) {
                civilStatusCode = 3;
            } else {
                civilStatusCode = 0;
            }

            // Gender code M becomes Male; any other value becomes Female.
            if (AppState.memberInfo.gender.equalsIgnoreCase("M")) {
                gender = "Male";
            } else {
                gender = "Female";
            }

            // Edit overwrites the personal entry at editPosition; otherwise the entry is appended,
            // matching the SelectionHolder write below.
            if (getArguments().getBoolean("edit", false)) {
                SelectedPlans.setAt(editPosition, new DependentEntry(StringUtils.toTitleCase(AppState.memberInfo.firstName), "", StringUtils.toTitleCase(AppState.memberInfo.lastName),
                        DateUtils.isoToShortDate(AppState.memberInfo.birthDate), relationship, AppState.memberInfo.civilStatusName, gender, civilStatusCode, memberCategory));
            } else {
                SelectedPlans.add(new DependentEntry(StringUtils.toTitleCase(AppState.memberInfo.firstName), "", StringUtils.toTitleCase(AppState.memberInfo.lastName),
                        DateUtils.isoToShortDate(AppState.memberInfo.birthDate), relationship, AppState.memberInfo.civilStatusName, gender, civilStatusCode, memberCategory));
            }
        } else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size() - 1) {
            // For a form dependent, saveDependent has already stored the entry in SelectedPlans,
            // at editPosition when editing and last otherwise. Relationship and category are
            // therefore read from that entry, and the name is the "Last, First" label
            // saveDependent put on this row.
            int entry = getArguments().getBoolean("edit", false) ? editPosition : SelectedPlans.getAll().size() - 1;
            name = insuredSpinner.getSelectedItem().toString();
            relationship = SelectedPlans.getAll().get(entry).getRelationship();
            otherCode = 0;
            memberCategory = SelectedPlans.getAll().get(entry).getMemberCategory();
        } else {
            int index;
            name = insuredSpinner.getSelectedItem().toString();
            try {
                index = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
                otherCode = dependents.get(index).getMemberCode();

                relationship = dependents.get(index).getRelation();
                memberCategory = dependents.get(index).getMemberCategory();

                if (dependents.get(index).getGender().equalsIgnoreCase("M")) {
                    gender = "Male";
                } else {
                    gender = "Female";
                }

                if (dependents.get(index).getCivilStatusName().equalsIgnoreCase("Single")) {
                    civilStatusCode = 1;
                } else if (dependents.get(index).getCivilStatusName().equalsIgnoreCase("Married")) {
                    civilStatusCode = 2;
                } else if (dependents.get(index).getCivilStatusName().equalsIgnoreCase("Widower")) {
                    civilStatusCode = 3;
                } else {
                    civilStatusCode = 0;
                }


                if (getArguments().getBoolean("edit", false)) {
                    SelectedPlans.setAt(editPosition, new DependentEntry(StringUtils.toTitleCase(dependents.get(index).getFirstName()), StringUtils.toTitleCase(dependents.get(index).getMiddleName()),
                            StringUtils.toTitleCase(dependents.get(index).getLastName()), DateUtils.isoToShortDate(dependents.get(index).getBirthDate()), relationship, StringUtils.toTitleCase(dependents.get(index).getCivilStatusName()),
                            gender, civilStatusCode, memberCategory));
                } else {
                    SelectedPlans.add(new DependentEntry(StringUtils.toTitleCase(dependents.get(index).getFirstName()),
                            StringUtils.toTitleCase(dependents.get(index).getMiddleName()), StringUtils.toTitleCase(dependents.get(index).getLastName()), DateUtils.isoToShortDate(dependents.get(index).getBirthDate()), relationship, StringUtils.toTitleCase(dependents.get(index).getCivilStatusName()),
                            gender, civilStatusCode, memberCategory));
                }
            } catch (Exception e) {
                // the dependent entry is not saved on error, and neither is its selection, so the
                // two lists stay paired
                return;
            }
        }

        // otherCode 0 marks a dependent without a member code. submitQuatebex treats any code
        // other than the principal's as a dependent.
        final CoveragePlan selected = new CoveragePlan(name, relationship, selectedPlans, otherCode);
        if (getArguments().getBoolean("edit", false)) {
            SelectionHolder.setAt(editPosition, selected);
        } else {
            SelectionHolder.add(selected);
        }
        // The product list is headed by the insured's name in title case.
        productNameText.setText(StringUtils.toTitleCase(name));
        // The product list and total both show the entry just stored: the one at editPosition
        // when editing, else the last.
        int shown = getArguments().getBoolean("edit", false) ? editPosition : SelectionHolder.getAll().size() - 1;
        // ProductListAdapter receives the shown entry's plans, its index, the product type and
        // this fragment.
        ProductListAdapter productAdapter = new ProductListAdapter(activity, SelectionHolder.getAll().get(shown).getPlans(), shown, getArguments().getString("producttype"), this);
        productsList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        productsList.setLayoutManager(layoutManager);
        productsList.setAdapter(productAdapter);

        updateTotal();
        productsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point of Next. On a fresh enrollment it constructs a new SelectionHolder and starts an
     * empty plan list. Only when a package is chosen does it reset the rider counters and call
     * loadPlanWithRiders. With Select or a hidden package spinner, nothing is fetched.
     */
    protected void loadSelectedPlan() {
        if (!this.getArguments().getBoolean("additional", false) && !this.getArguments().getBoolean("edit", false)) {
            new SelectionHolder();
        }

        selectedPlans = new ArrayList<PlanClass>();

        if (benefitPackageSpinner.getVisibility() == View.VISIBLE) {
            if (benefitPackageSpinner.getSelectedItemPosition() != 0) {
                int benefitIndex = benefitPackageSpinner.getSelectedItemPosition() - 1;

                addedRiderCount = 0;
                spareCounter=0;
                loadPlanWithRiders(benefitPackages.get(benefitIndex).getClassCode(), benefitPackages.get(benefitIndex).getClassDetNo());
            }
        }
    }

    /**
     * Previews one package or rider for the chosen insured. Its plans are fetched and listed by
     * name in packagePlanList through PlanAdapter, then the summary opens with Add to cart and
     * close. On failure the triggering selection is undone through resetRiderSelection, except for
     * a body matching no known shape.
     */
    public void loadPlanBenefits(final String classCode, final int classDetNo) {
        activity.showLoadingMessage();

        int compCode;
        String birthDate, relationship;
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            compCode = AppState.memberInfo.vebCompCode;
        } else {
            compCode = AppState.memberInfo.vebPrepaidCompCode;
        }

        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            birthDate = DateUtils.isoToShortDate(AppState.memberInfo.birthDate);
            relationship = AppState.memberInfo.memberCategory ;
        } else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size() - 1) {
            birthDate = birthDateField.getText().toString();
            relationship = relationshipCodes.get(relationshipSpinner.getSelectedItemPosition());
        } else {
            int index = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
            birthDate = DateUtils.isoToShortDate(dependents.get(index).getBirthDate());
            relationship = dependents.get(index).getMemberCategory();
        }

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageplan?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode +
                "&classcode=" + classCode + "&membercategory=" + relationship + "&birthdate=" + birthDate + "&classno=" + classDetNo
                + "&civilstatus=" + AppState.memberInfo.civilStatus)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                // Undoes the selection that started this preview, so a choice
                                // never stays without a successful preview.
                                resetRiderSelection();
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "benefit/packageplan: " + responseText);
                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        JSONArray data = serverResponse.optJSONArray("data");
                                        ArrayList<PlanOption> planList = PlanOption.parseList(data);
                                        // Preview plans are sorted by name for display only.
                                        // Nothing is stored until Next.
                                        Collections.sort(planList, PlanOption.BY_NAME);
                                        PlanAdapter planAdapter = new PlanAdapter(planList, DependentEnrollmentFragment.this);
                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
                                        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                                        packagePlanList.setLayoutManager(layoutManager);
                                        packagePlanList.setAdapter(planAdapter);

                                        activity.hideLoading();

                                        // An empty plan list means the insured's age fits no plan
                                        // in this class. The alert is shown and the selection
                                        // undone instead of opening the summary.
                                        if (data.length() == 0) {
                                            AppUtils.showAlert("Member Age is not eligible to enroll on the selected benefit plan.", activity);
                                            resetRiderSelection();
                                        } else {
                                            summaryContainer.setVisibility(View.VISIBLE);
                                        }
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                        resetRiderSelection();
                                    } else if (serverResponse.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("message"), activity);
                                        resetRiderSelection();
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                    resetRiderSelection();
                                }
                            });

                        }
                    }
                });

    }

    /**
     * Clears only the deepest visible row, the one whose choice started the last preview: rider 5
     * first and the package last, where Next is hidden too. Clearing a row fires its listener,
     * which clears the rows below.
     */
    private void resetRiderSelection() {
        if (rider5Spinner.getVisibility() == View.VISIBLE) {
            rider5Spinner.setSelection(0);
        } else if (rider4Spinner.getVisibility() == View.VISIBLE) {
            rider4Spinner.setSelection(0);
        } else if (rider3Spinner.getVisibility() == View.VISIBLE) {
            rider3Spinner.setSelection(0);
        } else if (rider2Spinner.getVisibility() == View.VISIBLE) {
            rider2Spinner.setSelection(0);
        } else if (rider1Spinner.getVisibility() == View.VISIBLE) {
            rider1Spinner.setSelection(0);
        } else if (benefitPackageSpinner.getVisibility() == View.VISIBLE) {
            benefitPackageSpinner.setSelection(0);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Last shared link of the setup chain. It loads riders, fills row 1 and wires the cascade in
     * which each row's choice builds the row below from riders not yet chosen. Then it continues
     * by mode: loadEnrolledDependents for isaddeditconfirmed nonzero, restoreEditSelection for
     * edit, and otherwise it hides the indicator.
     */
    public void loadPackageRiders() {
        activity.showLoadingMessage();
        int compCode;
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            compCode = AppState.memberInfo.vebCompCode;
        } else {
            compCode = AppState.memberInfo.vebPrepaidCompCode;
        }

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageriders?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "benefit/packageriders: " + responseText);
                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        JSONArray data = serverResponse.optJSONArray("data");
                                        riderOptions = ClassDetail.parseList(data);
                                        ArrayList<String> riderLabels = new ArrayList<String>();
                                        riderLabels.add("Select");

                                        for (ClassDetail benefit : riderOptions) {
                                            riderLabels.add(benefit.getClassName());
                                        }

                                        ArrayAdapter<String> riderAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, riderLabels);
                                        riderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                        rider1Spinner.setAdapter(riderAdapter);

                                        rider1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // A chosen rider is previewed like a package choice,
                                                // then row 2's list is built from the other riders.
                                                // Example: riders A, B, C with B chosen give row 2
                                                // Select, A, C.
                                                if (position >= 1) {

                                                    if (editMode == false) {
                                                        loadPlanBenefits(riderOptions.get(position - 1).getClassCode(), riderOptions.get(position - 1).getClassDetNo());
                                                    } else {
                                                        addToCartButton.performClick();
                                                        activity.hideLoading();
                                                    }

                                                    remainingRiders = new ArrayList<ClassDetail>(riderOptions);
                                                    // The chosen rider is removed by object, taken from
                                                    // the copy at the same index, so the copy loses
                                                    // exactly that rider.
                                                    remainingRiders.remove(remainingRiders.get(position - 1));
                                                    ArrayList<String> remainingLabels = new ArrayList<String>();
                                                    remainingLabels.add("Select");
                                                    for (ClassDetail riders : remainingRiders) {
                                                        remainingLabels.add(riders.getClassName());
                                                    }


                                                    ArrayAdapter<String> remainingAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, remainingLabels);
                                                    remainingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                                    rider2Spinner.setAdapter(remainingAdapter);
                                                    rider2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                        @Override
                                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                            if (position >= 1) {
                                                                if (editMode == false) {
                                                                    loadPlanBenefits(ridersForRow(2).get(position - 1).getClassCode(), ridersForRow(2).get(position - 1).getClassDetNo());
                                                                } else {
                                                                    addToCartButton.performClick();
                                                                    activity.hideLoading();
                                                                }



                                                                remainingRiders = new ArrayList<ClassDetail>(riderOptions);
                                                                // ArrayAdapter item ids equal positions, so a
                                                                // nonzero id means row 1 has a choice. That choice
                                                                // is removed by index from a fresh copy, then this
                                                                // row's choice by object, which reproduces row 3's
                                                                // expected list.
                                                                if (rider1Spinner.getSelectedItemId() != 0) {
                                                                    remainingRiders.remove(rider1Spinner.getSelectedItemPosition() - 1);
                                                                }
                                                                remainingRiders.remove(remainingRiders.get(position - 1));
                                                                ArrayList<String> newRemaining = new ArrayList<String>();
                                                                newRemaining.add("Select");
                                                                for (ClassDetail riders : remainingRiders) {
                                                                    newRemaining.add(riders.getClassName());
                                                                }
                                                                ArrayAdapter<String> thirdAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, newRemaining);
                                                                thirdAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                                                rider3Spinner.setAdapter(thirdAdapter);
                                                                rider3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                    @Override
                                                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                        if (position >= 1) {

                                                                            if (editMode == false) {
                                                                                loadPlanBenefits(ridersForRow(3).get(position - 1).getClassCode(), ridersForRow(3).get(position - 1).getClassDetNo());
                                                                            } else {
                                                                                addToCartButton.performClick();
                                                                                activity.hideLoading();
                                                                            }

                                                                            // Row 4's list is all riders less the choices of
                                                                            // rows 1, 2 and 3, removed in that order. Example:
                                                                            // A, B, C, D, E with B, A, C chosen in rows 1 to 3
                                                                            // leaves D, E.
                                                                            remainingRiders = new ArrayList<ClassDetail>(riderOptions);
                                                                            if (rider1Spinner.getSelectedItemId() != 0) {
                                                                                remainingRiders.remove(rider1Spinner.getSelectedItemPosition() - 1);
                                                                            }
                                                                            if (rider2Spinner.getSelectedItemId() != 0) {
                                                                                remainingRiders.remove(rider2Spinner.getSelectedItemPosition() - 1);
                                                                            }
                                                                            remainingRiders.remove(remainingRiders.get(position - 1));
                                                                            ArrayList<String> anotherRemaining = new ArrayList<String>();
                                                                            anotherRemaining.add("Select");
                                                                            for (ClassDetail riders : remainingRiders) {
                                                                                anotherRemaining.add(riders.getClassName());
                                                                            }
                                                                            ArrayAdapter<String> fourthAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, anotherRemaining);
                                                                            fourthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                                                            rider4Spinner.setAdapter(fourthAdapter);

                                                                            rider4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                                @Override
                                                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                                    if (position >= 1) {

                                                                                        if (editMode == false) {
                                                                                            loadPlanBenefits(ridersForRow(4).get(position - 1).getClassCode(), ridersForRow(4).get(position - 1).getClassDetNo());
                                                                                        } else {
                                                                                            addToCartButton.performClick();
                                                                                            activity.hideLoading();
                                                                                        }

                                                                                        // Row 5's list is cut from remainingRiders as it
                                                                                        // stands, not from a fresh copy of riderOptions.
                                                                                        remainingRiders.remove(remainingRiders.get(position - 1));
                                                                                        ArrayList<String> lastRemaining = new ArrayList<String>();
                                                                                        lastRemaining.add("Select");
                                                                                        for (ClassDetail riders : remainingRiders) {
                                                                                            lastRemaining.add(riders.getClassName());

                                                                                        }
                                                                                        ArrayAdapter<String> lastAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, lastRemaining);
                                                                                        lastAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                                                                        rider5Spinner.setAdapter(lastAdapter);

                                                                                        rider5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                                                            @Override
                                                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                                                                // Row 5 is the last row, so it has no Select branch
                                                                                                // and nothing below it to clear.
                                                                                                if (position >= 1) {

                                                                                                    if (editMode == false) {
                                                                                                        loadPlanBenefits(ridersForRow(5).get(position - 1).getClassCode(), ridersForRow(5).get(position - 1).getClassDetNo());
                                                                                                    } else {
                                                                                                        addToCartButton.performClick();
                                                                                                        activity.hideLoading();
                                                                                                    }
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onNothingSelected(AdapterView<?> parent) {

                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        // Select in row 4 clears and hides row 5.
                                                                                        rider5Spinner.setSelection(0);
                                                                                        rider5Spinner.setVisibility(View.GONE);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onNothingSelected(AdapterView<?> parent) {

                                                                                }
                                                                            });
                                                                        } else {
                                                                            // Select in row 3 clears and hides rows 4 and 5.
                                                                            rider4Spinner.setSelection(0);
                                                                            rider5Spinner.setSelection(0);
                                                                            rider4Spinner.setVisibility(View.GONE);
                                                                            rider5Spinner.setVisibility(View.GONE);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                                    }
                                                                });


                                                            } else {
                                                                // Select in row 2 clears and hides rows 3 to 5.
                                                                rider3Spinner.setSelection(0);
                                                                rider4Spinner.setSelection(0);
                                                                rider5Spinner.setSelection(0);
                                                                rider3Spinner.setVisibility(View.GONE);
                                                                rider4Spinner.setVisibility(View.GONE);
                                                                rider5Spinner.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onNothingSelected(AdapterView<?> parent) {

                                                        }
                                                    });
                                                } else {
                                                    // Select in row 1 clears and hides rows 2 to 5.
                                                    // Together with the branches below, no row keeps a
                                                    // choice under an empty row.
                                                    rider2Spinner.setSelection(0);
                                                    rider3Spinner.setSelection(0);
                                                    rider4Spinner.setSelection(0);
                                                    rider5Spinner.setSelection(0);
                                                    rider2Spinner.setVisibility(View.GONE);
                                                    rider3Spinner.setVisibility(View.GONE);
                                                    rider4Spinner.setVisibility(View.GONE);
                                                    rider5Spinner.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        // The mode steps run here because they select package and
                                        // rider rows and need benefitPackages, riderOptions and
                                        // every rider listener already in place.
                                        if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                                            loadEnrolledDependents();
                                        } else if (getArguments().getBoolean("edit", false)) {
                                            restoreEditSelection();
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else if (serverResponse.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Rebuilds an edited selection from the selectedproduct argument. The insured is chosen first,
     * since changing the insured resets the package. Then plan 0 selects the package and plans 1
     * to 3 select rider rows 1 to 3, each matched on both detail number and class detail number.
     */
    protected void restoreEditSelection() {
        Gson jsonHelper = new Gson();
        // The argument must hold a CoveragePlan as JSON. Gson decodes it into savedSelection.
        savedSelection = jsonHelper.fromJson(getArguments().getString("selectedproduct"), CoveragePlan.class);

        // The member code picks the insured row. The principal's code selects position 1, where
        // setupSpinners puts Self whenever it lists it. Another nonzero code selects the first row
        // whose label contains the saved name. A code of 0 marks a form dependent.
        if (savedSelection.getMemberCode() != AppState.memberInfo.memberCode) {
            if (savedSelection.getMemberCode() != 0) {
                for (int i = 0; i < insuredAdapter.getCount(); i++) {
                    if (insuredAdapter.getItem(i).contains(savedSelection.getName())) {
                        insuredSpinner.setSelection(i);
                        break;
                    }
                }
            } else {
                // Selecting the last row opens the form through the insured listener. Its fields
                // are refilled from the SelectedPlans entry at editPosition, which holds the text
                // as typed, so no decryption is needed. The save click then stores it again at
                // that index.
                insuredSpinner.setSelection(insuredAdapter.getCount() - 1);

                DependentEntry dependentEntry = SelectedPlans.getAll().get(editPosition);
                firstNameField.setText(dependentEntry.getFirstName());
                lastNameField.setText(dependentEntry.getLastName());
                middleNameField.setText(dependentEntry.getMiName());
                birthDateField.setText(dependentEntry.getBirthDate());

                for (int i = 0; i < relationshipLabels.size(); i++) {
                    if (dependentEntry.getRelationship().equalsIgnoreCase(relationshipLabels.get(i))) {
                        relationshipSpinner.setSelection(i);
                        break;
                    }
                }

                for (int i = 0; i < civilStatusLabels.size(); i++) {
                    if (dependentEntry.getCivilStatusName().equalsIgnoreCase(civilStatusLabels.get(i))) {
                        civilStatusSpinner.setSelection(i);
                        break;
                    }
                }

                for (int i = 0; i < genderLabels.size(); i++) {
                    if (dependentEntry.getGender().equalsIgnoreCase(genderLabels.get(i))) {
                        genderSpinner.setSelection(i);
                        break;
                    }
                }
                addDependentButton.performClick();
            }
        } else {
            insuredSpinner.setSelection(1);
        }

        // Plan order in the saved selection is taken as package first, then riders 1 to 3, the
        // same order submitQuatebex reads.
        for (int i = 0; i < savedSelection.getPlans().size(); i++) {
            PlanClass plan = savedSelection.getPlans().get(i);

            if (i == 0) {
                for (int j = 0; j < benefitPackages.size(); j++) {
                    if (benefitPackages.get(j).getDetNo() == plan.getDetNo() && benefitPackages.get(j).getClassDetNo() == plan.getClassDetNo()) {
                        benefitPackageSpinner.setSelection(j + 1);
                        break;
                    }
                }
            } else if (i == 1) {
                for (int j = 0; j < riderOptions.size(); j++) {
                    if (riderOptions.get(j).getDetNo() == plan.getDetNo() && riderOptions.get(j).getClassDetNo() == plan.getClassDetNo()) {
                        rider1Spinner.setSelection(j + 1);
                        break;
                    }
                }
            } else if (i == 2) {
                for (int j = 0; j < riderOptions.size(); j++) {
                    if (riderOptions.get(j).getDetNo() == plan.getDetNo() && riderOptions.get(j).getClassDetNo() == plan.getClassDetNo()) {
                        rider2Spinner.setSelection(j + 1);
                        break;
                    }
                }
            } else if (i == 3) {
                for (int j = 0; j < riderOptions.size(); j++) {
                    if (riderOptions.get(j).getDetNo() == plan.getDetNo() && riderOptions.get(j).getClassDetNo() == plan.getClassDetNo()) {
                        rider3Spinner.setSelection(j + 1);
                        break;
                    }
                }
            }
        }

        // leave edit mode after the restored selections have fired their listeners
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editMode = false;
                activity.hideLoading();

            }
        }, 2000);
    }

    /**
     * Precondition: SelectionHolder is not empty, or the entry lookup throws. Shows the peso sign
     * and the summed total premium of the shown entry's plans (the one at editPosition when
     * editing, else the last), e.g. 500.0 + 120.0 = 620.0.
     */
    public void updateTotal() {
        Double sum = 0.0;
        int shown = getArguments().getBoolean("edit", false) ? editPosition : SelectionHolder.getAll().size() - 1;
        for (int i = 0; i < SelectionHolder.getAll().get(shown).getPlans().size(); i++) {
            sum = sum + SelectionHolder.getAll().get(shown).getPlans().get(i).getTotalPremium();
        }

        totalText.setText("\u20b1" + AppUtils.formatAmount(sum));
    }

    /**
     * Builds the enrolleeList JSON by string concatenation, one object per SelectionHolder entry.
     * Each is paired through counter with the SelectedPlans entry at the same index. Each object
     * carries personal details, the summed premium, detail numbers of the package and first three
     * riders, and every plan option as productlist. The result goes to postQuatebex.
     */
    protected void submitQuatebex() {
        activity.showLoadingMessage();

        String json = "[";

        // classorder = 0 if the selected insured is the principal, 1 otherwise
        // productlist = plans selected for the insured

        int counter = 0;
        for (CoveragePlan coveragePlan : SelectionHolder.getAll()) {
            Double totalAmount = 0.0;

            int product = 0, rider1 = 0, rider2 = 0, rider3 = 0;
            // compute total cost per coverage plan
            String planJson = "[";

            // Plan 0 is the package, and plans 1 to 3 give riders 1 to 3. A fourth or fifth rider
            // still adds to the total and to productlist, but has no field of its own. Absent rows
            // stay 0.
            for (int i = 0; i < coveragePlan.getPlans().size(); i++) {
                totalAmount += coveragePlan.getPlans().get(i).getTotalPremium();
                if (i == 0) {
                    product = coveragePlan.getPlans().get(i).getDetNo();
                }
                if (i == 1) {
                    rider1 = coveragePlan.getPlans().get(i).getDetNo();
                }
                if (i == 2) {
                    rider2 = coveragePlan.getPlans().get(i).getDetNo();
                }
                if (i == 3) {
                    rider3 = coveragePlan.getPlans().get(i).getDetNo();
                }

                for (PlanOption planOption : coveragePlan.getPlans().get(i).getPlanOptions()) {
                    // One productlist object per plan option. detno is the text 0, and classno
                    // carries the class's detail number.
                    planJson += "{\"detno\":\"0\"," +
                            "\"planno\": " + planOption.getPlanNo() + "," +
                            "\"classno\": " + coveragePlan.getPlans().get(i).getDetNo() + "," +
                            "\"classcode\": \"" + coveragePlan.getPlans().get(i).getClassCode() + "\"," +
                            "\"premiumamount\": " + planOption.getPremiumAmount() + "," +
                            "\"limitamount\": " + planOption.getLimitAmount() + "," +
                            "\"eligiblecalls\": " + planOption.getEligibleCalls() + " },";
                }
            }
            // Drops the trailing comma: two options give [{..},{..}, which becomes [{..},{..}].
            // With no options the text stays [ and ends as [].
            if (planJson.length() > 1) {
                planJson = planJson.substring(0, planJson.length() - 1);
            }
            planJson = planJson + "]";

            int coverage = 0; // pre-paid member: 1 if 1 mo., 2 if 3 mos., 3 if 6 mos., 4 if 12 mos

            if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                coverage = 0;
            } else {
                // For prepaid, the package's class name sets coverage: 1 month gives 1, 3 months
                // 2, 6 months 3 and 12 months 4. Any other name leaves 0.
                if (coveragePlan.getPlans().get(0).getClassName().equalsIgnoreCase("1 month")) {
                    coverage = 1;
                } else if (coveragePlan.getPlans().get(0).getClassName().equalsIgnoreCase("3 months")) {
                    coverage = 2;
                } else if (coveragePlan.getPlans().get(0).getClassName().equalsIgnoreCase("6 months")) {
                    coverage = 3;
                } else if (coveragePlan.getPlans().get(0).getClassName().equalsIgnoreCase("12 months")) {
                    coverage = 4;
                }
            }

            Boolean hasDiff = false;
            int principalCode = 0, classOrder = 0;
            String principalNo = "", principalName = "";
            // Non-principal entries also carry the principal's number, code and name, with the
            // name passed through AppUtils.encryptWithKey. The principal's own entry leaves them 0
            // and empty.
            if (coveragePlan.getMemberCode() != AppState.memberInfo.memberCode) {
                classOrder = 1;
                principalNo = AppState.memberInfo.memberNo;
                principalCode = AppState.memberInfo.memberCode;
                principalName = AppUtils.encryptWithKey("principalname", AppState.memberInfo.memberName);
            }

            int enrolleeCode = 0;
            // Only an update sends an enrollee code and a change flag. withchanges is true when
            // product or any of riders 1 to 3 differs from editedDependent: same product but
            // rider1 5 instead of 4 gives true. Every entry in this mode is compared with the same
            // editedDependent.
            if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                enrolleeCode = editedDependent.getEnrolleeCode();

                if (editedDependent.getProduct() != product || editedDependent.getRider1() != rider1 || editedDependent.getRider2() != rider2 || editedDependent.getRider3() != rider3) {
                    hasDiff = true;
                }
            }

            // Personal details come from SelectedPlans at counter, so the two stores must hold the
            // same people in the same order. Name fields go through AppUtils.encryptWithKey with
            // per-field keys.
            json += "{\"enrolleecode\":\"" + enrolleeCode + "\"," +
                    "\"membercode\": " + coveragePlan.getMemberCode() + "," +
                    "\"lastname\": \"" + AppUtils.encryptWithKey("lastname", SelectedPlans.getAll().get(counter).getLastName()) + "\"," +
                    "\"firstname\": \"" + AppUtils.encryptWithKey("firstname", SelectedPlans.getAll().get(counter).getFirstName()) + "\"," +
                    "\"miname\": \"" + AppUtils.encryptWithKey("miname", SelectedPlans.getAll().get(counter).getMiName()) + "\"," +
                    "\"suffix\": \"" + AppUtils.encryptWithKey("suffix", "") + "\"," +
                    "\"relationship\": \"" + SelectedPlans.getAll().get(counter).getRelationship() + "\"," +
                    "\"birthdate\": \" " + SelectedPlans.getAll().get(counter).getBirthDate() + "\"," +
                    "\"civilstatus\": " + SelectedPlans.getAll().get(counter).getCivilStatusCode() + "," +
                    "\"gender\": \"" + SelectedPlans.getAll().get(counter).getGender() + "\"," +
                    "\"totalpremium\": " + totalAmount + "," +
                    "\"coverage\": " + coverage + "," +
                    "\"dependentreasons\": \"" + "" + "\"," +
                    "\"product\": " + product + "," +
                    "\"rider1\": " + rider1 + "," +
                    "\"rider2\": " + rider2 + "," +
                    "\"rider3\": " + rider3 + "," +
                    "\"withchanges\": " + hasDiff + "," +
                    "\"classorder\": " + classOrder + "," +
                    "\"principalcode\": " + principalCode + "," +
                    "\"principalno\": \"" + principalNo + "\"," +
                    "\"principalname\": \"" + principalName + "\"," +
                    "\"productlist\": " + planJson + " }";

            counter++;

            // A comma follows every object except the last, since counter has just been advanced.
            if (counter < SelectionHolder.getAll().size()) {
                json += ",";
            }
        }

        json += "]";
        Logger.log("print", json);
        postQuatebex(json);
    }

    /**
     * Posts the enrolleeList JSON to vebenrollees/savev2 as a form body, with the principal's code
     * and civil status, the company code and account type. On success the product list closes, a
     * message for the mode is shown and screen 89 opens.
     */
    protected void postQuatebex(String quatebexJson) {
        activity.showLoadingMessage();

        int compCode, accounttype;

        // regular sends accounttype 1 and any other product type 3, each with its company code.
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            compCode = AppState.memberInfo.vebCompCode;
            accounttype = 1;
        } else {
            compCode = AppState.memberInfo.vebPrepaidCompCode;
            accounttype = 3;
        }

        FormBody body = new FormBody.Builder()
                .add("principalcode", String.valueOf(AppState.memberInfo.memberCode))
                .add("princivilstatus", String.valueOf(AppState.memberInfo.principalCivilStatus))
                .add("compcode", String.valueOf(compCode))
                .add("accounttype", String.valueOf(accounttype))
                // enrolleeList is the json array containing all quatebex
                .add("enrolleeList", quatebexJson)
                .build();

        Logger.log("print", "principalcode: " + AppState.memberInfo.memberCode + "compcode: " +
                compCode + "accounttype: " + accounttype + "princivilstatus: " +
                AppState.memberInfo.principalCivilStatus + "enrolleeList: " + quatebexJson);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees/savev2")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String responseText = response.body().string();
                        Logger.log("print", "vebenrollees/save: " + responseText);

                        try {
                            final JSONObject serverResponse = new JSONObject(responseText);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseText.contains("success")) {
                                        productsContainer.setVisibility(View.GONE);
                                        activity.hideLoading();

                                        // An add shows the add message and an update the update
                                        // message. In both cases screen 89 opens next.
                                        if (getArguments().getInt("isaddeditconfirmed", 0) == 1) {
                                            AppUtils.showAlert("Add Dependent Successful", activity);
                                        } else if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                                            AppUtils.showAlert("Update Dependent Successful", activity);
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("producttype", getArguments().getString("producttype"));
                                        activity.openScreen(89, bundle);
                                    } else if (responseText.contains("status_code")) {
                                        JSONObject status_code = serverResponse.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(status_code.optString("reason"), activity);
                                    } else if (serverResponse.optString("Message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(serverResponse.optString("Message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Validates the dependent form, rejects a person already present, stores the entry in
     * SelectedPlans and swaps the insured spinner for the saved name. Checks run in order
     * (relationship, civil status, first, middle and last name, birth date, gender) and stop with
     * an alert at the first one missing. The middle name is required.
     */
    private void saveDependent() {
        if (relationshipSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify relationship.", activity);
            return;
        }

        if (civilStatusSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify civil status.", activity);
            return;
        }

        if (firstNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify first name.", activity);
            return;
        }

        if (middleNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify middle name.", activity);
            return;
        }

        if (lastNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify last name.", activity);
            return;
        }

        if (birthDateField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify birth date.", activity);
            return;
        }

        if (genderSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify gender.", activity);
            return;
        }

        Boolean duplicate = false;

        // With isaddeditconfirmed nonzero, the form is checked against the server's enrolled
        // dependents, after decrypting their names and shortening their birth dates. Otherwise it
        // is checked against this session's SelectedPlans. A duplicate needs first, last and
        // middle name and birth date all equal after trimming, ignoring case. Typed ana, cruz, b,
        // 03/07/2015 matches stored Ana, Cruz, B, 03/07/2015.
        if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
            for (int i = 0; i < enrolledDependents.size(); i++) {
                Logger.log("print", firstNameField.getText().toString() + " = " + AppUtils.decryptWithKey("firstname", enrolledDependents.get(i).getFirstName()) + "\n"
                        + lastNameField.getText().toString() + " = " + AppUtils.decryptWithKey("lastname", enrolledDependents.get(i).getLastName()) + "\n"
                        + middleNameField.getText().toString() + " = " + AppUtils.decryptWithKey("miname", enrolledDependents.get(i).getMiName()) + "\n"
                        + birthDateField.getText().toString() + " = " + DateUtils.isoToShortDate(enrolledDependents.get(i).getBirthDate()) + "\n");

                // An update skips the record at editPosition, since that is the dependent being
                // changed.
                if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                    if (editPosition != i) {
                        if (firstNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("firstname", enrolledDependents.get(i).getFirstName()))
                                && lastNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("lastname", enrolledDependents.get(i).getLastName()))
                                && middleNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("miname", enrolledDependents.get(i).getMiName()))
                                && birthDateField.getText().toString().trim().equalsIgnoreCase(DateUtils.isoToShortDate(enrolledDependents.get(i).getBirthDate()))) {
                            duplicate = true;
                            break;
                        }
                    }
                } else {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("firstname", enrolledDependents.get(i).getFirstName()))
                            && lastNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("lastname", enrolledDependents.get(i).getLastName()))
                            && middleNameField.getText().toString().trim().equalsIgnoreCase(AppUtils.decryptWithKey("miname", enrolledDependents.get(i).getMiName()))
                            && birthDateField.getText().toString().trim().equalsIgnoreCase(DateUtils.isoToShortDate(enrolledDependents.get(i).getBirthDate()))) {
                        // A match with the last entry is let through while othersContainer is
                        // visible, which is when this form was saved before and is being saved
                        // again. Any other match is a duplicate.
                        if (othersContainer.getVisibility() == View.VISIBLE) {
                            if (i == enrolledDependents.size() - 1) {
                                Logger.log("print", "test");
                            } else {
                                duplicate = true;
                                break;
                            }
                        } else {
                            duplicate = true;
                            break;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < SelectedPlans.getAll().size(); i++) {
                Logger.log("print", firstNameField.getText().toString() + " = " + SelectedPlans.getAll().get(i).getFirstName() + "\n"
                        + lastNameField.getText().toString() + " = " + SelectedPlans.getAll().get(i).getLastName() + "\n"
                        + middleNameField.getText().toString() + " = " + SelectedPlans.getAll().get(i).getMiName() + "\n"
                        + birthDateField.getText().toString() + " = " + SelectedPlans.getAll().get(i).getBirthDate() + "\n");

                if (getArguments().getBoolean("edit", false)) {
                    if (editPosition != i) {
                        if (firstNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getFirstName())
                                && lastNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getLastName())
                                && middleNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getMiName())
                                && birthDateField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getBirthDate())) {
                            duplicate = true;
                            break;
                        }
                    }
                } else {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getFirstName())
                            && lastNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getLastName())
                            && middleNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getMiName())
                            && birthDateField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getBirthDate())) {
                        if (othersContainer.getVisibility() == View.VISIBLE) {
                            if (i == SelectedPlans.getAll().size() - 1) {
                                Logger.log("print", "test");
                            } else {
                                duplicate = true;
                                break;
                            }
                        } else {
                            duplicate = true;
                            break;
                        }
                    }
                }
            }
        }

        if (duplicate == true) {
            AppUtils.showAlert("Can't add dependent, existing record found.", activity);
            return;
        }

        // The stored civil status code is the spinner position, and the member category is the
        // relationship code at the relationship label's position. An edit writes at editPosition,
        // a first save appends, and a resave (othersContainer visible) replaces the last entry, so
        // one form dependent stays one entry.
        if (getArguments().getBoolean("edit", false)) {
            SelectedPlans.setAt(editPosition, new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(),
                    lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(),
                    relationshipSpinner.getSelectedItem().toString(),
                    civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));

        } else {
            if (othersContainer.getVisibility() == View.GONE) {
                SelectedPlans.add(new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(),
                        lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(),
                        relationshipSpinner.getSelectedItem().toString(),
                        civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));
            } else {
                SelectedPlans.replaceLast(new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(),
                        lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(),
                        relationshipSpinner.getSelectedItem().toString(),
                        civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));

            }
        }

        // The last insured row is renamed to Last, First: last name Cruz and first name Ana give
        // Cruz, Ana. addCurrentInsured later reads this label as the CoveragePlan name.
        String newInsured = StringUtils.toTitleCase(lastNameField.getText().toString().trim()) + ", " + StringUtils.toTitleCase(firstNameField.getText().toString().trim());
        insuredLabels.set(insuredLabels.size() - 1, newInsured);
        ageText.setText("Age: " + AppUtils.calculateAge(birthDateField.getText().toString().toString()));
        ageText.setVisibility(View.VISIBLE);

        insuredAdapter.notifyDataSetChanged();
        addDependentsContainer.setVisibility(View.GONE);
        // The insured spinner is hidden and the name shown in othersContainer with its edit icon.
        // The package spinner and Next become visible so plans can be chosen for this person.
        insuredSpinner.setVisibility(View.GONE);
        dependentNameText.setText(newInsured);
        othersContainer.setVisibility(View.VISIBLE);
        benefitPackageSpinner.setVisibility(View.VISIBLE);
        benefitPackageLabel.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the trimmed text in the tooltip overlay. A tap on the overlay, or a back call through
     * isChecked, hides it again. Public, and both PlanAdapter and ProductListAdapter are given
     * this fragment.
     */
    public void showToolTip(String text) {
        toolTipText.setText(text.trim());
        toolTipContainer.setVisibility(View.VISIBLE);
    }
}
