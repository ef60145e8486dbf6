/*
 * Walks one insured person through choosing a coverage period and package plans for a benefit
 * product. The result goes into the shared SelectedPlans and SelectionHolder lists or, in the add
 * and update flows, is posted to the enrollee service. onCreateView binds views and builds the
 * insured list from locally stored MemberInfo rows, then chains requests: member types, then
 * products, then the server's enrollee list, the restore of an edited cart entry, or nothing.
 * Choosing a period fetches plans for display; Next fetches them again, sums premiums and stores a
 * cart entry through addCurrentProduct. Each OkHttp callback moves its view work onto the UI
 * thread through dashboard.runOnUiThread.
 */
package app.quatebex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import logging.Logger;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Response;

/**
 * Screen for enrolling the principal ("Self"), an existing enrollee or a newly typed dependent
 * into a benefit product. The user picks the insured, then a coverage period, reviews the package
 * plans, and presses Next to put the product in the cart. The mode comes from flags read through
 * getArguments(): "edit" rewrites the entry at editPosition, "additional" adds to an existing cart,
 * "isaddeditconfirmed" (0 none, 1 add, 2 update) submits straight to the server, and "producttype"
 * picks the account type. SelectedPlans (person details) and SelectionHolder (products) are filled
 * in step, and submitEnrolleeList pairs them by index.
 */
