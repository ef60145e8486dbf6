package app.doctor.form;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import app.adapters2.DoctorJournalAdapter;
import app.config.AppState;
import app.data.Product;
import app.util.Checkable;
import model.DoctorItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Screen 43: the member's doctors, read from the Product rows that are not deleted, with search on
 * the doctor's name, a sort dialog and pull-to-refresh. A tap opens the doctor's form (44), a
 * swipe shows the delete button, and the add button opens an empty form.
 */
public class DoctorsListFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;
    private ImageView backButton, addImageButton;
    private TextView addRecordText;
    private LinearLayout filterContainer, noRecordsContainer;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private Realm realm;
    private DoctorJournalAdapter adapter;
    private ArrayList<DoctorItem> doctorItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_doctors_list, container, false);
        bindViews();
        setClickListeners();
        loadDoctors();
        return rootView;
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        addImageButton = (ImageView) rootView.findViewById(R.id.imgAddImage);
        addRecordText = (TextView) rootView.findViewById(R.id.txtAddARecord);
        filterContainer = (LinearLayout) rootView.findViewById(R.id.containerFilter);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        realm = Realm.getDefaultInstance();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDoctors();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArrayList<DoctorItem> found = new ArrayList<>();
                for (DoctorItem doctor : doctorItems) {
                    if (doctor.getName().toLowerCase().contains(query.toLowerCase())) {
                        found.add(doctor);
                    }
                }
                adapter.updateItems(query.isEmpty() ? doctorItems : found);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    adapter.updateItems(doctorItems);
                }
                return true;
            }
        });
    }

    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addRecordText.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
    }

    /**
     * Reloads this member's doctors that are not deleted, the same rows the journal's doctor
     * dialog lists.
     */
    public void loadDoctors() {
        RealmResults<Product> doctors = realm.where(Product.class)
                .equalTo("active", false)
                .equalTo("stock", AppState.profile.memberCode)
                .findAll();
        doctorItems = new ArrayList<>();
        for (Product doctor : doctors) {
            doctorItems.add(new DoctorItem(doctor));
        }

        if (adapter == null) {
            adapter = new DoctorJournalAdapter(doctorItems, activity);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(doctorItems);
        }

        if (doctorItems.size() == 0) {
            noRecordsContainer.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout._1dialog_sort_doctors, null);
        builder.setView(dialogView);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView doctorNameText = (TextView) dialogView.findViewById(R.id.txtDoctorName);
        TextView hospitalText = (TextView) dialogView.findViewById(R.id.txtHospital);
        TextView specializationText = (TextView) dialogView.findViewById(R.id.txtSpecialization);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        doctorNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.sortDoctors("doctor_name");
                dialog.dismiss();
            }
        });
        hospitalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.sortDoctors("hospital");
                dialog.dismiss();
            }
        });
        specializationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.sortDoctors("specialization");
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                activity.openScreen(42, null);
                break;
            case R.id.txtAddARecord:
            case R.id.imgAddImage: {
                // An empty doctor_details opens the form in create mode; after saving it returns
                // here, since isFromDoctorDashboard is false.
                Bundle bundle = new Bundle();
                bundle.putString("doctor_details", "");
                bundle.putBoolean("isFromDoctorDashboard", false);
                bundle.putBoolean("isCreate", true);
                activity.openScreen(44, bundle);
                break;
            }
            case R.id.containerFilter:
                showSortDialog();
                break;
        }
    }

    /**
     * Back goes to the journal (42), like the back button, and always returns true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(42, null);
        return true;
    }
}
