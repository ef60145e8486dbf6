/*
 * Shows a member's medicine reminders in two tabs: all reminders, and the ones with a dose due
 * before midnight tonight. onCreateView binds the views and listeners, makes sure a default
 * customer row exists for the current member, loads the full list and may offer to add a first
 * medicine. Both loaders read ServiceRecord rows from Realm and decrypt each medicine name with
 * AppUtils. They then put the results into lazily created RecyclerView adapters, which the search
 * box and sort dialog later filter or reorder. The settings panel leads to a guide activity or a
 * tap-through tour of up to six tip bubbles, whose position is kept in bubbleStep.
 */
package app.reminder;

import medicine.reminder.adapter.MedicineListAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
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
import java.util.Locale;

import app.util.Checkable;
import app.util.AppUtils;

import app.config.AppState;
import app.config2.AppConfig;
import app.data.Customer;
import app.data.BillingRecord;
import app.data.ServiceRecord;
import logging.Logger;
import medicine.reminder.adapter.MedicineTodayAdapter;
import model.MedicineReminder;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.MedicineReminderGuide;

public class MedicineReminderDashboardFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView backButton;
    private LinearLayout noRecordsContainer;
    private TextView remindersTab;
    private TextView todayTab;
    private TextView addRecordButton;
    private RecyclerView remindersList;
    private RecyclerView todayList;
    private MedicineListAdapter remindersAdapter;
    private MedicineTodayAdapter todayAdapter;
    private Realm realm;
    /**
     * Latest Realm query result behind the all-reminders tab, replaced on each loadAllReminders
     * call.
     */
    private RealmResults<ServiceRecord> reminders;
    /**
     * Full decrypted list for the Reminders tab. Search filters a copy into the adapter and leaves
     * this list whole, so every new query runs against all reminders.
     */
    private ArrayList<MedicineReminder> reminderItems;
    /**
     * Full list for the Today tab as built by loadTodayReminders; it is the search source when
     * selectedTab is 1.
     */
    private ArrayList<MedicineReminder> todayItems;
    /**
     * 0 when the Reminders tab is active and 1 for the Today tab. Search and the tips button both
     * branch on it.
     */
    private int selectedTab = 0;
    private SwipeRefreshLayout todayRefresh;
    private SwipeRefreshLayout remindersRefresh;
    private LinearLayout medicineContainer;
    private LinearLayout filterContainer;
    private SearchView searchView;
    private ImageView addImageButton;

    private ConstraintLayout settingsPanel;
    private CardView userGuideCard;
    private TextView featureGuideButton;
    private TextView showTipsButton;
    private ImageView settingsButton;
    private ConstraintLayout tipsBubble;
    private ConstraintLayout firstBubble;
    private ConstraintLayout secondBubble;
    private ConstraintLayout thirdBubble;
    private ConstraintLayout fourthBubble;
    private ConstraintLayout fifthBubble;
    private ConstraintLayout sixthBubble;
    /**
     * Position in the tip-bubble tour. Each tap on the bubble overlay advances it, and it returns
     * to 0 when the last bubble closes.
     */
    private int bubbleStep = 0;

    private ConstraintLayout footerContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The layout must be inflated before bindViews, because every lookup there goes through
        // rootView.
        rootView = inflater.inflate(R.layout._1fragment_medicine_reminder_dashboard, container, false);

        // bindViews also opens the realm field that the BillingRecord query below relies on, so it
        // must run first.
        bindViews();
        setClickListeners();

        // A failure while creating the default member is only logged. The finally block still
        // fills the reminder list, so the screen is never left empty of data for that reason.
        try {
            createDefaultMember();

        } catch (Exception e) {
            Logger.logInfo("INFO", "Create me error: " + e);
        } finally {
            loadAllReminders();
        }
        // Looks for an unapproved BillingRecord whose code matches the current member. The prompt
        // below is built only when none exists and AppConfig.promptAddMedicine is on.
        BillingRecord checkRecord = realm.where(BillingRecord.class)
                .equalTo("approved", false)
                .equalTo("code", AppState.profile.memberCode)
                .findFirst();
        if(checkRecord == null && AppConfig.promptAddMedicine) {
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(dashboardActivity);
            deleteDialog.setMessage("There are no listed medicine yet. Do you want to add one?");

            // YES dismisses the prompt and opens screen 39 in create mode, the same target the add
            // buttons use.
            deleteDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCreate", true);
                    dashboardActivity.openScreen(39, bundle);
                }
            });
            deleteDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // The builder is handed to AppUtils with the activity for button styling. Nothing else
            // in this method builds or shows it.
            AppUtils.styleAlertButtons(deleteDialog, dashboardActivity);
        }

        return rootView;
    }

    /**
     * Inserts one Customer row tied to the current member code unless one already matches. Both
     * label (the code as text) and age (the code as a number) must match, so a row that has only
     * one of them does not count.
     */
    private void createDefaultMember() {
        // The epoch, used as the joined date of the default row.
        Date date = new Date(0);

        // Counting and inserting happen in one transaction, so the check and the insert see the
        // same state.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                int count = realm.where(Customer.class)
                        .equalTo("label", String.valueOf(AppState.profile.memberCode))
                        .equalTo("age", AppState.profile.memberCode)
                        .findAll()
                        .size();

                if (count == 0) {
                    Customer customer = new Customer();
                    customer.setAge(AppState.profile.memberCode);
                    customer.setLabel(String.valueOf(AppState.profile.memberCode));
                    customer.setTitle("0");
                    // The email field holds the text "Me" encrypted by AppUtils under the
                    // "firstname" key rather than plain text.
                    customer.setEmail(AppUtils.encryptWithKey("firstname", "Me"));
                    customer.setVip(false);
                    customer.setActive(false);
                    customer.setJoinedAt(date);

                    // The profile picture is copied only when present, so the default row is
                    // created without one otherwise.
                    if (AppState.memberInfo.profilePicture != null) {
                        customer.setStreet(AppState.memberInfo.profilePicture);
                    }

                    realm.insertOrUpdate(customer);
                }
            }
        });
    }

    /**
     * Wires view references, both pull-to-refresh handlers, the search listeners and the search
     * close button. It also opens the Realm instance used by loadTodayReminders and the billing
     * check.
     */
    protected void bindViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        footerContainer = rootView.findViewById(R.id.containerFooter);
        backButton = rootView.findViewById(R.id.imgBack);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        remindersTab = rootView.findViewById(R.id.txtReminders);
        todayTab = rootView.findViewById(R.id.txtToday);
        addRecordButton = rootView.findViewById(R.id.txtAddARecord);
        remindersList = rootView.findViewById(R.id.recyclerViewReminders);
        todayList = rootView.findViewById(R.id.recyclerViewToday);
        remindersRefresh = rootView.findViewById(R.id.swipeRefreshLayoutReminders);
        todayRefresh = rootView.findViewById(R.id.swipeRefreshLayoutToday);
        medicineContainer = rootView.findViewById(R.id.containerMedicine);
        filterContainer = rootView.findViewById(R.id.containerFilter);
        searchView = rootView.findViewById(R.id.searchView);
        addImageButton = rootView.findViewById(R.id.imgAddImage);

        settingsPanel = rootView.findViewById(R.id.containerCloseSettings);
        userGuideCard = rootView.findViewById(R.id.containerUserGuide);
        featureGuideButton = rootView.findViewById(R.id.txtShowFeatureGuide);
        showTipsButton = rootView.findViewById(R.id.txtShowTips);
        settingsButton = rootView.findViewById(R.id.imgSettings);
        tipsBubble = rootView.findViewById(R.id.containerBubble);
        firstBubble = rootView.findViewById(R.id.bubble1);
        secondBubble = rootView.findViewById(R.id.bubble2);
        thirdBubble = rootView.findViewById(R.id.bubble3);
        fourthBubble = rootView.findViewById(R.id.bubble4);
        fifthBubble = rootView.findViewById(R.id.bubble5);
        sixthBubble = rootView.findViewById(R.id.bubble6);

        // Pulling down on each tab reloads only that tab's list.
        todayRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTodayReminders();
            }
        });

        remindersRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAllReminders();
            }
        });

        // Must be set before onCreateView queries BillingRecord and before any Today refresh.
        realm = Realm.getDefaultInstance();

        // Filtering happens only on submit; typing returns false and changes nothing. The match is
        // a case-insensitive substring test on the decrypted medicine name, applied to the list of
        // the active tab.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArrayList<MedicineReminder> filteredList = new ArrayList<>();
                ArrayList<MedicineReminder> filteredTodayList = new ArrayList<>();

                if (selectedTab == 0) {
                    for (MedicineReminder item : reminderItems) {
                        if (item.getMedicineName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    remindersAdapter.setReminders(filteredList);
                } else {
                    for (MedicineReminder item : todayItems) {
                        if (item.getMedicineName().toLowerCase().contains(query.toLowerCase())) {
                           filteredTodayList.add(item);
                        }
                    }

                    todayAdapter.setReminders(filteredTodayList);
                }
                
                // An empty query matches every name anyway, since contains("") is true. Both tabs
                // are then rebuilt from Realm, which also drops any sort applied earlier.
                if (query.isEmpty()) {
                    loadAllReminders();
                    loadTodayReminders();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling, so no
                // live filtering happens.
                return false;
            }
        });

        // Resolves the framework's own close-button id by name, since the widget exposes no direct
        // handle to it.
        final int searchCloseButtonId = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_close_btn", null, null);


        ImageView closeButton = searchView.findViewById(searchCloseButtonId);
        // Closing the search clears and collapses the box. It then reloads both tabs in full, so
        // neither tab stays filtered.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);

                loadAllReminders();
                loadTodayReminders();
            }
        });
    }


    /**
     * Every listed view routes through this fragment's onClick, which dispatches on the view id.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        remindersTab.setOnClickListener(this);
        todayTab.setOnClickListener(this);
        addRecordButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        medicineContainer.setOnClickListener(this);
        filterContainer.setOnClickListener(this);

        featureGuideButton.setOnClickListener(this);
        showTipsButton.setOnClickListener(this);
        settingsPanel.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        tipsBubble.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Bundle bundle;

        switch (view.getId()) {
            case R.id.imgBack:
                // Back navigation depends on AppState.memberInfo.mode. Mode 0 switches to tab 6
                // with no arguments, and any other mode goes to tab 1 with isShowMoreInfo false.
                // isChecked repeats the same choice.
                if(AppState.memberInfo.mode == 0) {
                    dashboardActivity.switchTab(6, true, null);
                }
                else {
                    bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo", false);
                    dashboardActivity.switchTab(1, true, bundle);
                }
                break;
            case R.id.txtAddARecord:
            // Both add controls open screen 39 with isCreate true. The medicine container opens
            // the same screen with isCreate false.
            case R.id.imgAddImage:
                bundle = new Bundle();
                bundle.putBoolean("isCreate", true);
                dashboardActivity.openScreen(39, bundle);
                break;
            case R.id.containerFilter:
                showSortDialog();
                break;
            case R.id.containerMedicine:
                bundle = new Bundle();
                bundle.putBoolean("isCreate", false);
                dashboardActivity.openScreen(39, bundle);
                break;
            // Tab switch: restyles both tabs and shows this tab's refresh layout. It also shows
            // the footer and the add button, which the Today tab hides, and reloads the list from
            // Realm.
            case R.id.txtReminders:
                selectedTab = 0;
                remindersTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                remindersTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                todayTab.setTextColor(Color.parseColor("#B6B6B6"));
                todayTab.setBackgroundResource(0);
                remindersRefresh.setVisibility(View.VISIBLE);
                todayRefresh.setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                addImageButton.setVisibility(View.VISIBLE);
                loadAllReminders();
                break;
            case R.id.txtToday:
                // Setting selectedTab first makes a later search filter todayItems instead of
                // reminderItems.
                selectedTab = 1;
                todayTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                todayTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                remindersTab.setTextColor(Color.parseColor("#B6B6B6"));
                remindersTab.setBackgroundResource(0);
                todayRefresh.setVisibility(View.VISIBLE);
                remindersRefresh.setVisibility(View.GONE);
                footerContainer.setVisibility(View.GONE);
                addImageButton.setVisibility(View.GONE);
                loadTodayReminders();
                break;

            case R.id.imgSettings:
                settingsPanel.setVisibility(View.VISIBLE);
                userGuideCard.setVisibility(View.VISIBLE);
                break;

            case R.id.txtShowFeatureGuide:
                settingsPanel.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                Intent guide = new Intent(dashboardActivity, MedicineReminderGuide.class);
                startActivity(guide);
                break;

            // The tip tour starts only from the Reminders tab. On the Today tab this button just
            // closes the settings panel.
            case R.id.txtShowTips:
                if (selectedTab == 0) {
                    settingsPanel.setVisibility(View.GONE);
                    userGuideCard.setVisibility(View.GONE);
                    tipsBubble.setVisibility(View.VISIBLE);
                    firstBubble.setVisibility(View.VISIBLE);
                }
                else {
                    settingsPanel.setVisibility(View.GONE);
                    userGuideCard.setVisibility(View.GONE);

                }

                break;

            case R.id.containerBubble:
                // With an empty reminder list the tips for the list items are skipped
                if (remindersList.getAdapter() != null) {
                    if (remindersList.getAdapter().getItemCount() != 0) {
                        if (bubbleStep == 0) {
                            bubbleStep++;
                            firstBubble.setVisibility(View.GONE);
                            secondBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 1) {
                            bubbleStep++;
                            secondBubble.setVisibility(View.GONE);
                            thirdBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 2) {
                            bubbleStep++;
                            thirdBubble.setVisibility(View.GONE);
                            fourthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 3) {
                            bubbleStep++;
                            fourthBubble.setVisibility(View.GONE);
                            fifthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 4) {
                            bubbleStep++;
                            fifthBubble.setVisibility(View.GONE);
                            sixthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 5) {
                            // Resetting to 0 lets the tour start again from the first bubble next
                            // time.
                            bubbleStep = 0;
                            sixthBubble.setVisibility(View.GONE);
                            tipsBubble.setVisibility(View.GONE);
                        }
                    }
                    else {
                        if (bubbleStep == 0) {
                            bubbleStep++;
                            firstBubble.setVisibility(View.GONE);
                            fourthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 1) {
                            bubbleStep++;
                            fourthBubble.setVisibility(View.GONE);
                            fifthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 2) {
                            bubbleStep++;
                            fifthBubble.setVisibility(View.GONE);
                            sixthBubble.setVisibility(View.VISIBLE);
                        }
                        else if (bubbleStep == 3) {
                            bubbleStep = 0;
                            sixthBubble.setVisibility(View.GONE);
                            tipsBubble.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    if (bubbleStep == 0) {
                        bubbleStep++;
                        firstBubble.setVisibility(View.GONE);
                        fourthBubble.setVisibility(View.VISIBLE);
                    }
                    else if (bubbleStep == 1) {
                        bubbleStep++;
                        fourthBubble.setVisibility(View.GONE);
                        fifthBubble.setVisibility(View.VISIBLE);
                    }
                    else if (bubbleStep == 2) {
                        bubbleStep++;
                        fifthBubble.setVisibility(View.GONE);
                        sixthBubble.setVisibility(View.VISIBLE);
                    }
                    else if (bubbleStep == 3) {
                        bubbleStep = 0;
                        sixthBubble.setVisibility(View.GONE);
                        tipsBubble.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.containerCloseSettings:
                settingsPanel.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Navigates the same way as the back button, then reports true to the caller.
     */
    @Override
    public boolean isChecked() {
        if(AppState.memberInfo.mode == 0) {
            dashboardActivity.switchTab(6, true, null);
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo", false);
            dashboardActivity.switchTab(1, true, bundle);
        }
        return true;
    }

    /**
     * Reads every non-required ServiceRecord whose serviceName is the member code as text, with
     * active records sorted first. The no-records panel is shown or hidden by the result size.
     */
    public void loadAllReminders()
    {
        // This query goes through its own Realm.getDefaultInstance() call rather than the realm
        // field. It is called from onCreateView's finally block, after bindViews has run.
        reminders = Realm.getDefaultInstance().where(ServiceRecord.class)
                .equalTo("required", false)
                .equalTo("serviceName", String.valueOf(AppState.profile.memberCode))
                .sort("active", Sort.DESCENDING)
                .findAll();

        reminderItems = new ArrayList<>();

        if (reminders.size() > 0) {
            noRecordsContainer.setVisibility(View.GONE);
        }
        else {
            noRecordsContainer.setVisibility(View.VISIBLE);
        }

        for (ServiceRecord record: reminders) {
            MedicineReminder reminder = new MedicineReminder(record);
            // Names are stored encrypted under the "medicinename" key. They are decrypted here, so
            // the adapter and the search filter both see readable text.
            String name = AppUtils.decryptWithKey("medicinename", reminder.getMedicineName());
            reminder.setMedicineName(name);
            reminderItems.add(reminder);

            Logger.log("print", "Medicine Reminder: " + reminder);
        }

        // The adapter and layout manager are created once. Later loads only swap the adapter's
        // list and notify it, which keeps the RecyclerView and its scroll setup in place.
        if(remindersAdapter == null) {
            remindersAdapter = new MedicineListAdapter(reminderItems, MedicineReminderDashboardFragment.this, dashboardActivity);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
            remindersList.setHasFixedSize(true);
            remindersList.setLayoutManager(linearLayoutManager);
            remindersList.setAdapter(remindersAdapter);
        } else {
            remindersAdapter.reminders = reminderItems;
        }

        remindersAdapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner, whether the load came from a swipe or from code.
        remindersRefresh.setRefreshing(false);
    }

    /**
     * Lists active, non-required reminders for this member that have not ended and whose next dose
     * falls before midnight at the start of tomorrow. The next dose is found by stepping from the
     * start date in steps of the frequency's interval.
     */
    private void loadTodayReminders()
    {
        RealmResults<ServiceRecord> reminders = realm.where(ServiceRecord.class)
                .equalTo("active", true)
                .equalTo("serviceName", String.valueOf(AppState.profile.memberCode))
                .equalTo("required", false)
                .findAll();

        todayItems = new ArrayList<>();

        Date localTime = Calendar.getInstance().getTime();

        SimpleDateFormat currentDate = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        String mydate = currentDate.format(new Date());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        String[] dateParts;
        // With the "MM-dd-yyyy" pattern the split gives month, day, year at indexes 0, 1 and 2.
        // Only the day is used below.
        dateParts = mydate.split("-");
        Integer day = Integer.parseInt(dateParts[1]);
        Integer month = Integer.parseInt(dateParts[0]);
        Integer year = Integer.parseInt(dateParts[2]);
        Logger.log("print", "today date: " + year + " " + month + " " + day);

        // Starts from now and zeroes the time fields, then sets the day to tomorrow. The result is
        // the first instant of the next day. Calendar is lenient by default, so on the last day of
        // a month day+1 rolls into the first of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, day+1);

        Date nextDay = new Date(calendar.getTimeInMillis());
        Logger.log("print", "next day: " + nextDay);

        for (ServiceRecord record: reminders) {
            MedicineReminder reminder = new MedicineReminder(record);
            String name = AppUtils.decryptWithKey("medicinename", reminder.getMedicineName());
            reminder.setMedicineName(name);
            Logger.log("print", "date now: " + localTime + " before " + reminder.getEndDate());
            Logger.log("print", "date now: " + localTime + " after " + reminder.getStartDate());


            SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
            Date currentTime = Calendar.getInstance().getTime();
            Date scheduleTime = reminder.getStartDate();
            Date nextSchedule = null;
            // The interval comes from getIntervalHours. An unknown frequency code gives 0, so
            // every step below adds nothing.
            int hours = getIntervalHours(reminder.getFrequency());

            Calendar now = Calendar.getInstance();
            now.setTime(scheduleTime);

            Calendar nextScheduleCalendar = Calendar.getInstance();
            // The first candidate for the next dose is one interval after the start date.
            nextScheduleCalendar.setTime(scheduleTime);
            // Frequency 9 is a 30-minute interval
            if (reminder.getFrequency() == 9) {
                nextScheduleCalendar.add(Calendar.MINUTE, hours);
            } else {
                nextScheduleCalendar.add(Calendar.HOUR, hours);
            }

            nextSchedule = nextScheduleCalendar.getTime();

            // A start date still in the future is itself the next dose, which the else branch
            // handles. Otherwise the candidate is moved forward until it is no longer in the past.
            if (currentTime.compareTo(scheduleTime) > 0) {
                int count = 0;

                // Step forward one interval at a time, at most 24 steps, until the dose is not yet due
                while (count < 24 && currentTime.compareTo(nextSchedule) > 0) {
                    Calendar baseTimeCalendar = Calendar.getInstance();
                    baseTimeCalendar.setTime(nextSchedule);

                    // Frequency 9 is a 30-minute interval
                    if (reminder.getFrequency() == 9) {
                        baseTimeCalendar.add(Calendar.MINUTE, hours);
                    } else {
                        baseTimeCalendar.add(Calendar.HOUR, hours);
                    }

                    nextSchedule = baseTimeCalendar.getTime();
                    count++;
                }
            } else {
                nextSchedule = scheduleTime;
            }


            // Both tests must pass: the reminder's end date is still ahead of now, and the
            // computed next dose falls before midnight at the start of tomorrow.
            if(localTime.before(reminder.getEndDate()) && nextSchedule.before(nextDay)) {
                todayItems.add(reminder);
            }
        }

        // Same lazy adapter creation as loadAllReminders, so repeated loads reuse one adapter.
        if(todayAdapter == null) {
            todayAdapter = new MedicineTodayAdapter(todayItems, MedicineReminderDashboardFragment.this, dashboardActivity);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
            todayList.setHasFixedSize(true);
            todayList.setLayoutManager(linearLayoutManager);
            todayList.setAdapter(todayAdapter);
        } else {
            todayAdapter.reminders = todayItems;
        }

        todayAdapter.notifyDataSetChanged();
        todayRefresh.setRefreshing(false);
    }

    /**
     * Bottom-anchored sort sheet with a transparent window background. Each choice passes a key to
     * MedicineListAdapter.sortReminders and closes the dialog, so only the Reminders tab's adapter
     * is reordered. The next reload from Realm restores the query's order.
     */
    public void showSortDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(dashboardActivity);
        View deleteDialog = dashboardActivity.getLayoutInflater().inflate(R.layout._1dialog_sort_medicine_reminder, null);
        alert.setView(deleteDialog);
        Button cancel  = deleteDialog.findViewById(R.id.btnCancel);
        TextView oldestMedicineButton = deleteDialog.findViewById(R.id.txtOldestMedicine);
        TextView newestMedicineButton = deleteDialog.findViewById(R.id.txtNewestMedicine);
        TextView nameButton = deleteDialog.findViewById(R.id.txtMedicineName);

        final AlertDialog dialog = alert.create();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Window attributes are changed after create() because the dialog's window exists only
        // once the dialog has been built.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        oldestMedicineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindersAdapter.sortReminders("oldest_medicine");

                dialog.dismiss();
            }
        });

        newestMedicineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindersAdapter.sortReminders("newest_medicine");

                dialog.dismiss();
            }
        });

        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindersAdapter.sortReminders("medicine_name");

                dialog.dismiss();
            }
        });
    }

    // Frequency code to interval length; code 9 is in minutes, the others in hours
    private int getIntervalHours(int time)
    {
        int hours = 0;

        switch (time) {
            case 1:
                hours = 24;
                break;
            case 2:
                hours = 12;
                break;
            case 3:
                hours = 8;
                break;
            case 4:
                hours = 6;
                break;
            case 5:
                hours = 4;
                break;
            case 6:
                hours = 3;
                break;
            case 7:
                hours = 2;
                break;
            case 8:
                hours = 1;
                break;
            case 9:
                hours = 30;
                break;
        }

        return hours;
    }
}