public class DependentEnrollFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity dashboard;
    /**
     * Index of the entry being rewritten in SelectedPlans and SelectionHolder in edit mode, and of
     * the member taken from members in update mode. It is read from the "editPosition" argument at
     * the end of setupDependentForm, defaulting to 0, before any request callback reads it.
     */
    private int          editPosition = 0;
    private ImageView    backButton, closeButton, closeDependentButton, closeProductButton, editDependentButton;
    private Button       nextButton, addToCartButton, addDependentButton, proceedButton;
    private Spinner      insuredSpinner, coverageSpinner, relationshipSpinner, civilStatusSpinner, genderSpinner;
    private TextView     coverageLabel, totalText, productNameText, dependentNameText, premiumLabel, ageText;
    ConstraintLayout     tooltipContainer;
    TextView             tooltipText;
    private ConstraintLayout summaryContainer, addDependentContainer, successContainer, productsContainer;
    private EditText     firstNameField, lastNameField, birthDateField, middleNameField;
    private LinearLayout othersContainer;
    private RecyclerView packagePlanList, productList;

    /**
     * Locally stored MemberInfo rows whose sourceCode equals the principal's member code. Queried
     * in setupDependentForm and again in setupInsuredSpinner; insuredIndexes hold positions into
     * this result.
     */
    private RealmResults<MemberInfo> quatebex;

    private ArrayAdapter<String>   insuredAdapter;
    /**
     * insuredLabels always ends with the "Other Dependents" slot, which saveDependent overwrites
     * with the typed dependent's name. relationshipLabels and relationshipCodes run in parallel
     * and both start with "Select", so a spinner position indexes either list.
     */
    private ArrayList<String>      insuredLabels, genderOptions, civilStatusOptions, relationshipLabels, relationshipCodes;
    /**
     * Parallel to insuredLabels: the quatebex position for each label, or -1 for "Select", "Self"
     * and "Other Dependents".
     */
    private ArrayList<Integer>     insuredIndexes;
    /**
     * Products parsed from benefit/products. Every request and cart entry in this class reads only
     * element 0.
     */
    private ArrayList<ClassDetail> products;
    /**
     * PlanClass entries collected for the current Next press. onNextPressed replaces the list,
     * addPlanToCart appends to it, and addCurrentProduct wraps it in a CoveragePlan.
     */
    private ArrayList<PlanClass>   selectedPlans;
    /**
     * Set only in update mode (isaddeditconfirmed 2), from members at editPosition. It stays null
     * otherwise, and the insured spinner listener in setupInsuredSpinner tests for that.
     */
    private Member                 editingMember;
    private TextView               okText;

    private ArrayList<MemberType> memberTypes;
    /**
     * Enrollees returned by vebenrollees, parsed by account type. setupInsuredSpinner leaves out
     * anyone whose member code is already in this list.
     */
    private ArrayList<Member>     members;
    /**
     * onNextPressed resets pendingCount to 0 before each Next request. addPlanToCart stores the
     * cart entry only when pendingCount is 0.
     */
    private int  pendingCount = 0, requestIndex = 0;
    /**
     * Cart entry being edited, decoded with Gson from the "selectedproduct" argument by
     * restoreEditDependent.
     */
    private CoveragePlan selectedProduct;
    /**
     * True in edit and update modes from setupDependentForm until 2000 ms after the form is
     * restored. While true, a coverage choice clicks Add to Cart instead of fetching plans.
     */
    private Boolean ignoreSelection = false;
    /**
     * Set by the relationship spinner for child, sibling, niece or nephew choices. While it is
     * set, the civil status spinner rejects "Married".
     */
    private Boolean minorSelected = false;

    /**
     * Holds the last picked birth date, so the date picker reopens on it. It starts at the current
     * date and time.
     */
    private Calendar calendar            = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private void saveDependent() {
        // Each spinner's position 0 is the "Select" placeholder, so 0 means nothing was chosen.
        // The checks run in a fixed order, and only the first missing field is reported.
        if (relationshipSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify relationship.", dashboard);
        }

        else if (civilStatusSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify civil status.", dashboard);
        }

        else if (firstNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify first name.", dashboard);
        }

        else if (middleNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify middle name.", dashboard);
        }

        else if (lastNameField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify last name.", dashboard);
        }

        else if (birthDateField.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify birth date.", dashboard);
        }

        else if (genderSpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify gender.", dashboard);
        }

        else {
            Boolean hasDuplicate = false;

            // A duplicate is a SelectedPlans entry whose first, last and middle names and birth
            // date all match the trimmed fields, ignoring case. Entries saved here were trimmed
            // when stored, so typed entries compare like for like.
            for (int i = 0; i < SelectedPlans.getAll().size(); i++) {
                Logger.log("print",firstNameField.getText().toString()+" = "+SelectedPlans.getAll().get(i).getFirstName()+"\n"+lastNameField.getText().toString()+" = "+SelectedPlans.getAll().get(i).getLastName()+"\n"+middleNameField.getText().toString()+" = "+SelectedPlans.getAll().get(i).getMiddleName()+"\n"+birthDateField.getText().toString()+" = "+SelectedPlans.getAll().get(i).getBirthDate()+"\n");

                // In edit mode the entry at editPosition is the one being rewritten, so matching
                // it is not a duplicate. For example, re-saving an unchanged entry at position 2
                // skips i = 2.
                if (getArguments().getBoolean("edit", false)) {
                    if (editPosition != i) {
                        if (firstNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getFirstName()) && lastNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getLastName()) && middleNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getMiddleName()) && birthDateField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getBirthDate())) {
                            hasDuplicate = true;
                            break;
                        }
                    }
                }
                else {
                    if (firstNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getFirstName()) && lastNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getLastName()) && middleNameField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getMiddleName()) && birthDateField.getText().toString().trim().equalsIgnoreCase(SelectedPlans.getAll().get(i).getBirthDate())) {
                        // A visible othersContainer means a dependent typed earlier is the last
                        // entry and is about to be replaced. A match at the last index is
                        // therefore allowed: with [Self, typed] and the same name re-saved, i = 1
                        // equals size - 1 and passes.
                        if (othersContainer.getVisibility() == View.VISIBLE && (i == SelectedPlans.getAll().size()-1)) {
                            Logger.log("print", "test");
                        } else {
                            hasDuplicate = true;
                            break;
                        }
                    }
                }
            }

            if (hasDuplicate) {
                AppUtils.showAlert("Can't add dependent, existing record found.", dashboard);
            }

            else {
                if (getArguments().getBoolean("edit", false)) {
                    // The relationship code is taken at the selected relationship position from
                    // the list parallel to the labels. The civil status position (1 to 3) is
                    // stored as the civil status index.
                    SelectedPlans.setAt(editPosition, new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(), lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(), relationshipSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));

                }

                else {
                    // Before the first successful save, othersContainer is gone and the dependent
                    // is appended. That save makes othersContainer visible below, so later saves
                    // replace the last entry rather than adding another.
                    if (othersContainer.getVisibility() == View.GONE) {
                        SelectedPlans.add(new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(), lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(), relationshipSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));
                    }

                    else {
                        SelectedPlans.replaceLast(new DependentEntry(firstNameField.getText().toString().trim(), middleNameField.getText().toString().trim(), lastNameField.getText().toString().trim(), birthDateField.getText().toString().trim(), relationshipSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), civilStatusSpinner.getSelectedItemPosition(), relationshipCodes.get(relationshipSpinner.getSelectedItemPosition())));
                    }
                }

                // Label "Last, First" built from the title-cased fields. It overwrites the final
                // insured label, so the spinner shows the typed dependent where "Other Dependents"
                // stood.
                String name = app.util.StringUtils.toTitleCase(lastNameField.getText().toString().trim())+", "+ app.util.StringUtils.toTitleCase(firstNameField.getText().toString().trim());
                insuredLabels.set(insuredLabels.size()-1, name);

                // Age is computed from the birth date text as typed. The date picker fills that
                // text as MM/dd/yyyy.
                ageText.setText("Age: "+ AppUtils.calculateAge(birthDateField.getText().toString().toString()));
                ageText.setVisibility(View.VISIBLE);
                insuredAdapter.notifyDataSetChanged();
                // Hides the form and the insured spinner and shows the dependent summary, coverage
                // choice and Next. From here the flow continues as for any other insured.
                addDependentContainer.setVisibility(View.GONE);
                insuredSpinner.setVisibility(View.GONE);
                dependentNameText.setText(name);
                othersContainer.setVisibility(View.VISIBLE);
                coverageSpinner.setVisibility(View.VISIBLE);
                coverageLabel.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the insured's birth date and member category, requests package plans, and sums
     * their premiums for the chosen period. It appends one PlanClass built from products element
     * 0, then, when nothing is pending, stores the cart entry through addCurrentProduct.
     */
    private void addPlanToCart(String classCode, int classNo) {
        dashboard.showLoadingMessage();

        String _birthDate = "", _civilStatus = "";
        // The principal is recognised by the "Self" label, ignoring case. Birth date and member
        // category then come from AppState.memberInfo, with the ISO birth date shortened by
        // DateUtils.
        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            // Principal request
            _birthDate = DateUtils.isoToShortDate(AppState.memberInfo.birthDate);
            _civilStatus = AppState.memberInfo.memberCategory;
        }

        else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size()-1) {
            _birthDate = (birthDateField.getText().toString());
            _civilStatus = relationshipCodes.get(relationshipSpinner.getSelectedItemPosition());
        }

        else {
            // Any other position is a stored enrollee. insuredIndexes maps the spinner position to
            // its quatebex row.
            int dataIndex = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
            _birthDate = DateUtils.isoToShortDate(quatebex.get(dataIndex).getBirthDate());
            _civilStatus = quatebex.get(dataIndex).getMemberCategory();
        }

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/packageplan?membercode="+AppState.memberInfo.memberCode+"&compcode="+AppState.memberInfo.vebPrepaidCompCode+"&classcode="+classCode+"&membercategory="+_civilStatus+"&birthdate="+_birthDate+"&classno="+classNo+"&civilstatus="+AppState.memberInfo.civilStatus);

        // The query carries the principal's member and prepaid company codes, the class, the
        // insured's category and birth date, and the principal's civil status. Callbacks arrive on
        // an OkHttp thread.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageplan?membercode="+AppState.memberInfo.memberCode+"&compcode="+AppState.memberInfo.vebPrepaidCompCode+"&classcode="+classCode+"&membercategory="+_civilStatus+"&birthdate="+_birthDate+"&classno="+classNo+"&civilstatus="+AppState.memberInfo.civilStatus).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read once into a final string, so the UI-thread runnable can both
                // parse it and search it.
                final String body = response.body().string();
                Logger.log("print", "1benefit/packageplan: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            // Branches are chosen by substring search of the raw body, in this
                            // order. Any body containing "success" takes the first branch even if
                            // it also carries "status_code".
                            if (body.contains("success")) {
                                // The coverage position is read when the response arrives, and
                                // filterByRateType keeps the plans for that rate type. The list is
                                // sorted by limit for the cart, while fetchPackagePlans sorts by
                                // name for display.
                                ArrayList<PlanOption> options = PlanOption.filterByRateType(json.optJSONArray("data"), coverageSpinner.getSelectedItemPosition());
                                Collections.sort(options, app.enrollment.PlanOption.BY_LIMIT);

                                double totalPremium = 0.00;

                                // Adds the premium field matching the period: 1 month uses the
                                // premium amount, 3 months rate 3, 6 months rate 6, and 12 months
                                // rate 12. For example, two plans whose 3-month rates are 300 and
                                // 150 give 450 at position 2. Position 0 adds nothing.
                                for (int j = 0; j < options.size(); j++) {
                                    if (coverageSpinner.getSelectedItemPosition() == 1) {
                                        totalPremium = totalPremium + options.get(j).getPremiumAmount();
                                    } else if (coverageSpinner.getSelectedItemPosition() == 2) {
                                        totalPremium = totalPremium + options.get(j).getPremiumRate3();
                                    } else if (coverageSpinner.getSelectedItemPosition() == 3) {
                                        totalPremium = totalPremium + options.get(j).getPremiumRate6();
                                    } else if (coverageSpinner.getSelectedItemPosition() == 4) {
                                        totalPremium = totalPremium + options.get(j).getPremiumRate12();
                                    }
                                }

                                // One PlanClass per Next press carries the product's numbers,
                                // class code and name, the summed premium, the period label and
                                // the sorted plans.
                                selectedPlans.add(new PlanClass(products.get(0).getDetNo(), products.get(0).getClassDetNo(), products.get(0).getClassCode(), products.get(0).getClassName(), totalPremium, coverageSpinner.getSelectedItem().toString(), options));

                                if (pendingCount == 0) {
                                    dashboard.hideLoading();
                                    addCurrentProduct();
                                }
                            }

                            else if (body.contains("status_code")) {
                                // An error body carries an object under "status_code", whose
                                // "reason" text is shown.
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }

                            else if (json.optString("message").contains("error")) {
                                dashboard.hideLoading();
                                AppUtils.showAlert(json.optString("message"), dashboard);
                            }
                            else {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the principal's enrollees from the server and parses them into members, then builds
     * the insured choices for the add or update flow. In update mode it also picks the member
     * being edited and fills the form.
     */
    protected void fetchQuatebex() {
        dashboard.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees?principalcode=" + AppState.profile.principalCode + "&princivilstatus=" + AppState.memberInfo.principalCivilStatus).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "vebenrollees: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            if (body.contains("success")) {
                                JSONArray array = json.optJSONArray("data");

                                // Regular products use account type 1 parsing and everything else
                                // account type 3, matching the account type sent by
                                // submitQuatebex.
                                if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                                    members = Member.parseAccountType1(array);
                                }

                                else {
                                    members = Member.parseAccountType3(array);
                                }

                                // editingMember must be set before setupInsuredSpinner, which
                                // reads it in update mode. The spinner must also be built before
                                // prefillEditForm selects position 1. For example, editPosition 1
                                // picks the second returned enrollee.
                                if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                                    editingMember = members.get(editPosition);
                                    setupInsuredSpinner();
                                    prefillEditForm();
                                }

                                else {
                                    setupInsuredSpinner();
                                }

                                dashboard.hideLoading();
                            }

                            else if (body.contains("message")){
                                if (json.optString("message").contains("error")) {
                                    dashboard.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), dashboard);
                                }

                                else if (json.optString("message").contains("Authorization")) {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                }
                                else {
                                    dashboard.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), dashboard);
                                }
                            }

                            else if (body.contains("status_code")) {
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }
                            else {
                                // A body matching no known shape just clears the loading
                                // indicator, with no alert.
                                dashboard.hideLoading();
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * First request of the chain started by onCreateView. It fills the relationship spinner from
     * the server's member types, then calls fetchProducts, leaving the loading indicator up for
     * it.
     */
    public void fetchMemberTypes() {
        dashboard.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getmembertypes").startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "getmembertypes: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            if (body.contains("success")) {
                                JSONArray array = json.optJSONArray("data");
                                memberTypes = MemberType.parseList(array);

                                // The placeholder goes into both lists so that a relationship
                                // spinner position indexes the code list directly. saveDependent
                                // and addPlanToCart rely on this.
                                relationshipLabels = new ArrayList<>();
                                relationshipCodes = new ArrayList<>();
                                relationshipLabels.add("Select");
                                relationshipCodes.add("Select");

                                for (MemberType type : memberTypes) {
                                    // Only types whose whole description equals one of six names,
                                    // ignoring case, are offered. "Child" or "CHILD" is kept, but
                                    // a longer description containing "child" is not.
                                    if (type.getDescription().equalsIgnoreCase("spouse") || type.getDescription().equalsIgnoreCase("child") || type.getDescription().equalsIgnoreCase("niece, nephew") || type.getDescription().equalsIgnoreCase("sibling") || type.getDescription().equalsIgnoreCase("parent") || type.getDescription().equalsIgnoreCase("parents-in-law")) {
                                        relationshipLabels.add(type.getDescription());
                                        relationshipCodes.add(type.getMemberType());
                                    }
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, relationshipLabels);
                                adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                relationshipSpinner.setAdapter(adapter);
                                relationshipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        // Any relationship change resets civil status to "Select".
                                        // A status chosen before switching to a minor relationship
                                        // must then pass the civil status check again.
                                        civilStatusSpinner.setSelection(0);

                                        // Matching is by substring of the upper-cased label, so a
                                        // combined "niece, nephew" label counts as a minor.
                                        // Spouse, parent and parents-in-law do not.
                                        if (relationshipLabels.get(position).toUpperCase().contains("CHILD") || relationshipLabels.get(position).toUpperCase().contains("SIBLING") || relationshipLabels.get(position).toUpperCase().contains("NEPHEW") || relationshipLabels.get(position).toUpperCase().contains("NIECE")) {
                                            minorSelected = true;

                                            AlertDialog.Builder confirmExit = new AlertDialog.Builder(dashboard);
                                            confirmExit.setCancelable(false);
                                            confirmExit.setMessage("Minor dependent should be single and unemployed. If so, please proceed. Otherwise, kindly nominate another dependent.");
                                            confirmExit.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });

                                            AppUtils.styleAlertButtons(confirmExit, dashboard);
                                        }

                                        else {
                                            minorSelected = false;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                // Chains to the products request only on success. Every failure
                                // branch below stops the chain and hides the loading indicator.
                                fetchProducts();
                            }

                            else if (body.contains("status_code")) {
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }

                            else if (json.optString("message").contains("error")) {
                                dashboard.hideLoading();
                                AppUtils.showAlert(json.optString("message"), dashboard);
                            }
                            else {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the insured choices for the add/update flows. Position 0 is always "Select" with
     * index -1. insuredIndexes holds, for each label, the enrollee's position in quatebex, or -1
     * for "Self" and "Other Dependents".
     */
    private void setupInsuredSpinner() {
        // Rebuilding both lists here replaces the ones setupDependentForm built, since the
        // server's members are now known.
        quatebex = Realm.getDefaultInstance().where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();
        insuredLabels = new ArrayList<>();
        insuredIndexes = new ArrayList<>();

        insuredLabels.add("Select");
        insuredIndexes.add(-1);

        // Update mode offers exactly one real entry after "Select": "Self" for the principal, the
        // matching stored enrollee, or "Other Dependents" when the member is not stored locally.
        // prefillEditForm then selects position 1.
        if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
            if (editingMember.getMemberCode() == AppState.memberInfo.memberCode) {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }

            else {
                Boolean hasEnrollee = false;
                for (int i = 0; i < quatebex.size(); i++) {
                    if (editingMember.getMemberCode() == quatebex.get(i).getMemberCode()) {
                        hasEnrollee = true;
                        insuredLabels.add(app.util.StringUtils.toTitleCase(quatebex.get(i).getMemberName()));
                        insuredIndexes.add(i);
                        break;
                    }
                }

                if (!hasEnrollee) {
                    insuredLabels.add("Other Dependents");
                    insuredIndexes.add(-1);
                }
            }
        }

        else {
            Boolean hasEnrollee = false;
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getMemberCode() == AppState.memberInfo.memberCode) {
                    hasEnrollee = true;
                    break;
                }
            }

            if (!hasEnrollee) {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }

            for (int i = 0; i < quatebex.size(); i++) {
                Boolean _hasEnrollee = false;
                for (int j = 0; j < members.size(); j++) {
                    if (members.get(j).getMemberCode() == quatebex.get(i).getMemberCode()) {
                        _hasEnrollee = true;
                        break;
                    }
                }

                if (!_hasEnrollee) {
                    insuredLabels.add(app.util.StringUtils.toTitleCase(quatebex.get(i).getMemberName()));
                    insuredIndexes.add(i);
                }
            }

            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        }

        insuredAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, insuredLabels);
        insuredAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        insuredSpinner.setAdapter(insuredAdapter);
        insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Outside update mode the last position opens the dependent form. In update mode
                // the last position may be the only real entry, so it falls through to the
                // coverage branch instead.
                if (position == insuredLabels.size()-1 && getArguments().getInt("isaddeditconfirmed", 0) != 2) {
                    addDependentContainer.setVisibility(View.VISIBLE);
                }

                else if (position >= 1) {
                    coverageSpinner.setVisibility(View.VISIBLE);
                    coverageLabel.setVisibility(View.VISIBLE);

                    // Outside update mode editingMember stays null, so any real choice puts the
                    // last label back to "Other Dependents". This undoes a typed name that
                    // saveDependent placed there.
                    if (editingMember == null) {
                        insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    }

                    if (getArguments().getInt("isaddeditconfirmed", 0) != 2 && editingMember != null && editingMember.getMemberCode() != AppState.memberInfo.memberCode) {
                        insuredLabels.set(insuredLabels.size() - 1, "Other Dependents");
                    }

                    insuredAdapter.notifyDataSetChanged();
                }

                else {
                    // Choosing "Select" hides and resets the coverage choice and Next, and
                    // restores the last label.
                    coverageLabel.setVisibility(View.GONE);
                    coverageSpinner.setVisibility(View.GONE);
                    coverageSpinner.setSelection(0);
                    nextButton.setVisibility(View.GONE);
                    insuredLabels.set(insuredLabels.size()-1, "Other Dependents");
                    insuredAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Loads the product list and sets up the coverage spinner. It then continues the chain
     * according to the mode flags.
     */
    public void fetchProducts() {
        dashboard.showLoadingMessage();

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/products?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.vebPrepaidCompCode);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/products?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.vebPrepaidCompCode).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "benefit/products: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            if (body.contains("success")) {
                                JSONArray array = json.optJSONArray("data");
                                products = ClassDetail.parseList(array);

                                // A position in this list is used as the rate type for
                                // filterByRateType, the premium field choice in addPlanToCart, and
                                // the coverage code 1 to 4 written by submitEnrolleeList. Its
                                // order must stay fixed.
                                ArrayList<String> options = new ArrayList<>();
                                options.add("Select");
                                options.add("1 month");
                                options.add("3 months");
                                options.add("6 months");
                                options.add("12 months");

                                ArrayAdapter<String> adapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, options);
                                adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                coverageSpinner.setAdapter(adapter);
                                coverageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        if (position >= 1) {
                                            // Normally a period choice fetches the plans of
                                            // products element 0 for display. An empty product
                                            // list fetches nothing and shows no message.
                                            if (!ignoreSelection) {
                                                if (products.size() != 0) {
                                                    fetchPackagePlans(products.get(0).getClassCode(), products.get(0).getClassDetNo());
                                                }
                                            }

                                            else {
                                                // During an edit or update restore, the choice
                                                // instead clicks Add to Cart, which hides the
                                                // summary and shows Next, without refetching plans.
                                                addToCartButton.performClick();
                                                dashboard.hideLoading();
                                            }
                                        }

                                        else {
                                            // Position 0 hides Next, so a reset coverage choice
                                            // forces the user to choose a period again.
                                            nextButton.setVisibility(View.GONE);
                                        }

                                        // The label follows the current position. For example, "6
                                        // months" shows "Semi-Annual Premium", and "Select" falls
                                        // to the default "Premium".
                                        switch (options.get(coverageSpinner.getSelectedItemPosition())) {
                                            case "1 month":
                                                premiumLabel.setText("Monthly Premium");
                                                break;

                                            case "3 months":
                                                premiumLabel.setText("Quarterly Premium");
                                                break;

                                            case "6 months":
                                                premiumLabel.setText("Semi-Annual Premium");
                                                break;

                                            case "12 months":
                                                premiumLabel.setText("Yearly Premium");
                                                break;

                                            default:
                                                premiumLabel.setText("Premium");
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                                // Add/update modes (isaddeditconfirmed not 0) load the server's
                                // quatebex next. Edit mode restores the selected product.
                                // Otherwise the chain ends here and loading is hidden.
                                if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                                    fetchQuatebex();
                                }

                                else if (getArguments().getBoolean("edit", false)) {
                                    restoreEditDependent();
                                }

                                else {
                                    dashboard.hideLoading();
                                }
                            }

                            else if (body.contains("status_code")) {
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }

                            else if (json.optString("message").contains("error")) {
                                dashboard.hideLoading();
                                AppUtils.showAlert(json.optString("message"), dashboard);
                            }
                            else {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * Resolves the insured's birth date and member category the same way as addPlanToCart, then
     * lists the matching package plans sorted by name. An empty result raises an eligibility alert
     * instead of opening the summary.
     */
    public void fetchPackagePlans(String classCode, int classNo) {
        dashboard.showLoadingMessage();

        String _birthDate = "", _civilStatus = "";
        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            // Principal request
            _birthDate = DateUtils.isoToShortDate(AppState.memberInfo.birthDate);
            _civilStatus = AppState.memberInfo.memberCategory;
        }

        else if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size()-1) {
            _birthDate = (birthDateField.getText().toString());
            _civilStatus = relationshipCodes.get(relationshipSpinner.getSelectedItemPosition());
        }

        else {
            int dataIndex = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
            _birthDate = DateUtils.isoToShortDate(quatebex.get(dataIndex).getBirthDate());
            _civilStatus = quatebex.get(dataIndex).getMemberCategory();
        }

        Logger.log("print", AppConfig.mobilePortalUrl + "benefit/packageplan?membercode="+AppState.memberInfo.memberCode+"&compcode="+AppState.memberInfo.vebPrepaidCompCode+"&classcode="+classCode+"&membercategory="+_civilStatus+"&birthdate="+_birthDate+"&classno="+classNo+"&civilstatus="+AppState.memberInfo.civilStatus);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "benefit/packageplan?membercode="+AppState.memberInfo.memberCode+"&compcode="+AppState.memberInfo.vebPrepaidCompCode+"&classcode="+classCode+"&membercategory="+_civilStatus+"&birthdate="+_birthDate+"&classno="+classNo+"&civilstatus="+AppState.memberInfo.civilStatus).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "benefit/packageplan: " + body);
                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            if (body.contains("success")) {
                                JSONArray array = json.optJSONArray("data");
                                ArrayList<PlanOption> options = PlanOption.filterByRateType(array, coverageSpinner.getSelectedItemPosition());
                                Collections.sort(options, app.enrollment.PlanOption.BY_NAME);
                                // The adapter receives the coverage position and this fragment as
                                // well as the plans.
                                PlanAdapter adapter = new PlanAdapter(options, coverageSpinner.getSelectedItemPosition(), DependentEnrollFragment.this);
                                LinearLayoutManager manager = new LinearLayoutManager(dashboard);
                                manager.setOrientation(RecyclerView.VERTICAL);
                                packagePlanList.setLayoutManager(manager);
                                packagePlanList.setAdapter(adapter);
                                dashboard.hideLoading();

                                // The adapter is set before this check, so an empty result also
                                // clears the list. Next is hidden, so nothing for this period can
                                // be stored.
                                if (array.length() == 0) {
                                    AppUtils.showAlert("Member Age is not eligible to enroll on the selected benefit plan.", dashboard);
                                    nextButton.setVisibility(View.GONE);
                                }

                                else {
                                    summaryContainer.setVisibility(View.VISIBLE);
                                }
                            }

                            else if (body.contains("status_code")) {
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }

                            else if (json.optString("message").contains("error")) {
                                dashboard.hideLoading();
                                AppUtils.showAlert(json.optString("message"), dashboard);
                            }
                            else {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlert(dashboard.getResources().getString(R.string.internet_connection), dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts storing the chosen period as a cart entry. Only a fresh flow, neither additional nor
     * edit, constructs a SelectionHolder here.
     */
    protected void onNextPressed() {
        if (!getArguments().getBoolean("additional", false) && !getArguments().getBoolean("edit", false)) {
            new SelectionHolder();
        }

        // A new list for each press, so classes from an earlier press are not carried into the new
        // entry.
        selectedPlans = new ArrayList<>();

        // Nothing happens unless the coverage choice is shown and set to a period. The plans are
        // then fetched again by addPlanToCart rather than taken from the displayed list.
        if (coverageSpinner.getVisibility() == View.VISIBLE) {
            if (coverageSpinner.getSelectedItemPosition() != 0) {
                pendingCount = 0;
                requestIndex = 0;

                addPlanToCart(products.get(0).getClassCode(), products.get(0).getClassDetNo());
            }
        }
    }

    /**
     * Stores the person details in SelectedPlans and the chosen plans, wrapped in a CoveragePlan,
     * in SelectionHolder. Both go at editPosition when editing, else at the end, which keeps the
     * two lists paired by index. It then shows the product panel with the new entry.
     */
    protected void addCurrentProduct() {
        int memberCode = 0;
        String name = "", relation = "";

        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
            name = AppState.memberInfo.memberName;
            relation = AppState.memberInfo.relationship;
            String _cstatus = AppState.memberInfo.memberCategory.trim();
            memberCode = AppState.memberInfo.memberCode;
            Integer idx = 0;
            // Civil status index follows the civil status spinner: Single 1, Married 2, Widower 3,
            // and any other name 0. For example, "married" gives 2.
            if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Single")) {
                idx = 1;
            }

            else if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Married")) {
                idx = 2;
            }

            else if (AppState.memberInfo.civilStatusName.equalsIgnoreCase("Widower")) {
                idx = 3;
            }

            String _gender = "";

            // A gender of "M", in any case, becomes "Male"; every other value becomes "Female",
            // matching the gender spinner labels.
            if (AppState.memberInfo.gender.equalsIgnoreCase("M")) {
                _gender = "Male";
            }

            else {
                _gender = "Female";
            }

            if (getArguments().getBoolean("edit", false)) {
                // The principal's entry has an empty middle name. Its last argument is the member
                // category, where typed entries store the relationship code.
                SelectedPlans.setAt(editPosition, new DependentEntry(app.util.StringUtils.toTitleCase(AppState.memberInfo.firstName), "", app.util.StringUtils.toTitleCase(AppState.memberInfo.lastName), DateUtils.isoToShortDate(AppState.memberInfo.birthDate), relation, AppState.memberInfo.civilStatusName, _gender, idx, _cstatus));
            }

            else {
                SelectedPlans.add(new DependentEntry(app.util.StringUtils.toTitleCase(AppState.memberInfo.firstName), "", app.util.StringUtils.toTitleCase(AppState.memberInfo.lastName), DateUtils.isoToShortDate(AppState.memberInfo.birthDate), relation, AppState.memberInfo.civilStatusName, _gender, idx, _cstatus));
            }
        }

        else {
            // The typed dependent was already stored by saveDependent, at editPosition when
            // editing and last otherwise, so only the name and relationship are read from that
            // entry. memberCode stays 0, and restoreEditDependent uses that 0 to recognise a typed
            // dependent.
            if (insuredSpinner.getSelectedItemPosition() == insuredLabels.size() - 1) {
                int entry = getArguments().getBoolean("edit", false) ? editPosition : SelectedPlans.getAll().size() - 1;
                name = insuredSpinner.getSelectedItem().toString();
                relation = SelectedPlans.getAll().get(entry).getRelationship();

                SelectedPlans.getAll().get(entry).getRelationCode();
            }

            else {
                // Stored enrollee: the label shown becomes the cart name. The row is found through
                // insuredIndexes, and its details are title-cased and its birth date shortened
                // before storing.
                name = insuredSpinner.getSelectedItem().toString();
                try {
                    int dataIndex = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
                    memberCode = quatebex.get(dataIndex).getMemberCode();
                    relation = quatebex.get(dataIndex).getRelation();

                    String _cstatus = quatebex.get(dataIndex).getMemberCategory();

                    String _gender = "";

                    if (quatebex.get(dataIndex).getGender().equalsIgnoreCase("M")) {
                        _gender = "Male";
                    } else {
                        _gender = "Female";
                    }

                    Integer idx = 0;
                    if (quatebex.get(dataIndex).getCivilStatusName().equalsIgnoreCase("Single")) {
                        idx = 1;
                    } else if (quatebex.get(dataIndex).getCivilStatusName().equalsIgnoreCase("Married")) {
                        idx = 2;
                    } else if (quatebex.get(dataIndex).getCivilStatusName().equalsIgnoreCase("Widower")) {
                        idx = 3;
                    }

                    if (getArguments().getBoolean("edit", false)) {
                        SelectedPlans.setAt(editPosition, new DependentEntry(app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getFirstName()), app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getMiddleName()), app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getLastName()), DateUtils.isoToShortDate(quatebex.get(dataIndex).getBirthDate()), relation, app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getCivilStatusName()), _gender, idx, _cstatus));
                    } else {
                        SelectedPlans.add(new DependentEntry(app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getFirstName()), app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getMiddleName()), app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getLastName()), DateUtils.isoToShortDate(quatebex.get(dataIndex).getBirthDate()), relation, app.util.StringUtils.toTitleCase(quatebex.get(dataIndex).getCivilStatusName()), _gender, idx, _cstatus));
                    }
                } catch (Exception e) {
                    // Neither the dependent nor its selection is stored, so the two lists stay
                    // paired.
                    return;
                }
            }
        }

        // memberCode is the principal's code for "Self", the row's code for a stored enrollee, and
        // 0 for a typed dependent. submitEnrolleeList uses it to set the class order.
        CoveragePlan _selectedPlan = new CoveragePlan(name, relation, selectedPlans, memberCode);

        if (getArguments().getBoolean("edit", false)) {
            SelectionHolder.setAt(editPosition, _selectedPlan);
        }

        else {
            SelectionHolder.add(_selectedPlan);
        }

        productNameText.setText(app.util.StringUtils.toTitleCase(name));

        // The list and its index are those of the entry just stored: the one at editPosition
        // when editing, else the last, which after an append is the entry just added.
        int shown = getArguments().getBoolean("edit", false) ? editPosition : SelectionHolder.getAll().size()-1;
        // The adapter gets the entry's classes, its index, the product type and this fragment.
        ProductListAdapter adapter = new ProductListAdapter(dashboard, SelectionHolder.getAll().get(shown).getClasses(), shown, getArguments().getString("producttype"), this);
        productList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(dashboard);
        productList.setLayoutManager(manager);
        productList.setAdapter(adapter);
        // updateTotal applies the same index rule, so the total matches the listed entry.
        updateTotal();
        productsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the enrollee JSON array by string concatenation, one object per SelectionHolder
     * entry. Each is paired with the SelectedPlans entry at the same index, so both lists must be
     * the same length and order. The result is passed to submitQuatebex.
     */
    protected void submitEnrolleeList() {
        dashboard.showLoadingMessage();

        String _list = "[", planString;

        int index = 0;
        for (CoveragePlan plan : SelectionHolder.getAll()) {
            Double _totalPrem = 0.00;
            int _product = 0, _rider1 = 0, _rider2 = 0, _rider3 = 0;
            planString = "[";

            // Every class adds its premium to the total and its plans to the product list. Only
            // the first four classes fill product, rider1, rider2 and rider3 in that order; for
            // example, two classes set product and rider1 and leave the other riders at 0.
            for (int i = 0; i < plan.getClasses().size(); i++) {
                _totalPrem = _totalPrem + plan.getClasses().get(i).getTotalPremium();

                if (i == 0) {
                    _product = plan.getClasses().get(i).getDetNo();
                }

                if (i == 1) {
                    _rider1 = plan.getClasses().get(i).getDetNo();
                }

                if (i == 2) {
                    _rider2 = plan.getClasses().get(i).getDetNo();
                }

                if (i == 3) {
                    _rider3 = plan.getClasses().get(i).getDetNo();
                }

                for (PlanOption option : plan.getClasses().get(i).getPlanOptions()) {
                    // Each plan becomes one productlist element with detno "0", the class's detail
                    // number as classno, and the plan's premium, limit and call count. Each
                    // element ends with a comma.
                    String element = "{\"detno\":\"0\",\"planno\": " + option.getPlanNo() + ",\"classno\": " + plan.getClasses().get(i).getDetNo() + ",\"classcode\": \"" + plan.getClasses().get(i).getClassCode() + "\",\"premiumamount\": " + option.getPremiumAmount() + ",\"limitamount\": " + option.getLimitAmount() + ",\"eligiblecalls\": " + option.getEligibleCalls() + " },";
                    planString = planString + element;
                }
            }

            // Drops the trailing comma. Two elements give "[{…},{…}]", while a plan with no
            // options leaves just "[", which is not cut and becomes "[]".
            if (planString.length() > 1) {
                planString = planString.substring(0, planString.length() - 1);
            }

            planString = planString + "]";

            // Regular products send coverage 0. Others map the first class's period label to 1, 2,
            // 3 or 4, and an unmatched label stays 0.
            int _coverage = 0;
            if (!getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                if (plan.getClasses().get(0).getPeriod().equalsIgnoreCase("1 month")) {
                    _coverage = 1;
                }

                else if (plan.getClasses().get(0).getPeriod().equalsIgnoreCase("3 months")) {
                    _coverage = 2;
                }

                else if (plan.getClasses().get(0).getPeriod().equalsIgnoreCase("6 months")) {
                    _coverage = 3;
                }

                else if (plan.getClasses().get(0).getPeriod().equalsIgnoreCase("12 months")) {
                    _coverage = 4;
                }
            }

            String _principalName = "", _principalNo = "";
            Boolean _withChanges = false;

            int _classOrder, _principalCode;

            // The principal's own entry has class order 0 and empty principal fields. Every other
            // entry has class order 1 with the principal's code, number and encrypted name.
            if (plan.getMemberCode() == AppState.memberInfo.memberCode) {
                _classOrder = 0;
                _principalCode = 0;
                _principalNo = "";
                _principalName = "";
            }

            else {
                _classOrder = 1;
                _principalCode = AppState.memberInfo.memberCode;
                _principalNo = AppState.memberInfo.memberNo;
                _principalName = AppUtils.encryptWithKey("principalname", AppState.memberInfo.memberName);
            }

            // enrolleecode is the edited member's code in update mode and 0 otherwise. Names are
            // encrypted with one key name per field, the same names prefillEditForm decrypts with,
            // and civil status is sent as the spinner index.
            _list = _list + "{\"enrolleecode\":\"" + (getArguments().getInt("isaddeditconfirmed", 0) == 2 ? editingMember.getEnrolleeCode() : 0) + "\",\"membercode\": " + plan.getMemberCode() + ",\"lastname\": \"" + AppUtils.encryptWithKey("lastname", SelectedPlans.getAll().get(index).getLastName()) + "\",\"firstname\": \"" + AppUtils.encryptWithKey("firstname", SelectedPlans.getAll().get(index).getFirstName()) + "\",\"miname\": \"" + AppUtils.encryptWithKey("miname", SelectedPlans.getAll().get(index).getMiddleName()) + "\",\"suffix\": \"" + AppUtils.encryptWithKey("suffix", "") + "\",\"relationship\": \"" + SelectedPlans.getAll().get(index).getRelationship() + "\",\"birthdate\": \" " + SelectedPlans.getAll().get(index).getBirthDate() + "\",\"civilstatus\": " + SelectedPlans.getAll().get(index).getCivilStatusIndex() + ",\"gender\": \"" + SelectedPlans.getAll().get(index).getGender() + "\",\"totalpremium\": " + _totalPrem + ",\"coverage\": " + _coverage + ",\"dependentreasons\": \"\",\"product\": " + _product + ",\"rider1\": " + _rider1 + ",\"rider2\": " + _rider2 + ",\"rider3\": " + _rider3 + ",\"withchanges\": " + _withChanges + ",\"classorder\": " + _classOrder + ",\"principalcode\": " + _principalCode + ",\"principalno\": \"" + _principalNo + "\",\"principalname\": \"" + _principalName + "\",\"productlist\": " + planString + " }";

            index = index + 1;
            // A comma goes between objects but not after the last, so a single entry gives
            // "[{…}]".
            if (index < SelectionHolder.getAll().size()) {
                _list = _list + ",";
            }
        }

        _list = _list + "]";

        Log.d("print", _list);

        submitQuatebex(_list);
    }

    /**
     * Posts the enrollee JSON with the principal's details as form fields. On success it confirms
     * the add or update and opens screen 89 with the product type.
     */
    protected void submitQuatebex(String enrolleeString) {
        dashboard.showLoadingMessage();

        String compCode = "";
        okhttp3.FormBody formBody = null;
        String accType = "";

        // "regular" sends account type 1 with the regular company code. Any other product type
        // sends 3 with the prepaid company code, matching the parser chosen in fetchQuatebex.
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            accType = "1";
            compCode = String.valueOf(AppState.memberInfo.vebCompCode);
        }

        else {
            accType = "3";
            compCode = String.valueOf(AppState.memberInfo.vebPrepaidCompCode);
        }

        formBody = new okhttp3.FormBody.Builder().add("principalcode", String.valueOf(AppState.memberInfo.memberCode)).add("princivilstatus", String.valueOf(AppState.memberInfo.principalCivilStatus)).add("compcode", compCode).add("accounttype", accType).add("enrolleeList", enrolleeString).build();

        Log.d("print", "principalcode: "+AppState.memberInfo.memberCode+"compcode: "+compCode+"accounttype: "+accType+"princivilstatus: "+String.valueOf(AppState.memberInfo.principalCivilStatus)+"enrolleeList: "+enrolleeString);

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees/savev2").postBody(formBody).replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dashboard.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboard.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "vebenrollees/save: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            // Success hides the product panel and shows an add or update message
                            // chosen by the flag. In mode 0 no message is shown before moving on.
                            if (body.contains("success")) {
                                productsContainer.setVisibility(View.GONE);
                                dashboard.hideLoading();
                                if (getArguments().getInt("isaddeditconfirmed", 0) == 1) {
                                    AppUtils.showAlert("Add Dependent Successful", dashboard);
                                }

                                else if (getArguments().getInt("isaddeditconfirmed", 0) == 2) {
                                    AppUtils.showAlert("Update Dependent Successful", dashboard);
                                }

                                Bundle b = new Bundle();
                                b.putString("producttype", getArguments().getString("producttype"));

                                dashboard.openScreen(89, b);
                            }

                            else if (body.contains("status_code")) {
                                JSONObject msg = json.optJSONObject("status_code");
                                dashboard.hideLoading();
                                AppUtils.showAlert(msg.optString("reason"), dashboard);
                            }

                            else if (json.optString("Message").contains("error")) {
                                dashboard.hideLoading();
                                AppUtils.showAlert(json.optString("Message"), dashboard);
                            }
                            else {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        }
                    });
                }

                catch (org.json.JSONException e) {
                    dashboard.runOnUiThread(new Runnable() {
                        public void run() {
                            dashboard.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                        }
                    });
                }
            }
        });
    }

    /**
     * Every listed view is routed to onClick, so these views must be bound by bindViews first.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addDependentButton.setOnClickListener(this);
        closeDependentButton.setOnClickListener(this);
        birthDateField.setOnClickListener(this);
        proceedButton.setOnClickListener(this);
        closeProductButton.setOnClickListener(this);
        editDependentButton.setOnClickListener(this);
        okText.setOnClickListener(this);
        tooltipContainer.setOnClickListener(this);
    }

    /**
     * Edit mode: re-selects the insured, dependent details and coverage period of the cart entry
     * passed in "selectedproduct". ignoreSelection is still true, so the coverage choice clicks
     * Add to Cart instead of fetching plans.
     */
    protected void restoreEditDependent() {
        selectedProduct = new com.google.gson.Gson().fromJson(getArguments().getString("selectedproduct"), CoveragePlan.class);

        // The principal is re-selected at position 1, where the fresh-list branch of
        // setupDependentForm puts "Self".
        if (selectedProduct.getMemberCode() == AppState.memberInfo.memberCode) {
            insuredSpinner.setSelection(1);
        } else {
            if (selectedProduct.getMemberCode() != 0) {
                // A stored enrollee is found by the first label containing the saved cart name,
                // which was itself a title-cased label, so an identical label matches.
                for (int i = 0; i < insuredAdapter.getCount(); i++) {
                    if (insuredAdapter.getItem(i).contains(selectedProduct.getName())) {
                        insuredSpinner.setSelection(i);
                        break;
                    }
                }
            } else {
                // Member code 0 marks a typed dependent. Its details are copied from SelectedPlans
                // at editPosition into the form, matching each spinner by label, ignoring case.
                insuredSpinner.setSelection(insuredSpinner.getCount() - 1);

                DependentEntry _list = SelectedPlans.getAll().get(editPosition);
                firstNameField.setText(_list.getFirstName());
                lastNameField.setText(_list.getLastName());
                middleNameField.setText(_list.getMiddleName());
                birthDateField.setText(_list.getBirthDate());

                for (int j = 0; j < relationshipLabels.size(); j++) {
                    if (_list.getRelationship().equalsIgnoreCase(relationshipLabels.get(j))) {
                        relationshipSpinner.setSelection(j);
                        break;
                    }
                }

                for (int j = 0; j < civilStatusOptions.size(); j++) {
                    if (_list.getCivilStatusName().equalsIgnoreCase(civilStatusOptions.get(j))) {
                        civilStatusSpinner.setSelection(j);
                        break;
                    }
                }

                for (int j = 0; j < genderOptions.size(); j++) {
                    if (_list.getGender().equalsIgnoreCase(genderOptions.get(j))) {
                        genderSpinner.setSelection(j);
                        break;
                    }
                }

                // Clicking save runs saveDependent. Its edit branch skips editPosition in the
                // duplicate check and rewrites that entry.
                addDependentButton.performClick();
            }
        }

        // Period labels map back to spinner positions 1 to 4; for example, "3 months" gives 2. An
        // unknown label leaves 0 ("Select").
        int coverage = 0;
        PlanClass productClass = selectedProduct.getClasses().get(0);

        if (productClass.getPeriod().equalsIgnoreCase("1 month")) {
            coverage = 1;
        }

        else if (productClass.getPeriod().equalsIgnoreCase("3 months")) {
            coverage = 2;
        }

        else if (productClass.getPeriod().equalsIgnoreCase("6 months")) {
            coverage = 3;
        }

        else if (productClass.getPeriod().equalsIgnoreCase("12 months")) {
            coverage = 4;
        }

        coverageSpinner.setSelection(coverage);

        // ignoreSelection stays true for 2000 ms after the selections are set, so coverage
        // callbacks in that window take the Add to Cart path. Later choices fetch plans again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreSelection = false;
                dashboard.hideLoading();
            }
        }, 2000);
    }

    /**
     * Update mode: selects the single insured entry built by setupInsuredSpinner and, for an
     * unstored member, fills the dependent form from editingMember. It also restores the member's
     * coverage period.
     */
    protected void prefillEditForm() {
        // Position 1 is the only real entry in update mode, and the check below reads the new
        // selection at once.
        insuredSpinner.setSelection(1);

        if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Other Dependents")) {
            // Names are decrypted with the same key names submitEnrolleeList encrypts with. The
            // ISO birth date is shortened to the form's short format.
            firstNameField.setText(app.util.StringUtils.decryptWithKey("firstname", editingMember.getFirstName()));
            lastNameField.setText(app.util.StringUtils.decryptWithKey("lastname", editingMember.getLastName()));
            middleNameField.setText(app.util.StringUtils.decryptWithKey("miname", editingMember.getMiName()));

            birthDateField.setText(DateUtils.isoToShortDate(editingMember.getBirthDate()));

            for (int i = 0; i < relationshipLabels.size(); i++) {
                if (editingMember.getRelationship().equalsIgnoreCase(relationshipLabels.get(i))) {
                    relationshipSpinner.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < civilStatusOptions.size(); i++) {
                if (editingMember.getCivilStatusName().equalsIgnoreCase(civilStatusOptions.get(i))) {
                    civilStatusSpinner.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < genderOptions.size(); i++) {
                if (editingMember.getGender().equalsIgnoreCase(genderOptions.get(i))) {
                    genderSpinner.setSelection(i);
                    break;
                }
            }

            addDependentButton.performClick();

            // A member whose member code is not 0 cannot have personal details changed here, so
            // the fields are locked and the save button is hidden.
            if (!(editingMember.getMemberCode() == 0)) {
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

        // A stored coverage code 1 to 4 is used directly as the spinner position. Code 0 leaves
        // the choice at "Select".
        if (editingMember.getCoverage() != 0) {
            coverageSpinner.setSelection(editingMember.getCoverage());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ignoreSelection = false;
                dashboard.hideLoading();
            }
        }, 2000);
    }

    /**
     * Shows the premium total of the shown cart entry (the one at editPosition when editing, else
     * the last) with a peso sign. Example: classes of 350.0 and 120.5 show "₱" followed by 470.5
     * formatted by formatAmount. SelectionHolder must not be empty.
     */
    public void updateTotal() {
        Double total = 0.00;
        int shown = getArguments().getBoolean("edit", false) ? editPosition : SelectionHolder.getAll().size()-1;

        for (int i = 0; i < SelectionHolder.getAll().get(shown).getClasses().size(); i++) {
            total = total + SelectionHolder.getAll().get(shown).getClasses().get(i).getTotalPremium();
        }

        totalText.setText("\u20b1"+ AppUtils.formatAmount(total));
    }

    /**
     * Back handling: an open tooltip is closed first. Otherwise it navigates like the back button:
     * screen 89 in add and update modes, 83 for a fresh flow, and 86 for additional or edit. It
     * always returns true.
     */
    @Override
    public boolean isChecked() {
        if (tooltipContainer.getVisibility() == View.VISIBLE) {
            tooltipContainer.setVisibility(View.GONE);
        }

        else {
            if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                Bundle b = new Bundle();
                b.putString("producttype", getArguments().getString("producttype"));

                dashboard.openScreen(89, b);
            }

            else {
                if (!getArguments().getBoolean("additional", false) && !getArguments().getBoolean("edit", false)) {
                    Bundle b = new Bundle();
                    b.putString("producttype", getArguments().getString("producttype"));

                    dashboard.openScreen(83, b);
                }

                else {
                    Bundle b = new Bundle();
                    b.putString("producttype", getArguments().getString("producttype"));

                    dashboard.openScreen(86, b);
                }
            }
        }
        return true;
    }

    /**
     * Prepares everything that does not need the network: the insured, civil status and gender
     * spinners and the date listener. It also sets the restore flag and editPosition. Only a fresh
     * flow constructs a SelectedPlans here.
     */
    protected void setupDependentForm() {
        if (!getArguments().getBoolean("additional", false) && !getArguments().getBoolean("edit", false)) {
            new SelectedPlans();
        }

        quatebex = Realm.getDefaultInstance().where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();
        insuredLabels = new ArrayList<>();
        insuredIndexes = new ArrayList<>();

        insuredLabels.add("Select");
        insuredIndexes.add(-1);

        // When adding to a non-empty cart, "Self" is left out if the principal already has an
        // entry, and quatebex are left out if a cart entry has the same name, ignoring case.
        if (getArguments().getBoolean("additional", false) && SelectionHolder.getAll().size() != 0) {
            Boolean hasEnrollee = false;
            for (int i = 0; i < SelectionHolder.getAll().size(); i++) {
                if (SelectionHolder.getAll().get(i).getMemberCode() == AppState.memberInfo.memberCode) {
                    hasEnrollee = true;
                    break;
                }
            }

            if (!hasEnrollee) {
                insuredLabels.add("Self");
                insuredIndexes.add(-1);
            }

            for (int i = 0; i < quatebex.size(); i++) {
                Boolean _hasEnrollee = false;
                for (int j = 0; j < SelectionHolder.getAll().size(); j++) {
                    // The cart name is a title-cased label and the stored name is raw, so they are
                    // compared ignoring case. For example, a "Dela Cruz, Ana" entry hides a "DELA
                    // CRUZ, ANA" row.
                    if (SelectionHolder.getAll().get(j).getName().equalsIgnoreCase(quatebex.get(i).getMemberName())) {
                        _hasEnrollee = true;
                        break;
                    }
                }

                if (!_hasEnrollee) {
                    insuredLabels.add(app.util.StringUtils.toTitleCase(quatebex.get(i).getMemberName()));
                    insuredIndexes.add(i);
                }
            }

            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        }

        else {
            insuredLabels.add("Self");
            insuredIndexes.add(-1);

            for (int i = 0; i < quatebex.size(); i++) {
                insuredLabels.add(app.util.StringUtils.toTitleCase(quatebex.get(i).getMemberName()));
                insuredIndexes.add(i);
            }

            insuredLabels.add("Other Dependents");
            insuredIndexes.add(-1);
        }

        insuredAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, insuredLabels);
        insuredAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        insuredSpinner.setAdapter(insuredAdapter);
        insuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The last position always opens the dependent form here, in every mode that uses
                // this listener.
                if (position == insuredLabels.size()-1) {
                    addDependentContainer.setVisibility(View.VISIBLE);
                }

                else if (position >= 1) {
                    coverageSpinner.setVisibility(View.VISIBLE);
                    coverageLabel.setVisibility(View.VISIBLE);
                    insuredLabels.set(insuredLabels.size()-1, "Other Dependents");
                    insuredAdapter.notifyDataSetChanged();

                    // The age is shown for the principal from the stored birth date, or for a
                    // stored enrollee from its quatebex row.
                    if (insuredSpinner.getSelectedItem().toString().equalsIgnoreCase("Self")) {
                        ageText.setText("Age: "+ AppUtils.calculateAge(DateUtils.isoToShortDate(AppState.memberInfo.birthDate)));
                        ageText.setVisibility(View.VISIBLE);
                    }

                    else if (insuredSpinner.getSelectedItemPosition() != insuredLabels.size() - 1) {
                        int current = insuredIndexes.get(insuredSpinner.getSelectedItemPosition());
                        ageText.setText("Age: " + AppUtils.calculateAge(DateUtils.isoToShortDate(quatebex.get(current).getBirthDate())));
                        ageText.setVisibility(View.VISIBLE);

                        // A child, sibling, niece or nephew who is married is refused, and OK
                        // returns the insured to "Select". Any other minor gets the
                        // single-and-unemployed notice.
                        if (quatebex.get(current).getRelation().toUpperCase().contains("CHILD") || quatebex.get(current).getRelation().toUpperCase().contains("SIBLING") || quatebex.get(current).getRelation().toUpperCase().contains("NEPHEW") || quatebex.get(current).getRelation().toUpperCase().contains("NIECE")) {
                            if (quatebex.get(current).getCivilStatusName().equalsIgnoreCase("MARRIED")) {
                                // Not qualified
                                AlertDialog.Builder confirmExit = new AlertDialog.Builder(dashboard);
                                confirmExit.setCancelable(false);
                                confirmExit.setMessage("Chosen dependent is not eligible to enroll for this program based on his/her civil status.");
                                confirmExit.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        insuredSpinner.setSelection(0);
                                    }
                                });

                                AppUtils.styleAlertButtons(confirmExit, dashboard);
                            }

                            else {
                                AlertDialog.Builder confirmExit = new AlertDialog.Builder(dashboard);
                                confirmExit.setCancelable(false);
                                confirmExit.setMessage("Minor dependent should be single and unemployed. If so, please proceed. Otherwise, kindly nominate another dependent.");
                                confirmExit.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });

                                AppUtils.styleAlertButtons(confirmExit, dashboard);
                            }
                        }
                    }
                }

                else {
                    ageText.setText("");
                    ageText.setVisibility(View.GONE);
                    coverageLabel.setVisibility(View.GONE);
                    coverageSpinner.setVisibility(View.GONE);
                    coverageSpinner.setSelection(0);
                    nextButton.setVisibility(View.GONE);
                    insuredLabels.set(insuredLabels.size()-1, "Other Dependents");
                    insuredAdapter.notifyDataSetChanged();
                }

                // Every insured change, including to "Select", resets the period. Plans are then
                // fetched again for the new person, and the coverage listener hides Next.
                coverageSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Positions 1 to 3 here are the civil status indexes stored by saveDependent and mapped by
        // name in addCurrentProduct.
        civilStatusOptions = new ArrayList<>();
        civilStatusOptions.add("Select");
        civilStatusOptions.add("Single");
        civilStatusOptions.add("Married");
        civilStatusOptions.add("Widower");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, civilStatusOptions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        civilStatusSpinner.setAdapter(adapter);
        civilStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // While a minor relationship is chosen, "Married" is refused and the spinner
                // returns to "Select".
                if (minorSelected) {
                    if (civilStatusOptions.get(position).equalsIgnoreCase("MARRIED")) {
                        AlertDialog.Builder confirmExit = new AlertDialog.Builder(dashboard);
                        confirmExit.setCancelable(false);
                        confirmExit.setMessage("Dependent civil status is not eligible to enroll for the program.");
                        confirmExit.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                civilStatusSpinner.setSelection(0);
                            }
                        });

                        AppUtils.styleAlertButtons(confirmExit, dashboard);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        genderOptions = new ArrayList<>();
        genderOptions.add("Select");
        genderOptions.add("Male");
        genderOptions.add("Female");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, genderOptions);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        genderSpinner.setAdapter(adapter1);

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The date is kept in calendar and written as MM/dd/yyyy in US locale. Calendar
                // months are zero-based, so year 2010, month 0, day 5 gives "01/05/2010".
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                String format = "MM/dd/yyyy";
                SimpleDateFormat sdf              = new SimpleDateFormat(format, Locale.US);

                birthDateField.setText(sdf.format(calendar.getTime()));
            }
        };

        // Edit and update modes restore a saved choice, and this makes the first coverage
        // callbacks skip the plan fetch.
        if (getArguments().getBoolean("edit", false) || getArguments().getInt("isaddeditconfirmed", 0) == 2) {
            ignoreSelection = true;
        }

        editPosition = getArguments().getInt("editPosition", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtOk:
                Bundle b3 = new Bundle();
                b3.putBoolean("isShowMoreInfo", false);

                // OK switches the dashboard to tab 1 with isShowMoreInfo set to false.
                dashboard.switchTab(1, true, b3);
                break;

            case R.id.imgEdit:
                // Reopens the filled form with the save button relabelled. othersContainer is
                // already visible, so saving replaces the last entry.
                addDependentButton.setText("EDIT DEPENDENT");
                addDependentContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.containerToolTip:
                tooltipContainer.setVisibility(View.GONE);
                break;

            case R.id.imgCloseProduct:
                productsContainer.setVisibility(View.GONE);
                break;

            case R.id.btnProceed:
                // Add and update modes submit to the server at once. The local cart flow opens
                // screen 85 with the product type.
                if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                    submitEnrolleeList();
                }

                else {
                    Bundle b2 = new Bundle();
                    b2.putString("producttype", getArguments().getString("producttype"));
                    dashboard.openScreen(85, b2);
                }

                break;

            case R.id.txtBirthDate:
                // for hiding keyboard
                InputMethodManager imm = (InputMethodManager) dashboard.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(birthDateField.getWindowToken(), 0);

                // Opens at the last picked date. The maximum is one second before now, so future
                // dates cannot be chosen.
                DatePickerDialog dialog = new DatePickerDialog(dashboard, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis()-1000);
                dialog.show();
                break;

            case R.id.btnAddDependent:
                saveDependent();

                // The period resets even when saveDependent refused the input. The plans must then
                // be chosen again for the saved dependent.
                if (coverageSpinner.getVisibility() == View.VISIBLE) {
                    coverageSpinner.setSelection(0, true);
                }
                break;


            case R.id.imgBack:
                // Navigates exactly as isChecked does, so the back button and back handling lead
                // to the same screens.
                if (getArguments().getInt("isaddeditconfirmed", 0) != 0) {
                    Bundle b = new Bundle();
                    b.putString("producttype", getArguments().getString("producttype"));

                    dashboard.openScreen(89, b);
                }

                else {
                    if (!getArguments().getBoolean("additional", false) && !getArguments().getBoolean("edit", false)) {
                        Bundle b = new Bundle();
                        b.putString("producttype", getArguments().getString("producttype"));

                        dashboard.openScreen(83, b);
                    }

                    else {
                        Bundle b = new Bundle();
                        b.putString("producttype", getArguments().getString("producttype"));

                        dashboard.openScreen(86, b);
                    }
                }
                break;

            case R.id.btnNext:
                onNextPressed();
                break;

            case R.id.imgClose:
                // Resetting the period also hides Next through the coverage listener.
                if (coverageSpinner.getVisibility() == View.VISIBLE) {
                    coverageSpinner.setSelection(0, true);
                }

                summaryContainer.setVisibility(View.GONE);
                break;

            case R.id.imgCloseDependent:
                addDependentContainer.setVisibility(View.GONE);
                // With no dependent saved yet, closing the form returns the insured choice to
                // "Select", leaving nothing half-chosen.
                if (othersContainer.getVisibility() == View.GONE) {
                    insuredSpinner.setSelection(0);
                }
                break;

            case R.id.btnAddToCart:
                // Only closes the summary and shows Next; the entry is stored when Next is
                // pressed.
                summaryContainer.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void showTooltip(String text) {
        tooltipText.setText(text.trim());
        tooltipContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_veb_package_details_sachet, container, false);

        // Views and the activity must be bound before listeners and the form setup use them.
        // fetchMemberTypes starts the chain that ends in products and quatebex.
        bindViews();
        setClickListeners();
        setupDependentForm();
        fetchMemberTypes();

        return rootView;
    }

    protected void bindViews() {
        // Later requests and callbacks use this activity for alerts, loading and UI-thread work.
        // ApiRequestBuilder gets it as its context before the first request.
        dashboard = (DashboardActivity)getActivity();

        ApiRequestBuilder.setAppContext(dashboard);

        tooltipContainer = (ConstraintLayout)rootView.findViewById(R.id.containerToolTip);
        tooltipText = (TextView)rootView.findViewById(R.id.txtToolTip);
        premiumLabel = (TextView)rootView.findViewById(R.id.lblPrice);
        ageText = (TextView)rootView.findViewById(R.id.txtAge);
        successContainer = (ConstraintLayout)rootView.findViewById(R.id.containerSuccess);
        okText = (TextView)rootView.findViewById(R.id.txtOk);
        othersContainer = (LinearLayout)rootView.findViewById(R.id.containerOthers);
        dependentNameText = (TextView)rootView.findViewById(R.id.lblDependentName);
        editDependentButton = (ImageView)rootView.findViewById(R.id.imgEdit);
        packagePlanList = (RecyclerView)rootView.findViewById(R.id.recyclerViewPackagePlan);
        backButton = (ImageView)rootView.findViewById(R.id.imgBack);
        nextButton = (Button)rootView.findViewById(R.id.btnNext);
        insuredSpinner = (Spinner)rootView.findViewById(R.id.spinnerInsured);
        coverageSpinner = (Spinner)rootView.findViewById(R.id.spinnerCoverage);
        coverageLabel = (TextView)rootView.findViewById(R.id.lblCoverage);
        addToCartButton = (Button)rootView.findViewById(R.id.btnAddToCart);
        closeButton = (ImageView)rootView.findViewById(R.id.imgClose);
        summaryContainer = (ConstraintLayout)rootView.findViewById(R.id.containerSummary);
        addDependentContainer = (ConstraintLayout)rootView.findViewById(R.id.containerAddDependents);
        closeDependentButton = (ImageView)rootView.findViewById(R.id.imgCloseDependent);
        addDependentButton = (Button)rootView.findViewById(R.id.btnAddDependent);
        firstNameField = (EditText)rootView.findViewById(R.id.txtFirstName);
        lastNameField = (EditText)rootView.findViewById(R.id.txtLastName);
        birthDateField = (EditText)rootView.findViewById(R.id.txtBirthDate);
        middleNameField = (EditText)rootView.findViewById(R.id.txtMiddleName);
        relationshipSpinner = (Spinner)rootView.findViewById(R.id.spinnerRelationship);
        civilStatusSpinner = (Spinner)rootView.findViewById(R.id.spinnerCivilStatus);
        genderSpinner = (Spinner)rootView.findViewById(R.id.spinnerGender);
        productsContainer = (ConstraintLayout)rootView.findViewById(R.id.containerProducts);
        closeProductButton = (ImageView)rootView.findViewById(R.id.imgCloseProduct);
        productNameText = (TextView)rootView.findViewById(R.id.txtNameProducts);
        productList = (RecyclerView)rootView.findViewById(R.id.recyclerViewProducts);
        proceedButton = (Button)rootView.findViewById(R.id.btnProceed);
        totalText = (TextView)rootView.findViewById(R.id.txtTotal);
    }

}
