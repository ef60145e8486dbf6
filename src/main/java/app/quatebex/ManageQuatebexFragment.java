/*
 * Shows the enrollees stored in SelectionHolder as a swipeable list, and lets the user open a
 * summary or product overlay for one of them, add another enrollee, or leave the screen.
 * onCreateView inflates the layout and then calls bindViews to fill the fields; bindClickListeners
 * and setupProductList run after it and use those fields, so that order must hold. Every
 * navigation goes through DashboardActivity.openScreen with a Bundle that carries the incoming
 * producttype forward. Leaving goes to screen 84 when SelectionHolder is empty and to 85
 * otherwise.
 */
package app.quatebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.QuatebexAdapter;
import app.adapter.PackageSummaryAdapter;
import app.adapter.ProductListAdapter;
import app.enrollment.CoveragePlan;
import app.enrollment.PlanClass;
import app.enrollment.SelectionHolder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.SwipeDecorationCallback;

import com.google.gson.Gson;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import java.util.ArrayList;

/**
 * Lists the quatebex held in SelectionHolder. Every screen opened from here gets the
 * "producttype" string read through getArguments(), so that key must be present or the calls on it fail.
 */
public class ManageQuatebexFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private RecyclerView productsRecycler;

    private ConstraintLayout addContainer;

    private TextView totalProductsText, nameText, productsNameText;

    private ImageView backButton, closeButton, closeProductButton;

    private Button nextButton, cancelButton;

    private RecyclerView summaryRecycler, selectedProductsRecycler;

    private ConstraintLayout summaryContainer, productsContainer;

    /**
     * Needs bindViews to have run first, since it reads the view fields. Every listener is this
     * fragment, and onClick tells the views apart by id.
     */
    protected void bindClickListeners() {


        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addContainer.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        closeProductButton.setOnClickListener(this);


    }

    /**
     * Adds the premium of every PlanClass in SelectionHolder entry index and shows the sum with a
     * peso sign. For premiums 1200.50 and 800.00 the total is 2000.50, shown as "₱" plus
     * AppUtils.formatAmount(2000.5). An entry with no plan classes shows the formatted zero. index
     * must be a valid position in SelectionHolder.getAll().
     */
    public void updateTotalPrice(int index) {

        Double totalPrice = 0.0;

        for (int i = 0; i < SelectionHolder.getAll().get(index).getPlanClasses().size(); i++) {

            totalPrice += SelectionHolder.getAll().get(index).getPlanClasses().get(i).getPremium();

        }

        totalProductsText.setText("₱" + AppUtils.formatAmount(totalPrice));

    }

    protected void setupProductList() {

        final QuatebexAdapter adapter = new QuatebexAdapter(this, activity);

        productsRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        productsRecycler.setLayoutManager(linearLayoutManager);
        productsRecycler.setAdapter(adapter);

        // Swiping an enrollee opens its selection again for editing
        SwipeDecorationCallback callback = new SwipeDecorationCallback(activity) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {

                // The holder's position at swipe time is used both to fetch the plan and as
                // editPosition in the Bundle.
                int swipedPosition = viewHolder.getAdapterPosition();
                CoveragePlan selectedProduct = adapter.getPlan(swipedPosition);

                // The swiped CoveragePlan travels to the next screen as a Gson JSON string under
                // selectedproduct.
                Gson helper = new Gson();
                String product = helper.toJson(selectedProduct);

                // Both branches build the same Bundle with edit set to true; only the screen
                // differs, 84 for "regular" (compared without case) and 87 for any other
                // producttype.
                if (ManageQuatebexFragment.this.getArguments().getString("producttype").equalsIgnoreCase("regular")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", ManageQuatebexFragment.this.getArguments().getString("producttype"));
                    bundle.putBoolean("edit", true);
                    bundle.putString("selectedproduct", product);
                    bundle.putInt("editPosition", swipedPosition);
                    ManageQuatebexFragment.this.activity.openScreen(84, bundle);

                }else {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", ManageQuatebexFragment.this.getArguments().getString("producttype"));
                    bundle.putBoolean("edit", true);
                    bundle.putString("selectedproduct", product);
                    bundle.putInt("editPosition", swipedPosition);
                    ManageQuatebexFragment.this.activity.openScreen(87, bundle);

                }

            }
        };

        // Attaching the ItemTouchHelper is what turns the swipe callback on for productsRecycler.
        new ItemTouchHelper(callback).attachToRecyclerView(productsRecycler);

    }

    /**
     * Takes the same navigation as the back, next and cancel buttons in onClick, and always
     * returns true after opening the next screen.
     */
    @Override
    public boolean isChecked() {

        if (SelectionHolder.getAll().size() == 0) {

            Bundle bundle = new Bundle();
            bundle.putString("producttype", getArguments().getString("producttype"));
            activity.openScreen(84, bundle);

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("producttype", getArguments().getString("producttype"));
            activity.openScreen(85, bundle);

        }

        return true;

    }

    /**
     * The host must be a DashboardActivity or the cast throws. Each id must exist in
     * fragment_veb_manage_quatebex, or a later call on that field fails.
     */
    protected void bindViews() {

        activity = (DashboardActivity) getActivity();

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        productsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        addContainer = (ConstraintLayout) rootView.findViewById(R.id.containerAdd);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        summaryRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewSummary);
        selectedProductsRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewProducts);
        summaryContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSummary);
        productsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerProducts);
        closeButton = (ImageView) rootView.findViewById(R.id.imgClose);
        closeProductButton = (ImageView) rootView.findViewById(R.id.imgCloseProduct);
        nameText = (TextView) rootView.findViewById(R.id.txtName);
        productsNameText = (TextView) rootView.findViewById(R.id.txtNameProducts);
        totalProductsText = (TextView) rootView.findViewById(R.id.txtTotalProducts);

    }

    /**
     * Fills the summary overlay for one enrollee. It sets the name, gives a new
     * PackageSummaryAdapter the given plan classes and the producttype, and makes summaryContainer
     * visible; imgClose hides it again in onClick.
     */
    public void showSummary(String name, ArrayList<PlanClass> products) {

        nameText.setText(name);
        PackageSummaryAdapter adapter = new PackageSummaryAdapter(activity, products, getArguments().getString("producttype"));

        summaryRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        summaryRecycler.setLayoutManager(linearLayoutManager);
        summaryRecycler.setAdapter(adapter);

        summaryContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Works like showSummary but for the product overlay. The name is shown in title case, and the
     * ProductListAdapter also receives index and this fragment. The total for entry index is shown
     * through updateTotalPrice before the overlay becomes visible.
     */
    public void showProducts(String name, ArrayList<PlanClass> products, int index) {

        productsNameText.setText(StringUtils.toTitleCase(name));
        ProductListAdapter adapter = new ProductListAdapter(activity, products, index, getArguments().getString("producttype"),this);

        selectedProductsRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        selectedProductsRecycler.setLayoutManager(linearLayoutManager);
        selectedProductsRecycler.setAdapter(adapter);

        updateTotalPrice(index);

        productsContainer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Back, next and cancel all take the same path as isChecked.
            case R.id.imgBack:
            case R.id.btnNext:
            case R.id.btnCancel:

                if (SelectionHolder.getAll().size() == 0) {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(84, bundle);

                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(85, bundle);

                }

                break;
            case R.id.containerAdd:

                // The add tile sets additional to true instead of edit, and sends no selected
                // product. "regular" goes to screen 84; any other producttype goes to 87.
                if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    bundle.putBoolean("additional", true);
                    activity.openScreen(84, bundle);

                }else {

                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    bundle.putBoolean("additional", true);
                    activity.openScreen(87, bundle);

                }

                break;
            // The two close icons only hide their overlay; the adapters set in showSummary and
            // showProducts stay on the recyclers until the next call replaces them.
            case R.id.imgClose:

                summaryContainer.setVisibility(View.GONE);

                break;
            case R.id.imgCloseProduct:

                productsContainer.setVisibility(View.GONE);

                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_veb_manage_quatebex, container, false);

        bindViews();

        bindClickListeners();

        setupProductList();

        return rootView;

    }

}
