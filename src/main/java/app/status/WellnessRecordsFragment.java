/*
 * Shows one kind of health measurement at a time as a list, chosen by the shared static
 * AppConstants.healthRecordType, with pull-to-refresh, category and sort dialogs, an add action, a
 * settings card and a tap-through tips overlay. onCreateView binds the views, wires the listeners
 * and opens a Realm, then calls one of four load methods. Each load method queries Realm for rows
 * whose profile field equals AppState.profile.memberCode and whose flag is false, wraps every row
 * in a model object, and swaps the RecyclerView adapter. The load then refreshes that adapter on
 * the UI thread and stops the refresh spinner. The category dialog is the only place that writes
 * healthRecordType; refresh, sort, add and the title all read it back. The tips overlay advances
 * through bubbles using the bubbleStep counter.
 */
package app.status;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConstants;
import app.config.AppState;
import app.data.Booking;
import app.data.Contact;
import app.data.Event;
import app.data.ScheduleRecord;
import app.measurement.adapter.BloodPressureAdapter;
import app.measurement.adapter.CholesterolAdapter;
import app.measurement.adapter.GlucoseAdapter;
import app.measurement.adapter.WeightHistoryAdapter;
import app.util.Checkable;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import model.BloodPressureData;
import model.CholesterolData;
import model.GlucoseData;
import model.WeightItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.WellnessUserGuide;

/**
 * Fragment that lists one kind of measurement at a time, picked by AppConstants.healthRecordType: 0
 * glucose, 1 blood pressure, 2 cholesterol, 3 weight. It also offers category and sort dialogs, a
 * settings card and a tap-through tips overlay. Any other value loads no list and sets no title.
 */
public class WellnessRecordsFragment extends Fragment implements View.OnClickListener, Checkable {

    // Declare Variables here for the whole class
    private View rootView;
    private DashboardActivity activity;
    /**
     * Only initRealm assigns this instance; the load methods query through their own
     * Realm.getDefaultInstance() calls instead of through this field.
     */
    private Realm realm;
    /**
     * Latest query results for each measurement type, reassigned on every load: Booking rows back
     * glucose, Event rows blood pressure, Contact rows cholesterol and ScheduleRecord rows weight.
     */
    private RealmResults<Booking> glucoseRecords;
    private RealmResults<Event> bloodPressureRecords;
    private RealmResults<Contact> cholesterolRecords;
    private RealmResults<ScheduleRecord> weightRecords;
    /**
     * Passed only to the GlucoseAdapter constructor; nothing in this class changes it, so it stays
     * false.
     */
    private boolean showDetails = false;
    /**
     * Index of the tips bubble currently shown. It runs 0 to 5 when the list has records and 0 to
     * 4 otherwise, and goes back to 0 when the overlay closes.
     */
    private int bubbleStep = 0;
    /**
     * Adapters are kept across loads so that an empty result can update the existing adapter
     * instead of building a new one.
     */
    private GlucoseAdapter glucoseAdapter;
    private CholesterolAdapter cholesterolAdapter;
    private WeightHistoryAdapter weightAdapter;
    private BloodPressureAdapter bloodPressureAdapter;

    // ----------------------------------- End of Declaration -----------------------------------

    // Declare fragment element from XML files
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView addButton;
    private LinearLayout categoriesContainer;
    private LinearLayout filterContainer;
    private TextView addRecordText;
    private TextView listViewText;
    private TextView chartViewText;
    private ConstraintLayout closeSettingsContainer;
    private CardView userGuideCard;
    private TextView featureGuideText;
    private TextView tipsText;
    private ImageView settingsButton;
    /**
     * Full-screen overlay whose own click listener advances the tips. The six bubble layouts
     * inside it are shown one at a time.
     */
    private ConstraintLayout bubbleContainer;
    private ConstraintLayout firstBubble;
    private ConstraintLayout secondBubble;
    private ConstraintLayout thirdBubble;
    private ConstraintLayout fourthBubble;
    private ConstraintLayout fifthBubble;
    private ConstraintLayout sixthBubble;

