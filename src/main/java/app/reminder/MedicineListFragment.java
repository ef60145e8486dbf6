/*
 * Lists the current profile's BillingRecord rows from Realm whose approved flag is false, wrapping
 * each as a MedicineItem in a RecyclerView through MedicineAdapter. onCreateView inflates the
 * layout and then calls bindViews, setClickListeners and loadMedicines in that order. bindViews
 * has to run first because it opens the Realm and reads isCreate, and loadMedicines uses both. The
 * query result in medicines is shared by loadMedicines and the search listener, which filters it
 * by decrypted name. Swipe-to-refresh and the search close button rerun loadMedicines, a bottom
 * dialog passes a sort key to the adapter, and a help overlay steps through two bubbles.
 */
package app.reminder;

import android.app.AlertDialog;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import medicine.reminder.adapter.MedicineAdapter;
import app.config.AppState;
import app.data.BillingRecord;
import model.MedicineItem;
import app.util.AppUtils;
import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class MedicineListFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private ImageView backIcon;
    private LinearLayout containerNoRecords;
    private TextView txtAddARecord;
    private LinearLayout containerSearch;
    private ImageView iconAddTransaction;
    private SearchView searchView;

    private RecyclerView recyclerView;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Realm realm;
    /**
     * Live query result, replaced on every loadMedicines call; the search listener iterates it, so
     * a search depends on loadMedicines having run at least once.
     */
    private RealmResults<BillingRecord> medicines;
    private MedicineAdapter adapter;
    /**
     * The list most recently given to the adapter; it is swapped for a new list, never edited in
     * place.
     */
    private ArrayList<MedicineItem> items = new ArrayList<>();
    private boolean isSearchActive = false;
    /**
     * Taken from the fragment arguments; it changes the title, is passed to the adapter, and is
     * forwarded when the add screen opens.
     */
    private boolean isCreate = false;
    private ImageView imgQuestion;
    private ConstraintLayout containerBubble;
    private ConstraintLayout bubble1;
    private ConstraintLayout bubble2;
    /**
     * 0 means the next overlay tap moves from bubble1 to bubble2; 1 means the next tap closes the
     * overlay.
     */
    private int bubbleState = 0;
    private TextView txtTitle;

    /**
     * Needs rootView to be inflated already and the fragment to have an arguments bundle;
     * Bundle.getBoolean gives false when the isCreate key is absent.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backIcon = (ImageView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        containerNoRecords = (LinearLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        txtAddARecord = (TextView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtAddARecord);
        containerSearch = (LinearLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerFilter);
        searchView = (SearchView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.searchView);
        iconAddTransaction = (ImageView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgAddImage);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerView);
        imgQuestion = (ImageView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgQuestion);
        containerBubble = (ConstraintLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerBubble);
        bubble1 = (ConstraintLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.bubble1);
        bubble2 = (ConstraintLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.bubble2);
        txtTitle = (TextView) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtTitle);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMedicines();
            }
        });
        // The instance opened here is the one loadMedicines queries, and onDestroyView closes it.
        realm = Realm.getDefaultInstance();
        Bundle bundle = getArguments();
        isCreate = bundle.getBoolean("isCreate");

        if (isCreate) {
            txtTitle.setText("SELECT MEDICINE");
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Filtering happens only on submit, because onQueryTextChange returns false and
                // does nothing. The match is a case-insensitive substring test, so the query "Par"
                // matches the name "paracetamol" once both are lowercased. Each search scans the
                // full medicines result rather than the current items, so searches do not narrow
                // one another.
                ArrayList<MedicineItem> filtered = new ArrayList<>();
                for (BillingRecord act : medicines) {
                    String medicineName = AppUtils.decryptWithKey("medicinename", act.getMedicineName());
                    if (medicineName.toLowerCase().contains(newText.toLowerCase())) {
                        MedicineItem item = new MedicineItem(act);
                        filtered.add(item);
                    }
                }
                // The filtered list replaces items and is handed to the adapter through
                // setMedicines, not through direct field assignment as in loadMedicines.
                items = filtered;
                adapter.setMedicines(items);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // SearchView does not expose its close button, so the platform view is looked up by its
        // resource name.
        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImageView = searchView.findViewById(closeButtonId);
        closeButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setQuery with submit false clears the text without calling onQueryTextSubmit;
                // the full, unfiltered list is then restored by reloading from Realm.
                searchView.clearFocus();
                searchView.setQuery("", false);
                searchView.setIconified(true);
                loadMedicines();
                if (isSearchActive) {
                    adapter.hideAllDetails();
                }
            }
        });
    }

    private void loadMedicines() {
        // Both conditions are equality filters, and AppState.profile must already be set before
        // this query runs.
        medicines = realm.where(BillingRecord.class)
                .equalTo("approved", false)
                .equalTo("code", AppState.profile.memberCode)
                .findAll();
        items = new ArrayList<>();
        // The empty-state view is shown only when the query returns zero rows.
        if (medicines.size() > 0) {
            containerNoRecords.setVisibility(View.GONE);
        } else {
            containerNoRecords.setVisibility(View.VISIBLE);
        }
        for (BillingRecord act : medicines) {
            MedicineItem item = new MedicineItem(act);
            items.add(item);
        }
        // The first call creates the adapter and wires up the RecyclerView. Later calls swap the
        // adapter's list and clear its isFiltered flag instead, so the scroll position and layout
        // manager are kept. Both paths then share the notifyDataSetChanged call below.
        if (adapter == null) {
            adapter = new MedicineAdapter(items, isCreate, activity);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.medicines = items;
            adapter.isFiltered = false;
        }
        adapter.notifyDataSetChanged();
        // Stops the refresh spinner on every path, including the first load from onCreateView
        // where no refresh is in progress.
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void setClickListeners() {
        backIcon.setOnClickListener(this);
        txtAddARecord.setOnClickListener(this);
        iconAddTransaction.setOnClickListener(this);
        containerSearch.setOnClickListener(this);
        imgQuestion.setOnClickListener(this);
        containerBubble.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before bindViews looks them up, and listeners and the adapter depend on
        // those bound fields.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_medicine_list, container, false);
        bindViews();
        setClickListeners();
        loadMedicines();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isClosed check keeps a second onDestroyView from closing an instance that is already
        // closed.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                // The back icon opens screen 38 with no arguments, the same target that isChecked
                // uses.
                activity.openScreen(38, null);
                break;
            case ph.com.caldevio.generalimobilekit.R.id.txtAddARecord:
            case ph.com.caldevio.generalimobilekit.R.id.imgAddImage:
                // An empty medicine_id is passed along with the current isCreate flag when screen
                // 40 opens.
                Bundle bundle = new Bundle();
                bundle.putString("medicine_id", "");
                bundle.putBoolean("isCreate", isCreate);
                activity.openScreen(40, bundle);
                break;
            case ph.com.caldevio.generalimobilekit.R.id.containerFilter:
                showSortDialog();
                break;
            case ph.com.caldevio.generalimobilekit.R.id.imgQuestion:
                containerBubble.setVisibility(View.VISIBLE);
                bubble1.setVisibility(View.VISIBLE);
                break;
            case ph.com.caldevio.generalimobilekit.R.id.containerBubble:
                // Steps through the help bubbles, hiding the overlay after the last one
                if (bubbleState == 0) {
                    // Tracing the taps: the first tap moves the state from 0 to 1 and shows
                    // bubble2; the second returns it to 0 and hides the overlay, so the next help
                    // tap starts again at bubble1.
                    bubbleState++;
                    bubble1.setVisibility(View.GONE);
                    bubble2.setVisibility(View.VISIBLE);
                } else if (bubbleState == 1) {
                    bubbleState = 0;
                    bubble2.setVisibility(View.GONE);
                    containerBubble.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(ph.com.caldevio.generalimobilekit.R.layout._1dialog_sort_medicine_list, null);
        builder.setView(dialogView);
        final Button btnCancel = (Button) dialogView.findViewById(ph.com.caldevio.generalimobilekit.R.id.btnCancel);
        TextView txtOldestMedicine = (TextView) dialogView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtOldestMedicine);
        TextView txtNewestMedicine = (TextView) dialogView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtNewestMedicine);
        TextView txtMedicineName = (TextView) dialogView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtMedicineName);
        AlertDialog dialog = builder.create();

        // Gravity is set on the window attributes before show, so the dialog opens pinned to the
        // bottom; the transparent background lets the inflated layout's own shape show through.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        txtOldestMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes a fixed key string to adapter.sortMedicines and then
                // dismisses the dialog. Only the medicine-name option also calls
                // notifyDataSetChanged from here.
                adapter.sortMedicines("oldest_medicine");
                dialog.dismiss();
            }
        });

        txtNewestMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.sortMedicines("newest_medicine");
                dialog.dismiss();
            }
        });

        txtMedicineName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.sortMedicines("medicine_name");
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens screen 38, the same destination as the back icon, and then answers true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(38, null);
        return true;
    }
}
