/*
 * Lists the plan classes of one selected plan with name and price, and offers removal of classes
 * after the first, unless productType is "sachet", after a confirmation. The constructors differ
 * only in the fragment they store, so at most one listener field is non-null, and after a removal
 * only that fragment is told to refresh. The field position is the plan's index in SelectionHolder
 * and differs from the row position passed to onBindViewHolder. A removal updates both the held
 * plan's class list and the products list shown here.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quatebex.DependentEnrollFragment;
import app.quatebex.DependentEnrollmentFragment;
import app.quatebex.ManageQuatebexFragment;
import app.quatebex.PaymentDetailsFragment;
import app.quatebex.VebCartFragment;
import app.enrollment.PlanClass;
import app.enrollment.SelectionHolder;
import app.util.AppUtils;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductHolder> {
    private VebCartFragment planListener;
    private DependentEnrollmentFragment detailListener;
    private ManageQuatebexFragment coverageListener;
    private PaymentDetailsFragment memberListener;
    private DependentEnrollFragment infoListener;
    private ArrayList<PlanClass> products;
    /**
     * Index into SelectionHolder.getAll() of the plan whose classes are listed. Inside
     * onBindViewHolder the row position shadows it, hence the ProductListAdapter.this.position
     * references.
     */
    private int position;
    private String productType;
    private DashboardActivity activity;

    public ProductListAdapter(DashboardActivity activity, ArrayList<PlanClass> products, int position, String productType, VebCartFragment planListener) {
        this.activity = activity;
        this.products = products;
        this.position = position;
        this.productType = productType;
        this.planListener = planListener;
    }

    public ProductListAdapter(DashboardActivity activity, ArrayList<PlanClass> products, int position, String productType, DependentEnrollmentFragment detailListener) {
        this.activity = activity;
        this.products = products;
        this.position = position;
        this.productType = productType;
        this.detailListener = detailListener;
    }

    public ProductListAdapter(DashboardActivity activity, ArrayList<PlanClass> products, int position, String productType, ManageQuatebexFragment coverageListener) {
        this.activity = activity;
        this.products = products;
        this.position = position;
        this.productType = productType;
        this.coverageListener = coverageListener;
    }

    public ProductListAdapter(DashboardActivity activity, ArrayList<PlanClass> products, int position, String productType, DependentEnrollFragment infoListener) {
        this.activity = activity;
        this.products = products;
        this.position = position;
        this.productType = productType;
        this.infoListener = infoListener;
    }

    @Override
    public void onBindViewHolder(ProductHolder holder, final int position) {
        final PlanClass planClass = products.get(position);

        // The remove icon shows only after the first row, for product types other than "sachet",
        // and while memberListener is null. For example, row 2 of a "regular" list shows it, and
        // row 0 never does.
        if (position != 0 && productType.equalsIgnoreCase("sachet") != true && memberListener == null) {
            holder.removeImage.setVisibility(View.VISIBLE);
        } else {
            holder.removeImage.setVisibility(View.INVISIBLE);
        }

        // A blank display name falls back to the product name.
        if (planClass.getDisplayName().trim().isEmpty()) {
            holder.nameText.setText(planClass.getProductName());
        } else {
            holder.nameText.setText(planClass.getDisplayName());
        }

        holder.priceText.setText("₱" + AppUtils.formatAmount(planClass.getPrice()));

        holder.progressBar.setVisibility(View.GONE);

        holder.removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row position, not the field. Returns early for the first row unless the
                // adapter was built with a DependentEnrollFragment.
                if (position == 0 && infoListener == null) {
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure you want to remove this product?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removes the same PlanClass object from the plan held in
                            // SelectionHolder and from products; ArrayList.remove(Object) matches
                            // by equals. notifyDataSetChanged then rebinds every row, so the
                            // positions captured by earlier listeners are refreshed.
                            SelectionHolder.getAll().get(ProductListAdapter.this.position).getPlanClasses().remove(planClass);
                            products.remove(planClass);
                            notifyDataSetChanged();

                            // Only the listener this adapter was built with is non-null, so at
                            // most one of these three refreshes runs. An adapter built with a
                            // DependentEnrollFragment gets no callback after a removal.
                            if (planListener != null) {
                                planListener.showMemberPlans(ProductListAdapter.this.position);
                            }

                            if (detailListener != null) {
                                detailListener.updateTotal();
                            }

                            if (coverageListener != null) {
                                coverageListener.updateTotalPrice(ProductListAdapter.this.position);
                            }
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // The builder goes, with the activity, to AppUtils.styleAlertButtons rather
                    // than being shown here.
                    AppUtils.styleAlertButtons(builder, activity);
                }
            }
        });
    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_my_products, parent, false);
        ProductHolder holder = new ProductHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Holds the row's views, looked up once at inflation; progressBar is hidden on every bind.
     */
    public class ProductHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView priceText, nameText;
        ImageView removeImage;

        public ProductHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            priceText = itemView.findViewById(R.id.txtPrice);
            nameText = itemView.findViewById(R.id.txtProductName);
            removeImage = itemView.findViewById(R.id.imgRemove);
        }
    }
}