    // ----------------------------------- End of Fragment Elements -----------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._1fragment_track_my_status_dashboard, container, false);

        // Order matters here. bindViews assigns every view field and activity, which
        // setClickListeners and the load methods below dereference; calling them first would throw
        // NullPointerException.
        bindViews();
        setClickListeners();
        initRealm();

        // Picks the initial list from the shared type, always newest-first (DESCENDING). A value
        // outside 0 to 3 leaves the RecyclerView without an adapter.
        switch(AppConstants.healthRecordType) {
            case 0:
                loadGlucose(Sort.DESCENDING);
                break;
            case 1:
                loadBloodPressure(Sort.DESCENDING);
                break;
            case 2:
                loadCholesterol(Sort.DESCENDING);
                break;
            case 3:
                loadWeight(Sort.DESCENDING);
                break;
        }

        return rootView;
    }

    /**
     * Queries Contact rows whose "rank" equals the member code and whose "archived" is false,
     * sorted on "createdAt" in the given direction, and builds one CholesterolData per row.
     */
    private void loadCholesterol(Sort sort) {
        cholesterolRecords = Realm.getDefaultInstance().where(Contact.class).equalTo("rank", AppState.profile.memberCode).equalTo("archived", false).sort("createdAt", sort).findAll();
        ArrayList<CholesterolData> cholesterolDataArrayList = new ArrayList<>();

        // The empty-state container is shown only when the query returns no rows, so it is toggled
        // on every reload.
        if(cholesterolRecords.size() > 0) {
            noRecordsContainer.setVisibility(View.GONE);

        } else {
            noRecordsContainer.setVisibility(View.VISIBLE);
        }

        for(Contact record : cholesterolRecords) {
            CholesterolData data = new CholesterolData(record);
            cholesterolDataArrayList.add(data);
        }

        // Detaching first means the RecyclerView never keeps the previous adapter, which may
        // belong to another measurement type.
        recyclerView.setAdapter(null);

        // Reuse branch: with zero rows and an existing adapter, only its flag and list are
        // replaced, and the RecyclerView stays without an adapter after the detach above. For
        // example, a first empty load (adapter null) still builds and attaches a new empty
        // adapter, while a later empty load takes this branch.
        if(cholesterolRecords.size() == 0 && cholesterolAdapter != null) {
            cholesterolAdapter.editable = false;
            cholesterolAdapter.records = cholesterolDataArrayList;
        } else {
            cholesterolAdapter = new CholesterolAdapter(cholesterolDataArrayList, activity);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(cholesterolAdapter);
        }

        // runOnUiThread runs the action immediately when called on the UI thread, which is where
        // every caller in this class runs. The refresh then redraws the adapter, and the spinner
        // started by a pull gesture is stopped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cholesterolAdapter.refresh();
                swipeRefresh.setRefreshing(false);
            }
        });


    }

    /**
     * Checkable hook that performs the same navigation as the back button. A memberInfo value of 0
     * switches to tab 6 with no arguments; anything else switches to tab 1 with isShowMoreInfo
     * false. It always returns true.
     */
    @Override
    public boolean isChecked() {

        if(AppState.memberInfo.value == 0) {
            activity.switchTab(6, true, null);
        } else {
            Bundle args = new Bundle();
            args.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1, true, args);
        }

        return true;
    }

    /**
     * Queries Event rows whose "sequence" equals the member code and whose "active" is false,
     * sorted on "startDate". It then follows the same empty-state, adapter-reuse and refresh steps
     * as the other loaders.
     */
    public void loadBloodPressure(Sort sort) {
        // This local variable shadows the realm field. The close at the end of the method balances
        // this getDefaultInstance call only.
        Realm realm = Realm.getDefaultInstance();
        bloodPressureRecords = realm.where(Event.class).equalTo("sequence", AppState.profile.memberCode).equalTo("active", false).sort("startDate", sort).findAll();
        if(bloodPressureRecords.size() > 0) {
            noRecordsContainer.setVisibility(View.GONE);
        } else {
            noRecordsContainer.setVisibility(View.VISIBLE);
        }

        ArrayList<BloodPressureData> bloodPressureDataArrayList = new ArrayList<>();
        for(Event event : bloodPressureRecords) {
            BloodPressureData data = new BloodPressureData(event);
            bloodPressureDataArrayList.add(data);
        }

        recyclerView.setAdapter(null);

        // Same reuse rule as the cholesterol loader: with zero rows and an existing adapter, the
        // RecyclerView is left with no adapter attached.
        if(bloodPressureRecords.size() == 0 && bloodPressureAdapter != null) {
            bloodPressureAdapter.editable = false;
            bloodPressureAdapter.records = bloodPressureDataArrayList;
        } else {
            bloodPressureAdapter = new BloodPressureAdapter(bloodPressureDataArrayList, activity);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(bloodPressureAdapter);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bloodPressureAdapter.refresh();
                swipeRefresh.setRefreshing(false);
            }
        });

        // Runs after the BloodPressureData list is built and the refresh has been posted; this is
        // the only loader that closes the instance it opened.
        realm.close();

    }

    /**
     * Queries Booking rows whose "nights" equals the member code and whose "cancelled" is false,
     * sorted on "checkOutAt", and wraps each row as GlucoseData.
     */
    public void loadGlucose(Sort sort) {
        glucoseRecords = Realm.getDefaultInstance().where(Booking.class).equalTo("nights", AppState.profile.memberCode).equalTo("cancelled", false).sort("checkOutAt", sort).findAll();
        ArrayList<GlucoseData> glucoseDataArrayList = new ArrayList<>();

        if(glucoseRecords.size() > 0) {
            noRecordsContainer.setVisibility(View.GONE);

        } else {
            noRecordsContainer.setVisibility(View.VISIBLE);
        }

        for(Booking record : glucoseRecords) {
            GlucoseData data = new GlucoseData(record);
            glucoseDataArrayList.add(data);
        }

        recyclerView.setAdapter(null);

        // With zero rows and an existing adapter, the old adapter keeps its showDetails setting
        // and the RecyclerView stays detached. Otherwise a new adapter is created from the current
        // showDetails value.
        if(glucoseRecords.size() == 0 && glucoseAdapter != null) {
            glucoseAdapter.editable = false;
            glucoseAdapter.records = glucoseDataArrayList;
        } else {
            glucoseAdapter = new GlucoseAdapter(glucoseDataArrayList, activity, showDetails);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(glucoseAdapter);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glucoseAdapter.refresh();
                swipeRefresh.setRefreshing(false);
            }
        });


    }

    /**
     * Queries ScheduleRecord rows whose "endHour" equals the member code and whose "cancelled" is
     * false, sorted on "startDate", and wraps each row as a WeightItem.
     */
    public void loadWeight(Sort sort) {

        weightRecords = Realm
                .getDefaultInstance()
                .where(ScheduleRecord.class)
                .equalTo("endHour", AppState.profile.memberCode)
                .equalTo("cancelled", false)
                .sort("startDate", sort).findAll();

        ArrayList<WeightItem> arrayList = new ArrayList<>();

        if(weightRecords.size() > 0) {
            noRecordsContainer.setVisibility(View.GONE);
        } else {
            noRecordsContainer.setVisibility(View.VISIBLE);
        }

        for (ScheduleRecord record : weightRecords){
            WeightItem item = new WeightItem(record);
            arrayList.add(item);
        }

        recyclerView.setAdapter(null);

        // Same reuse rule as the other loaders, except that the weight adapter names its fields
        // editVisible and weights.
        if (weightRecords.size() == 0 && weightAdapter != null) {
            weightAdapter.editVisible = false;
            weightAdapter.weights = arrayList;
        } else {
            weightAdapter = new WeightHistoryAdapter(arrayList, activity);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(weightAdapter);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weightAdapter.refresh();
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    // Set onClickListeners here
    protected void setClickListeners() {
        // Every listener is this fragment, so each tap is dispatched by view id in onClick.
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        categoriesContainer.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
        addRecordText.setOnClickListener(this);
        listViewText.setOnClickListener(this);
        chartViewText.setOnClickListener(this);
        featureGuideText.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        closeSettingsContainer.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
    }

    // Method used to init realm database
    protected void initRealm() {
        realm = Realm.getDefaultInstance();
    }

    // Method used to initialize XML views
    protected void bindViews() {
        // The cast requires the host to be a DashboardActivity; any other host throws
        // ClassCastException here, before any view is bound.
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
        addButton = rootView.findViewById(R.id.imgAdd);
        categoriesContainer = rootView.findViewById(R.id.containerCategories);
        filterContainer = rootView.findViewById(R.id.containerFilter);
        addRecordText = rootView.findViewById(R.id.txtAddARecord);
        listViewText = rootView.findViewById(R.id.txtListView);
        chartViewText = rootView.findViewById(R.id.txtChartView);
        closeSettingsContainer = rootView.findViewById(R.id.containerCloseSettings);
        userGuideCard = rootView.findViewById(R.id.containerUserGuide);
        featureGuideText = rootView.findViewById(R.id.txtShowFeatureGuide);
        tipsText = rootView.findViewById(R.id.txtShowTips);
        settingsButton = rootView.findViewById(R.id.imgSettings);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        firstBubble = rootView.findViewById(R.id.bubble1);
        secondBubble = rootView.findViewById(R.id.bubble2);
        thirdBubble = rootView.findViewById(R.id.bubble3);
        fourthBubble = rootView.findViewById(R.id.bubble4);
        fifthBubble = rootView.findViewById(R.id.bubble5);
        sixthBubble = rootView.findViewById(R.id.bubble6);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        // Both arguments are the same color, so the refresh spinner shows a single color.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        // A pull always reloads newest-first. An oldest-first order picked in the sort dialog is
        // therefore replaced by descending order on the next refresh.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppConstants.healthRecordType == 0) {
                    loadGlucose(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 1) {
                   loadBloodPressure(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 2) {
                   loadCholesterol(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 3) {
                   loadWeight(Sort.DESCENDING);
                }
            }
        });

        // The title is set once here from the shared type; after that, only the category dialog
        // changes it.
        if (AppConstants.healthRecordType == 0) {
            titleText.setText("GLUCOSE");
        } else if (AppConstants.healthRecordType == 1) {
            titleText.setText("BLOOD PRESSURE");
        } else if (AppConstants.healthRecordType == 2) {
            titleText.setText("CHOLESTEROL");
        } else if (AppConstants.healthRecordType == 3) {
            titleText.setText("WEIGHT");
        }

    }

    // Method used to show bottom sheet dialog for the measurement options when user clicks the category button
    protected void showCategoryDialog() {
        // Category picker as a dialog at the bottom of the screen. Each choice stores its index in
        // AppConstants.healthRecordType before loading, because refresh, sort and add all read that
        // value later.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.activity);

        // The layout is inflated with a null parent because the AlertDialog supplies its own
        // container once setView is applied.
        final android.app.Activity parent = activity;
        LayoutInflater inflater = parent.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog_choose_health_data, null);
        builder.setView(dialogView);

        TextView glucoseLayout = (TextView) dialogView.findViewById(R.id.txtGlucose);
        TextView bpLayout = (TextView) dialogView.findViewById(R.id.txtBloodPressure);
        TextView weightLayout = (TextView) dialogView.findViewById(R.id.txtWeight);
        TextView cholesterolLayout = (TextView) dialogView.findViewById(R.id.txtCholesterol);
        Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);

        // Gravity and the transparent background are applied to the dialog window, so the sheet
        // sits at the bottom and only the inflated layout's own background is visible.
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.show();

        glucoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The title is set after the load, so the heading changes even when the new type
                // has no rows.
                AppConstants.healthRecordType = 0;
                loadGlucose(Sort.DESCENDING);
                titleText.setText("GLUCOSE");
            }
        });

        bpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AppConstants.healthRecordType = 1;
                loadBloodPressure(Sort.DESCENDING);
                titleText.setText("BLOOD PRESSURE");
            }
        });

        cholesterolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AppConstants.healthRecordType = 2;
                loadCholesterol(Sort.DESCENDING);
                titleText.setText("CHOLESTEROL");
            }
        });

        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AppConstants.healthRecordType = 3;
                loadWeight(Sort.DESCENDING);
                titleText.setText("WEIGHT");

            }
        });

        // Cancel only dismisses the dialog, so the type, list and title stay as they were.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // Method used to show bottom sheet dialog for the sorting options when user clicks the filter button
    public void showSortDialog() {
        // Sort picker built the same way as the category dialog: bottom gravity and a transparent
        // window background. It reloads only the current type.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        final android.app.Activity parent = activity;
        LayoutInflater inflater = parent.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout._1dialog_sort_wellness, null);
        builder.setView(dialogView);

        TextView txtNewestRecord = dialogView.findViewById(R.id.txtNewestRecord);
        TextView txtOldestRecord = dialogView.findViewById(R.id.txtOldestRecord);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.show();

        // The newest option reloads with DESCENDING and the oldest option with ASCENDING. The
        // chosen order lasts only until the next refresh, category change or sort choice.
        txtNewestRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (AppConstants.healthRecordType == 0) {
                    loadGlucose(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 1) {
                    loadBloodPressure(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 2) {
                    loadCholesterol(Sort.DESCENDING);
                } else if (AppConstants.healthRecordType == 3) {
                    loadWeight(Sort.DESCENDING);
                }
            }
        });

        txtOldestRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (AppConstants.healthRecordType == 0) {
                    loadGlucose(Sort.ASCENDING);
                } else if (AppConstants.healthRecordType == 1) {
                    loadBloodPressure(Sort.ASCENDING);
                } else if (AppConstants.healthRecordType == 2) {
                    loadCholesterol(Sort.ASCENDING);
                } else if (AppConstants.healthRecordType == 3) {
                    loadWeight(Sort.ASCENDING);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // One dispatcher for every view registered in setClickListeners. An id without a case
        // falls through the switch and does nothing.
        switch(v.getId()) {
            case R.id.containerCategories:
                showCategoryDialog();
                break;
            case R.id.imgBack:

                // Same navigation as isChecked: tab 6 when the memberInfo value is 0, otherwise
                // tab 1 with isShowMoreInfo false.
                if(AppState.memberInfo.value == 0) {
                    activity.switchTab(6, true, null);
                } else {
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, args);
                }

                break;
            case R.id.imgAdd:
            case R.id.txtAddARecord:

                // Each type opens its own screen with its own id key. The value passed is the
                // literal string "null", not a Java null.
                if (AppConstants.healthRecordType == 0) {
                    Bundle glucoseArgs = new Bundle();
                    glucoseArgs.putString("glucose_id", "null");
                    activity.openScreen(32, glucoseArgs);
                } else if (AppConstants.healthRecordType == 1) {
                    Bundle bpArgs = new Bundle();
                    bpArgs.putString("bp_id", "null");
                    activity.openScreen(33, bpArgs);
                } else if (AppConstants.healthRecordType == 2) {
                    Bundle cholesterolArgs = new Bundle();
                    cholesterolArgs.putString("cholesterol_id", "null");
                    activity.openScreen(31, cholesterolArgs);
                } else if (AppConstants.healthRecordType == 3) {
                    Bundle weightArgs = new Bundle();
                    weightArgs.putString("weight_id", "null");
                    activity.openScreen(34, weightArgs);
                }
                break;
            case R.id.containerFilter:
                showSortDialog();
                break;
            case R.id.txtChartView:
                // Landscape is requested on the activity before screen 35 opens; nothing in this
                // class requests portrait again.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.openScreen(35, null);
                break;
            case R.id.imgSettings:
                // The close container and the guide card are always shown and hidden together, and
                // each guide action below hides both first.
                closeSettingsContainer.setVisibility(View.VISIBLE);
                userGuideCard.setVisibility(View.VISIBLE);
                break;
            case R.id.containerCloseSettings:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                break;
            case R.id.txtShowFeatureGuide:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);

                // The feature guide is a separate activity launched from this fragment, so the
                // current list stays in place beneath it.
                Intent intent = new Intent(activity, WellnessUserGuide.class);
                startActivity(intent);
                break;
            case R.id.txtShowTips:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);

                // Only the first bubble is made visible here. The next tap on the container
                // advances from whatever bubbleStep currently holds.
                bubbleContainer.setVisibility(View.VISIBLE);
                firstBubble.setVisibility(View.VISIBLE);
                break;
            case R.id.containerBubble:

                // The adapter is null when a load method took its reuse branch (zero rows with an
                // existing adapter) or when no type was loaded. That case follows the empty-list
                // sequence.
                if (recyclerView.getAdapter() != null) {
                    // The branch is chosen again on every tap, so each step number is read against
                    // whichever sequence applies at that moment.
                    if (recyclerView.getAdapter().getItemCount() != 0) { // if there is a record on the screen
                        // With records, the tour shows all six bubbles. Step 0 moves from the
                        // first bubble to the second, and each later step moves one bubble along,
                        // until step 5 hides the sixth bubble and the overlay.
                        if (bubbleStep == 0) {
                            bubbleStep = bubbleStep + 1;

                            firstBubble.setVisibility(View.GONE);
                            secondBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 1) {
                            bubbleStep = bubbleStep + 1;

                            secondBubble.setVisibility(View.GONE);
                            thirdBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 2) {
                            bubbleStep = bubbleStep + 1;

                            thirdBubble.setVisibility(View.GONE);
                            fourthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 3) {
                            bubbleStep = bubbleStep + 1;

                            fourthBubble.setVisibility(View.GONE);
                            fifthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 4) {
                            bubbleStep = bubbleStep + 1;

                            fifthBubble.setVisibility(View.GONE);
                            sixthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 5) {
                            bubbleStep = 0; // back to start
                            sixthBubble.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }

                    } else {
                        // Without records, the third bubble is skipped. The steps go 0: first to
                        // second, 1: second to fourth, 2: fourth to fifth, 3: fifth to sixth, and
                        // 4: close.
                        if (bubbleStep == 0) {
                            bubbleStep = bubbleStep + 1;

                            firstBubble.setVisibility(View.GONE);
                            secondBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 1) {
                            bubbleStep = bubbleStep + 1;

                            secondBubble.setVisibility(View.GONE);
                            fourthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 2) {
                            bubbleStep = bubbleStep + 1;

                            fourthBubble.setVisibility(View.GONE);
                            fifthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 3) {
                            bubbleStep = bubbleStep + 1;

                            fifthBubble.setVisibility(View.GONE);
                            sixthBubble.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 4) {
                            bubbleStep = 0; // back to start

                            sixthBubble.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }
                    }
                } else { // no adapter attached: same steps as an empty list
                    // Same five-step sequence as the empty-list case, since no list is attached to
                    // show per-record tips against.
                    if (bubbleStep == 0) {
                        bubbleStep = bubbleStep + 1;

                        firstBubble.setVisibility(View.GONE);
                        secondBubble.setVisibility(View.VISIBLE);
                    } else if (bubbleStep == 1) {
                        bubbleStep = bubbleStep + 1;

                        secondBubble.setVisibility(View.GONE);
                        fourthBubble.setVisibility(View.VISIBLE);
                    } else if (bubbleStep == 2) {
                        bubbleStep = bubbleStep + 1;

                        fourthBubble.setVisibility(View.GONE);
                        fifthBubble.setVisibility(View.VISIBLE);
                    } else if (bubbleStep == 3) {
                        bubbleStep = bubbleStep + 1;

                        fifthBubble.setVisibility(View.GONE);
                        sixthBubble.setVisibility(View.VISIBLE);
                    } else if (bubbleStep == 4) {
                        // Resetting to 0 as the overlay closes lets the next tips request start
                        // again from the first bubble.
                        bubbleStep = 0; // back to start

                        sixthBubble.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                }

                break;

        }

    }


}
