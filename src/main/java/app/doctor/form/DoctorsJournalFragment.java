/*
 * Shows a two-tab journal of visits and notes read from Realm for the current member, plus a
 * doctor picker, sort and date-filter dialogs, text search and a four-step tip walkthrough.
 * onCreateView binds views, wires listeners and makes sure a "Me" Customer row exists, then loads
 * visits, notes and doctors; a swipe refresh on either tab repeats those four steps. The tabMode
 * field (0 for visits, 1 for notes) is shared state that decides which list onClick, search and
 * the sort dialog act on. Each query filters by AppState.profile.memberCode and wraps the rows in
 * VisitItem, NoteItem or DoctorItem lists, which the adapters display.
 */
package app.doctor.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapters2.DoctorsAdapter;
import app.adapters2.NoteJournalAdapter;
import app.adapters2.VisitAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.data.ContactRecord;
import app.data.Customer;
import app.data.Invoice;
import app.data.Product;
import model.DoctorItem;
import model.NoteItem;
import model.VisitItem;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.DoctorsAdviceGuide;

/**
 * Implements View.OnClickListener so that one switch in onClick serves every view registered in
 * setClickListeners, and Checkable, whose isChecked performs the same tab switch as the back
 * button.
 */
public class DoctorsJournalFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView backButton, addImageButton;
    private TextView visitsTab, notesTab, addRecordText, showFeatureGuideText, showTipsText, dateFilterText;
    private RecyclerView visitsRecycler, notesRecycler;
    private SwipeRefreshLayout visitsRefresh, notesRefresh;
    /**
     * 0 selects the visits tab and 1 the notes tab; only the txtVisits and txtNotes cases in
     * onClick assign it, and the starting value 0 matches the visits tab shown first.
     */
    private int tabMode = 0;
    private LinearLayout doctorsContainer, filterContainer;
    /**
     * Opened in bindViews; loadVisits, loadNotes and the Done handlers of the filter dialogs query
     * through it, so bindViews must run before any of them.
     */
    private Realm realm;
    /**
     * Realm results behind visitItems; reassigned on each loadVisits call.
     */
    private RealmResults<ContactRecord> visitsResults;
    private RealmResults<Product> doctorsResults;
    /**
     * Full, unfiltered visit list from the last loadVisits; search, the search close button and
     * the filter dialogs leave it intact, so the full list can be restored from it.
     */
    private ArrayList<VisitItem> visitItems = new ArrayList<>();
    private VisitAdapter visitsAdapter;
    private NoteJournalAdapter notesAdapter;
    private ArrayList<DoctorItem> doctorItems = new ArrayList<>();
    private ConstraintLayout dateFilterContainer;
    private AlertDialog dialog;
    private SearchView searchView;
    private ImageView removeFilterButton, settingsButton;
    private RealmResults<Invoice> notesResults;
    /**
     * Full, unfiltered note list from the last loadNotes, kept for the same restore role as
     * visitItems.
     */
    private ArrayList<NoteItem> noteItems = new ArrayList<>();
    /**
     * Set by the sort dialog handlers to a label for the last sort or filter chosen, for example
     * "doctorName" after "per doctor".
     */
    private String sortField= "";
    private ConstraintLayout settingsContainer, tipBubbleContainer,tipBubble1,tipBubble2,tipBubble3,tipBubble4;
    private CardView userGuideCard;
    private LinearLayout noRecordsContainer;

    /**
     * Set to false by loadDoctors when no doctor rows exist and AppConfig.flagH is on.
     */
    boolean doctorsLoaded = true;
    /**
     * Inside one Realm transaction, looks for a Customer whose label is the member code as text
     * and whose age is the member code itself, and inserts that row only when none is found. With
     * member code 1234, it looks for label "1234" and age 1234. A local Realm instance is used
     * here, separate from the realm field. Any exception is logged and swallowed, so the loads
     * that follow in onCreateView and the refresh listeners still run.
     */
    private void ensureMeDoctor() {

        // Date(0) is the epoch instant; it becomes the new row's joinedAt value.
        Date birthday = new Date(0);

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Both fields must match for the row to count as existing. Because this runs
                    // on create and on every refresh, the check is what keeps repeated calls from
                    // inserting more rows.
                    RealmResults<Customer> fetchedMe = realm.where(Customer.class)
                            .equalTo("label", String.valueOf(AppState.profile.memberCode))
                            .equalTo("age", AppState.profile.memberCode)
                            .findAll();
                    if (fetchedMe.size() == 0) {

                        // New unmanaged object; it is only stored once copyToRealm runs inside the
                        // transaction.
                        Customer me = new Customer();
                        me.setAge(AppState.profile.memberCode);
                        me.setLabel(String.valueOf(AppState.profile.memberCode));
                        me.setTitle("0");
                        // The email field receives whatever AppUtils.encryptWithKey returns for
                        // these fixed arguments.
                        me.setEmail(AppUtils.encryptWithKey("firstname", "Me"));
                        me.setVip(false);
                        me.setActive(false);
                        me.setJoinedAt(birthday);
                        // The street field is filled from the profile picture only when one is
                        // present; otherwise it keeps the model's default.
                        if (AppState.memberInfo.profilePicture != null) {
                            me.setStreet(AppState.memberInfo.profilePicture);
                        }
                        // copyToRealm must run inside the transaction that executeTransaction
                        // opened; it commits when execute returns normally.
                        realm.copyToRealm(me);
                    }
                }
            });
        } catch (Exception e) {
            // Failures are only logged under the "print" tag; the caller gets no signal that the
            // row may be missing.
            Logger.log("print", "Create Me Error: "+e);
        }
    }
    /**
     * Calls loadDoctors first so that doctorItems reflects Realm at the moment the dialog opens,
     * then inflates the picker. When the list has entries, it binds a DoctorsAdapter that receives
     * the current tabMode and the dialog itself, so the adapter can close it. Otherwise it shows
     * the empty view. The add button closes the dialog and opens screen 44 with a bundle marking
     * the call as coming from the doctor dashboard.
     */
    private void showAddDoctorDialog() {
        loadDoctors();
        AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
        LayoutInflater inflater = dashboardActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout._1dialog_doctors_jouarnal_add_doctors, null);
        builder.setView(dialogView);
        Button addDoctorButton = (Button) dialogView.findViewById(R.id.btnAddDoctor);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        RecyclerView doctorsList = (RecyclerView) dialogView.findViewById(R.id.recyclerDoctors);
        LinearLayout emptyView = (LinearLayout) dialogView.findViewById(R.id.containerNoRecords);

        // The dialog is created before the adapter because the adapter constructor takes it.
        final AlertDialog d = builder.create();
        // doctorItems is empty exactly when the Product query in loadDoctors returned no rows.
        if (doctorItems.size() > 0) {
            DoctorsAdapter doctorsAdapter = new DoctorsAdapter(doctorItems, dashboardActivity, tabMode,d);
            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
            doctorsList.setHasFixedSize(true);
            doctorsList.setLayoutManager(layoutManager);
            doctorsList.setAdapter(doctorsAdapter);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Keeps the most recently shown add-doctor dialog in the dialog field.
        dialog = d;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
            }
        });
        addDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.cancel();
                // Screen 44 receives isFromDoctorDashboard=true and an empty doctor_details
                // string; the no-doctors prompt in loadDoctors sends the same bundle.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromDoctorDashboard", true);
                bundle.putString("doctor_details", "");
                dashboardActivity.openScreen(44, bundle);
            }
        });
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.show();
    }

    /**
     * Navigates instead of reporting a state. With memberInfo.mode 0 it switches to tab 6 with no
     * arguments; for any other mode it switches to tab 1 with isShowMoreInfo=false. It returns
     * true in every case.
     */
    @Override
    public boolean isChecked() {
        if (AppState.memberInfo.mode == 0) {
            dashboardActivity.switchTab(6, true, null);
        } else {
            Bundle arguments = new Bundle();
            arguments.putBoolean("isShowMoreInfo", false);
            dashboardActivity.switchTab(1, true, arguments);
        }
        return true;
    }
    /**
     * Queries Product rows with active=false and stock equal to the member code, through
     * Realm.getDefaultInstance rather than the realm field. When there are none and
     * AppConfig.flagH is set, it prepares a yes/no prompt whose "YES" opens screen 44. It then
     * rebuilds doctorItems and stops both refresh spinners.
     */
    public void loadDoctors() {
        doctorsResults = Realm.getDefaultInstance().where(Product.class)
                .equalTo("active", false)
                .equalTo("stock", AppState.profile.memberCode)
                .findAll();

        // The prompt path runs only when both conditions hold; with flagH off, an empty result
        // just leaves doctorItems empty.
        if (doctorsResults.size() == 0 && AppConfig.flagH){
            doctorsLoaded =false;
            AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
            builder.setMessage("There are no listed doctors yet. Do you want to add one?");
            builder.setCancelable(true);
            builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isFromDoctorDashboard", true);
                    bundle.putString("doctor_details", "");
                    dashboardActivity.openScreen(44, bundle);
                }
            });

            builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // The prompt builder is handed to AppUtils.styleAlertButtons together with the
            // activity.
            AppUtils.styleAlertButtons(builder, dashboardActivity);


        } else{
            doctorItems = new ArrayList<>();
            for(Product doctors: doctorsResults) {
                DoctorItem doctorItem = new DoctorItem(doctors);
                doctorItems.add(doctorItem);
            }
        }

        // doctorItems is rebuilt from doctorsResults on every call, so an empty result leaves an
        // empty list, which showAddDoctorDialog checks before binding its adapter.
        doctorItems = new ArrayList<>();
        for (Product doctors : doctorsResults) {
            DoctorItem doctorItem = new DoctorItem(doctors);
            doctorItems.add(doctorItem);
        }
        // Both spinners are cleared here because loadDoctors is the last call in both refresh
        // listeners, so this ends a refresh started from either tab.
        notesRefresh.setRefreshing(false);
        visitsRefresh.setRefreshing(false);

    }
    /**
     * Reads Invoice rows with sent=false and tax equal to the member code, sorted ascending by
     * paidAt, and wraps each one in a NoteItem. The adapter is created and attached on the first
     * call; later calls swap in the new list and refresh. The empty-state view is touched only
     * while the notes tab is active.
     */
    public void loadNotes() {
        noteItems = new ArrayList<>();
        notesResults = realm.where(Invoice.class)
                .equalTo("sent", false)
                .equalTo("tax", AppState.profile.memberCode)
                .sort("paidAt")
                .findAll();
        for (Invoice notes : notesResults) {
            NoteItem noteItem = new NoteItem(notes);
            noteItems.add(noteItem);
        }
        // Lazy creation; after this first call, notesAdapter is non-null, which search, the close
        // button and the sort dialog all rely on.
        if (notesAdapter == null) {
            notesAdapter = new NoteJournalAdapter(noteItems, dashboardActivity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
            notesRecycler.setHasFixedSize(true);
            notesRecycler.setLayoutManager(layoutManager);
            notesRecycler.setAdapter(notesAdapter);
        } else {
            // The list reference is swapped on the existing adapter, so the RecyclerView keeps the
            // same adapter instance.
            notesAdapter.items = noteItems;
            notesAdapter.refresh();
        }
        // The guard keeps a notes reload that runs during onCreateView or a refresh from
        // overwriting the visits tab's empty-state view.
        if (tabMode == 1) {
            if (notesAdapter.getItemCount() == 0) {
                noRecordsContainer.setVisibility(View.VISIBLE);
            } else {
                noRecordsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads ContactRecord rows with preferred=false and postalCode equal to the member code,
     * newest first by birthDate, and wraps each one in a VisitItem. Unlike loadNotes, it sets the
     * empty-state view whatever the tab. In onCreateView and the refresh listeners it runs before
     * loadNotes, so on the visits tab the visits count decides that view.
     */
    public void loadVisits() {
        visitItems = new ArrayList<>();
        visitsResults = realm.where(ContactRecord.class)
                .equalTo("preferred", false)
                .equalTo("postalCode", AppState.profile.memberCode)
                .sort("birthDate", Sort.DESCENDING)
                .findAll();


        for (ContactRecord visits : visitsResults) {
            VisitItem visitItem = new VisitItem(visits);
            visitItems.add(visitItem);
        }
        // The first call creates the adapter and attaches it with a linear layout manager.
        if (visitsAdapter == null) {
            visitsAdapter = new VisitAdapter(visitItems, dashboardActivity);
            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
            visitsRecycler.setHasFixedSize(true);
            visitsRecycler.setLayoutManager(layoutManager);
            visitsRecycler.setAdapter(visitsAdapter);
            visitsAdapter.refresh();
        } else {
            visitsAdapter.visits = visitItems;
            // A reload also turns off the adapter's edit mode, so a refresh leaves any editing
            // state.
            visitsAdapter.editMode = false;
            visitsAdapter.refresh();
        }

        // noRecordsContainer is shared by both tabs; its visibility follows whichever list was
        // loaded or filtered last.
        if (visitsAdapter.getItemCount() == 0) {
            noRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Index of the tip bubble currently shown, 0 to 3. Taps on containerBubble advance it, and it
     * goes back to 0 after the fourth bubble.
     */
    private int tipStep = 0;

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids without a case fall through to the empty
        // default.
        switch (v.getId()) {

            case R.id.containerBubble:
                // Tips advance only on the visits tab. Trace: at step 0 a tap hides bubble1, shows
                // bubble2 and makes the step 1; at step 3 a tap hides bubble4 and the whole
                // container and resets the step to 0, so the next walkthrough starts at bubble1.
                if(tabMode==0){
                    if(tipStep == 0) {
                        tipStep++;
                        tipBubble1.setVisibility(View.GONE);
                        tipBubble2.setVisibility(View.VISIBLE);
                    } else if(tipStep ==1){
                        tipStep++;
                        tipBubble2.setVisibility(View.GONE);
                        tipBubble3.setVisibility(View.VISIBLE);
                    }
                    else if(tipStep == 2){
                        tipStep++;
                        tipBubble3.setVisibility(View.GONE);
                        tipBubble4.setVisibility(View.VISIBLE);
                    }else if(tipStep == 3){
                        // Complete
                        tipStep = 0;
                        tipBubble4.setVisibility(View.GONE);
                        tipBubbleContainer.setVisibility(View.GONE);
                    }
                }
                break;
            // Same navigation as isChecked: tab 6 for mode 0, otherwise tab 1 with
            // isShowMoreInfo=false.
            case R.id.imgBack: {
                if (AppState.memberInfo.mode == 0) {
                    dashboardActivity.switchTab(6, true, null);
                } else {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("isShowMoreInfo", false);
                    dashboardActivity.switchTab(1, true, arguments);
                }
                break;
            }
            case R.id.txtVisits: {
                // Switching to visits highlights this tab, shows the visits list, the add icon and
                // the doctors row, then reloads visits, which also resets the empty-state view.
                tabMode = 0;
                visitsTab.setTextColor(androidx.core.content.ContextCompat.getColor(dashboardActivity,
                        R.color._1plum));
                visitsTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                // The inactive tab gets a gray text color, and background resource 0 removes its
                // selected background.
                notesTab.setTextColor(Color.parseColor("#B6B6B6"));
                notesTab.setBackgroundResource(0);
                visitsRefresh.setVisibility(View.VISIBLE);
                notesRefresh.setVisibility(View.GONE);
                addImageButton.setVisibility(View.VISIBLE);
                doctorsContainer.setVisibility(View.VISIBLE);
                loadVisits();
                break;
            }
            case R.id.txtNotes: {
                // Switching to notes hides the add icon and the doctors row along with the visits
                // list, then reloads notes; loadNotes updates the empty-state view because tabMode
                // is already 1.
                tabMode = 1;
                notesTab.setTextColor(androidx.core.content.ContextCompat.getColor(dashboardActivity,
                        R.color._1plum));
                notesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                visitsTab.setTextColor(Color.parseColor("#B6B6B6"));
                visitsTab.setBackgroundResource(0);
                notesRefresh.setVisibility(View.VISIBLE);
                visitsRefresh.setVisibility(View.GONE);
                doctorsContainer.setVisibility(View.GONE);
                addImageButton.setVisibility(View.GONE);
                loadNotes();
                break;
            }
            // The "add a record" text and the add icon both open the same doctor picker dialog.
            case R.id.txtAddARecord:
            case R.id.imgAddImage: {
                showAddDoctorDialog();
                break;
            }
            case R.id.containerDoctors: {
                // Opens screen 43 with no arguments.
                dashboardActivity.openScreen(43, null);
                break;
            }
            case R.id.containerFilter: {
                showSortDialog();
                break;
            }
            // Drops a month or year filter by reloading the active tab from Realm, which replaces
            // the filtered adapter list with the full one, and then hides the filter banner.
            case R.id.imageRemoveFilter: {
                if (tabMode == 0) {
                    loadVisits();
                } else {
                    loadNotes();
                }
                dateFilterContainer.setVisibility(View.GONE);
                break;
            }
            // Closes the settings panel; only on the visits tab does it also show the bubble
            // container and bubble1. It leaves tipStep as it is.
            case R.id.txtShowTips:{
                if(tabMode==0) {
                    settingsContainer.setVisibility(View.GONE);
                    userGuideCard.setVisibility(View.GONE);
                    tipBubbleContainer.setVisibility(View.VISIBLE);
                    tipBubble1.setVisibility(View.VISIBLE);
                }else{
                    settingsContainer.setVisibility(View.GONE);
                    userGuideCard.setVisibility(View.GONE);
                }
                break;
            }
            // Opens the settings overlay and the user-guide card together; tapping
            // containerCloseSettings, the overlay itself, hides both again.
            case R.id.imgSettings:{
                settingsContainer.setVisibility(View.VISIBLE);
                userGuideCard.setVisibility(View.VISIBLE);
                break;
            }
            // Closes the settings overlay before starting the DoctorsAdviceGuide activity.
            case R.id.txtShowFeatureGuide: {
                settingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                Intent intent = new Intent(dashboardActivity, DoctorsAdviceGuide.class);
                startActivity(intent);
                break;
            }
            case R.id.containerCloseSettings:{
                settingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Registers this fragment as the click listener for each view that onClick handles. It reads
     * fields that bindViews assigns, so it has to be called after bindViews.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        visitsTab.setOnClickListener(this);
        notesTab.setOnClickListener(this);
        addRecordText.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        doctorsContainer.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        // The whole bubble container is clickable, so a tap anywhere on it advances the tip step.
        tipBubbleContainer.setOnClickListener(this);
        showFeatureGuideText.setOnClickListener(this);
        showTipsText.setOnClickListener(this);
        // settingsContainer is the containerCloseSettings view, so tapping the overlay background
        // closes it.
        settingsContainer.setOnClickListener(this);
        removeFilterButton.setOnClickListener(this);

    }


    /**
     * Casts the host activity to DashboardActivity, so this fragment works only inside that
     * activity. It then looks up the views in rootView, which onCreateView has already inflated,
     * sets both refresh listeners, opens the realm field and wires the search box and its close
     * button.
     */
    protected void bindViews() {

        /******************************************
         * Bind Views
         *******************************************/
        dashboardActivity = (DashboardActivity) getActivity();
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        visitsTab = (TextView) rootView.findViewById(R.id.txtVisits);
        notesTab = (TextView) rootView.findViewById(R.id.txtNotes);
        addRecordText = (TextView) rootView.findViewById(R.id.txtAddARecord);
        visitsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewVisits);
        notesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewNotes);
        visitsRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutVisits);
        notesRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutNotes);
        doctorsContainer = (LinearLayout) rootView.findViewById(R.id.containerDoctors);
        filterContainer = (LinearLayout) rootView.findViewById(R.id.containerFilter);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        addImageButton = (ImageView) rootView.findViewById(R.id.imgAddImage);
        dateFilterContainer = (ConstraintLayout) rootView.findViewById(R.id.containerDateFilter);
        removeFilterButton = (ImageView) rootView.findViewById(R.id.imageRemoveFilter);
        dateFilterText = (TextView) rootView.findViewById(R.id.txtDateFilter);
        showTipsText = (TextView) rootView.findViewById(R.id.txtShowTips);
        showFeatureGuideText = (TextView) rootView.findViewById(R.id.txtShowFeatureGuide);
        dateFilterText = (TextView) rootView.findViewById(R.id.txtDateFilter);
        settingsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerCloseSettings);
        userGuideCard = (CardView) rootView.findViewById(R.id.containerUserGuide);
        settingsButton = (ImageView) rootView.findViewById(R.id.imgSettings);
        tipBubbleContainer = (ConstraintLayout) rootView.findViewById(R.id.containerBubble);
        tipBubble1 = (ConstraintLayout) rootView.findViewById(R.id.bubble1);
        tipBubble2 = (ConstraintLayout) rootView.findViewById(R.id.bubble2);
        tipBubble3 = (ConstraintLayout) rootView.findViewById(R.id.bubble3);
        tipBubble4 = (ConstraintLayout) rootView.findViewById(R.id.bubble4);

        // Both refresh listeners run the same sequence; loadDoctors comes last because it stops
        // the spinners.
        notesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ensureMeDoctor();
                loadVisits();
                loadNotes();
                loadDoctors();
            }
        });

        visitsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ensureMeDoctor();
                loadVisits();
                loadNotes();
                loadDoctors();
            }
        });

        // The realm field is opened here so that it exists before onCreateView calls loadVisits
        // and loadNotes.
        realm = Realm.getDefaultInstance();
        // Submitting a query filters the in-memory list of the active tab, comparing lowercased
        // text. Visits match on doctor name, notes on body or title; for example, the query "UP"
        // becomes "up" and matches a note titled "Follow-up". The result goes to the adapter only,
        // and visitItems and noteItems stay complete.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (tabMode == 0) {
                    ArrayList<VisitItem> searchVisits = new ArrayList<>();
                    for (VisitItem visit : visitItems) {
                        if (visit.getDoctorName().toLowerCase().contains(query.toLowerCase())) {
                            searchVisits.add(visit);
                        }
                    }
                    // An empty submitted query hands the adapter the full list itself instead of a
                    // filtered copy.
                    ArrayList<VisitItem> items = query.isEmpty() ? visitItems : searchVisits;
                    visitsAdapter.updateVisits(items);
                } else {
                    ArrayList<NoteItem> searchNotes = new ArrayList<>();
                    for (NoteItem note : noteItems) {
                        if (note.getBody().toLowerCase().contains(query.toLowerCase()) || note.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            searchNotes.add(note);
                        }
                    }
                    ArrayList<NoteItem> items = query.isEmpty() ? noteItems : searchNotes;
                    notesAdapter.updateItems(items);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (tabMode == 0) {
                    if (newText.isEmpty()) {
                        visitsAdapter.updateVisits(visitItems);
                    }
                } else {
                    if (newText.isEmpty()) {
                        notesAdapter.updateItems(noteItems);
                    }
                }
                return true;
            }
        });

        // Looks up the platform's search close button by its resource name so that its click
        // behavior can be replaced.
        int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) searchView.findViewById(searchCloseButtonId);
        // The replacement handler clears focus, empties the query without submitting, collapses
        // the view and restores the full lists of both adapters, whichever tab is active. Both
        // adapters exist by then because onCreateView has already called loadVisits and loadNotes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);
                visitsAdapter.updateVisits(visitItems);
                notesAdapter.updateItems(noteItems);
            }
        });
    }

    /**
     * Both branches inflate the same bottom-anchored dialog with four sort options and two date
     * filters. The visits branch acts on visitsAdapter and ContactRecord.birthDate, the notes
     * branch on notesAdapter and Invoice.issuedAt. The sort options pass a key string to the
     * adapter's sort method, while the month and year filters open a second dialog whose Done
     * button queries Realm again and keeps the records whose formatted date text contains the
     * chosen values.
     */
    public void showSortDialog() {
        if (tabMode == 0) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
            LayoutInflater inflater = dashboardActivity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout._1dialog_sort_visits, null);
            builder.setView(dialogView);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
            final TextView oldestVisitText = (TextView) dialogView.findViewById(R.id.txtOldestVisit);
            final TextView newestVisitText = (TextView) dialogView.findViewById(R.id.txtNewestVisit);
            final TextView perDoctorText = (TextView) dialogView.findViewById(R.id.txtPerDoctor);
            final TextView perHospitalText = (TextView) dialogView.findViewById(R.id.txtPerHospital);
            final TextView perMonthText = (TextView) dialogView.findViewById(R.id.txtPerMonth);
            final TextView perYearText = (TextView) dialogView.findViewById(R.id.txtPerYear);
            final AlertDialog d = builder.create();
            Window window = d.getWindow();
            // Changing the window's layout params with gravity BOTTOM anchors the dialog to the
            // bottom edge of the screen.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.show();
            // Closes the sort dialog first and then builds a month-and-year picker in its place.
            perMonthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    final AlertDialog.Builder monthBuilder = new AlertDialog.Builder(dashboardActivity);
                    LayoutInflater inflater = dashboardActivity.getLayoutInflater();
                    View monthDialogView = inflater.inflate(R.layout.custom_dialog_sort_month, null);
                    monthBuilder.setView(monthDialogView);
                    final TextView dateText = monthDialogView.findViewById(R.id.txtDate);
                    final TextView doneButton = monthDialogView.findViewById(R.id.txtDone);
                    final Spinner monthSpinner = monthDialogView.findViewById(R.id.spinnerMonth);
                    final Spinner yearSpinner = monthDialogView.findViewById(R.id.spinnerYear);
                    // The names follow Calendar.MONTH order, so the zero-based current month
                    // selects the right entry; Calendar.MONTH 0 selects "January".
                    String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, months);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    monthSpinner.setAdapter(spinnerArrayAdapter);

                    String[] years = new String[]{"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027","2028", "2029", "2030", "2031", "2032"};
                    final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, years);
                    yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    yearSpinner.setAdapter(yearAdapter);

                    Calendar c = Calendar.getInstance();
                    // The pattern "MMMM" gives the full month name in the default locale; this
                    // sets the starting label before any spinner selection changes it.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
                    String strMonth = sdf.format(c.getTime());
                    dateText.setText(strMonth + ' ' + Calendar.getInstance().get(Calendar.YEAR));

                    final AlertDialog monthDialog = monthBuilder.create();
                    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Both spinner listeners rebuild the label from the current month and
                            // year selections, so the label always shows the pair that Done will
                            // filter on.
                            dateText.setText(monthSpinner.getSelectedItem().toString() + ' ' + yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dateText.setText(monthSpinner.getSelectedItem().toString() + ' ' + yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    Calendar calendar = Calendar.getInstance();
                    int currentMonth = calendar.get(Calendar.MONTH);
                    int currentYear = calendar.get(Calendar.YEAR);
                    String currentYearLabel = String.valueOf(currentYear);

                    // The current month and year are selected after the listeners are attached, so
                    // the listeners can write the label from those selections.
                    monthSpinner.setSelection(currentMonth);
                    yearSpinner.setSelection(yearAdapter.getPosition(currentYearLabel));

                    monthDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    monthDialog.show();
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Queries the member's visits again, without sorting, and keeps a
                            // record only if the text from DateUtils.formatFullDate contains both
                            // the selected month name and the selected year string. The match is
                            // on text, so it depends on that formatted text spelling out the month
                            // as the spinner does.
                            RealmResults<ContactRecord> records = realm.where(ContactRecord.class)
                                    .equalTo("preferred", false)
                                    .equalTo("postalCode", AppState.profile.memberCode)
                                    .findAll();
                            ArrayList<VisitItem> visits = new ArrayList<>();
                            for (ContactRecord record : records) {
                                if (DateUtils.formatFullDate(record.getBirthDate()).contains(monthSpinner.getSelectedItem().toString()) && DateUtils.formatFullDate(record.getBirthDate()).contains(yearSpinner.getSelectedItem().toString())) {
                                    VisitItem visitRecord = new VisitItem(record);
                                    visits.add(visitRecord);
                                }
                            }
                            // Only the adapter's list is replaced; visitItems keeps the full list,
                            // which remove-filter and search restore from.
                            visitsAdapter.visits = visits;
                            visitsAdapter.refresh();

                            if (tabMode == 0) {
                                if (visitsAdapter.getItemCount() == 0) {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            }
                            sortField = "oldestDate";
                            // Shows the banner as "For the month of " plus the label; the
                            // remove-filter icon hides it again and reloads the full list.
                            dateFilterContainer.setVisibility(View.VISIBLE);
                            dateFilterText.setText("For the month of " + dateText.getText().toString());
                            monthDialog.dismiss();
                        }
                    });
                }
            });
            // Year filter: the same flow as the month filter, but with a single year spinner.
            perYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    final AlertDialog.Builder yearBuilder = new AlertDialog.Builder(dashboardActivity);
                    LayoutInflater inflater = dashboardActivity.getLayoutInflater();
                    View yearDialogView = inflater.inflate(R.layout.custom_dialog_sort_year, null);
                    yearBuilder.setView(yearDialogView);
                    final TextView dateText = yearDialogView.findViewById(R.id.txtDate);
                    final TextView doneButton = yearDialogView.findViewById(R.id.txtDone);
                    final Spinner yearSpinner = yearDialogView.findViewById(R.id.spinnerYear);
                    final AlertDialog yearDialog = yearBuilder.create();
                    // The picker is shown before its spinner gets an adapter; the label first
                    // shows the current year.
                    yearDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    yearDialog.show();
                    String[] years = new String[]{"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027","2028", "2029", "2030", "2031", "2032"};
                    final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, years);
                    yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    yearSpinner.setAdapter(yearAdapter);
                    dateText.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dateText.setText(yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // Preselects the current year by finding its label in the year adapter.
                    yearSpinner.setSelection(yearAdapter.getPosition(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps the visits whose formatted birthDate text contains the chosen
                            // year string.
                            RealmResults<ContactRecord> records = realm.where(ContactRecord.class)
                                    .equalTo("preferred", false)
                                    .equalTo("postalCode", AppState.profile.memberCode)
                                    .findAll();
                            ArrayList<VisitItem> visits = new ArrayList<>();
                            for (ContactRecord record : records) {
                                if (DateUtils.formatFullDate(record.getBirthDate()).contains(yearSpinner.getSelectedItem().toString())) {
                                    VisitItem visitRecord = new VisitItem(record);
                                    visits.add(visitRecord);
                                }
                            }
                            visitsAdapter.visits = visits;
                            visitsAdapter.refresh();

                            if (tabMode == 0) {
                                if (visitsAdapter.getItemCount() == 0) {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            }
                            // Unlike the month filter, this handler does not change sortField.
                            dateFilterContainer.setVisibility(View.VISIBLE);
                            dateFilterText.setText("For the year of " + dateText.getText().toString());
                            yearDialog.dismiss();
                        }
                    });
                }
            });
            // Each sort option passes a fixed key to the adapter, records a matching sortField
            // label and closes the dialog: oldest_date/oldestDate, newest_date/newestDate,
            // doctor_name/doctorName and hospital/hospital.
            oldestVisitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitsAdapter.sortVisits("oldest_date");
                    sortField="oldestDate";
                    d.dismiss();
                }
            });
            newestVisitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitsAdapter.sortVisits("newest_date");
                    sortField="newestDate";
                    d.dismiss();
                }
            });
            perDoctorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitsAdapter.sortVisits("doctor_name");
                    sortField="doctorName";
                    d.dismiss();
                }
            });
            perHospitalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visitsAdapter.sortVisits("hospital");
                    sortField="hospital";
                    d.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        } else {
            // Notes branch: the same dialog layout and option labels, acting on notesAdapter and
            // Invoice records.
            final AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
            LayoutInflater inflater = dashboardActivity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout._1dialog_sort_visits, null);
            builder.setView(dialogView);
            Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
            final TextView oldestVisitText = (TextView) dialogView.findViewById(R.id.txtOldestVisit);
            final TextView newestVisitText = (TextView) dialogView.findViewById(R.id.txtNewestVisit);
            final TextView perDoctorText = (TextView) dialogView.findViewById(R.id.txtPerDoctor);
            final TextView perHospitalText = (TextView) dialogView.findViewById(R.id.txtPerHospital);
            final TextView perMonthText = (TextView) dialogView.findViewById(R.id.txtPerMonth);
            final TextView perYearText = (TextView) dialogView.findViewById(R.id.txtPerYear);
            final AlertDialog d = builder.create();
            Window window = d.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.show();
            perMonthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    final AlertDialog.Builder monthBuilder = new AlertDialog.Builder(dashboardActivity);
                    LayoutInflater inflater = dashboardActivity.getLayoutInflater();
                    View monthDialogView = inflater.inflate(R.layout.custom_dialog_sort_month, null);
                    monthBuilder.setView(monthDialogView);
                    final TextView dateText = monthDialogView.findViewById(R.id.txtDate);
                    final TextView doneButton = monthDialogView.findViewById(R.id.txtDone);
                    final Spinner monthSpinner = monthDialogView.findViewById(R.id.spinnerMonth);
                    final Spinner yearSpinner = monthDialogView.findViewById(R.id.spinnerYear);
                    String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, months);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    monthSpinner.setAdapter(spinnerArrayAdapter);

                    String[] years = new String[]{"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027","2028", "2029", "2030", "2031", "2032"};
                    final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, years);
                    yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    yearSpinner.setAdapter(yearAdapter);

                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
                    String strMonth = sdf.format(c.getTime());
                    dateText.setText(strMonth + ' ' + Calendar.getInstance().get(Calendar.YEAR));

                    final AlertDialog monthDialog = monthBuilder.create();
                    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dateText.setText(monthSpinner.getSelectedItem().toString() + ' ' + yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dateText.setText(monthSpinner.getSelectedItem().toString() + ' ' + yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    monthDialog.show();
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Queries the member's Invoice rows with sent=false and keeps those
                            // whose formatted issuedAt text contains both the selected month name
                            // and the selected year.
                            RealmResults<Invoice> records = realm.where(Invoice.class)
                                    .equalTo("sent", false)
                                    .equalTo("tax", AppState.profile.memberCode)
                                    .findAll();
                            ArrayList<NoteItem> notes = new ArrayList<>();
                            for (Invoice notesRecord : records) {
                                if (DateUtils.formatFullDate(notesRecord.getIssuedAt()).contains(monthSpinner.getSelectedItem().toString()) && DateUtils.formatFullDate(notesRecord.getIssuedAt()).contains(yearSpinner.getSelectedItem().toString())) {
                                    NoteItem noteRecord = new NoteItem(notesRecord);
                                    notes.add(noteRecord);
                                }
                            }
                            // notesAdapter.items is replaced while noteItems keeps the full list,
                            // so search and remove-filter can restore it.
                            notesAdapter.items = notes;
                            notesAdapter.refresh();

                            if (tabMode == 1) {
                                if (notesAdapter.getItemCount() == 0) {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            }
                            sortField = "oldestDate";
                            dateFilterContainer.setVisibility(View.VISIBLE);
                            dateFilterText.setText("For the month of " + dateText.getText().toString());
                            monthDialog.dismiss();
                        }
                    });
                }
            });
            // Year filter for notes; this picker's window keeps the default background.
            perYearText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    final AlertDialog.Builder yearBuilder = new AlertDialog.Builder(dashboardActivity);
                    LayoutInflater inflater = dashboardActivity.getLayoutInflater();
                    View yearDialogView = inflater.inflate(R.layout.custom_dialog_sort_year, null);
                    yearBuilder.setView(yearDialogView);
                    final TextView dateText = yearDialogView.findViewById(R.id.txtDate);
                    final TextView doneButton = yearDialogView.findViewById(R.id.txtDone);
                    final Spinner yearSpinner = yearDialogView.findViewById(R.id.spinnerYear);
                    final AlertDialog yearDialog = yearBuilder.create();
                    yearDialog.show();
                    String[] years = new String[]{"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027","2028", "2029", "2030", "2031", "2032"};
                    final ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_center_item, years);
                    yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                    yearSpinner.setAdapter(yearAdapter);
                    dateText.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            dateText.setText(yearSpinner.getSelectedItem().toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            RealmResults<Invoice> records = realm.where(Invoice.class)
                                    .equalTo("sent", false)
                                    .equalTo("tax", AppState.profile.memberCode)
                                    .findAll();
                            ArrayList<NoteItem> notes = new ArrayList<>();
                            for (Invoice notesRecord : records) {
                                if (DateUtils.formatFullDate(notesRecord.getIssuedAt()).contains(yearSpinner.getSelectedItem().toString()) && DateUtils.formatFullDate(notesRecord.getIssuedAt()).contains(yearSpinner.getSelectedItem().toString())) {
                                    NoteItem noteRecord = new NoteItem(notesRecord);
                                    notes.add(noteRecord);
                                }
                            }
                            notesAdapter.items = notes;
                            notesAdapter.refresh();

                            if (tabMode == 1) {
                                if (notesAdapter.getItemCount() == 0) {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            }
                            sortField = "oldestDate";
                            dateFilterContainer.setVisibility(View.VISIBLE);
                            dateFilterText.setText("For the month of " + dateText.getText().toString());
                            yearDialog.dismiss();
                        }
                    });
                    // Keeps notes whose formatted issuedAt text contains the chosen year, then
                    // shows the "For the year of" banner.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RealmResults<Invoice> records = realm.where(Invoice.class)
                                    .equalTo("sent", false)
                                    .equalTo("tax", AppState.profile.memberCode)
                                    .findAll();
                            ArrayList<NoteItem> notes = new ArrayList<>();
                            for (Invoice notesRecord : records) {
                                if (DateUtils.formatFullDate(notesRecord.getIssuedAt()).contains(yearSpinner.getSelectedItem().toString())) {
                                    NoteItem noteRecord = new NoteItem(notesRecord);
                                    notes.add(noteRecord);
                                }
                            }
                            notesAdapter.items = notes;
                            notesAdapter.refresh();

                            if (tabMode == 1) {
                                if (notesAdapter.getItemCount() == 0) {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                } else {
                                    noRecordsContainer.setVisibility(View.GONE);
                                }
                            }
                            dateFilterContainer.setVisibility(View.VISIBLE);
                            dateFilterText.setText("For the year of " + dateText.getText().toString());
                            yearDialog.dismiss();
                        }
                    });
                }
            });

            // The notes sort options pass the same four keys as the visits branch, here to
            // notesAdapter.sortNotes.
            oldestVisitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notesAdapter.sortNotes("oldest_date");
                    sortField="oldestDate";
                    d.dismiss();
                }
            });
            newestVisitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notesAdapter.sortNotes("newest_date");
                    sortField="newestDate";
                    d.dismiss();
                }
            });
            perDoctorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notesAdapter.sortNotes("doctor_name");
                    sortField="doctorName";
                    d.dismiss();
                }
            });
            perHospitalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notesAdapter.sortNotes("hospital");
                    sortField="hospital";
                    d.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
        }
    }


    /**
     * Inflates the layout before bindViews, which looks up views in rootView. Then it wires the
     * listeners, makes sure the "Me" row exists and loads visits, notes and doctors in that order:
     * the loads need the realm field and the views from bindViews, and loadDoctors stops the
     * refresh spinners that bindViews assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_doctors_journal_dashboard, container, false);
        bindViews();
        setClickListeners();
        ensureMeDoctor();
        loadVisits();
        loadNotes();
        loadDoctors();
        return rootView;



    }
}
