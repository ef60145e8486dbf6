/*
 * Lists enrolled members on the payment screen as cart rows, each showing the member's decrypted
 * name as "Last, First" in title case and the member's total premium. The constructor seeds totals
 * with one zero per member. Each bind stores that member's premium at its index and passes the
 * whole list to PaymentDetailsFragment.setTotalAmount. Taps on the coverage text or cart image
 * hand the same formatted name and the Member to the fragment, and the image tap also passes the
 * row position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.quatebex.PaymentDetailsFragment;
import app.enrollment.Member;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CartMembersAdapter extends RecyclerView.Adapter<CartMembersAdapter.CartMemberHolder> {
    private PaymentDetailsFragment listener;
    private ArrayList<Member> members;
    private ArrayList<Double> totals;
    private DashboardActivity activity;

    public CartMembersAdapter(PaymentDetailsFragment listener, DashboardActivity activity, ArrayList<Member> members) {
        this.listener = listener;
        this.activity = activity;
        this.members = members;

        totals = new ArrayList<Double>();

        for (int i = 0; i < members.size(); i++) {
            totals.add(0.0);
        }
    }

    @Override
    public int getItemCount() {
        // Counts totals rather than members; the two have the same size only while the members
        // list keeps the size it had when the constructor ran.
        return totals.size();
    }

    @Override
    public void onBindViewHolder(CartMemberHolder holder, final int position) {
        final Member member = members.get(position);

        // Each name part is decrypted with its own key string before title-casing, and the same
        // expression is rebuilt in each click listener below.
        holder.nameText.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("lastname", member.getLastName())) + ", " + StringUtils.toTitleCase(AppUtils.decryptWithKey("firstname", member.getFirstName())));
        holder.progressBar.setVisibility(View.GONE);
        holder.totalText.setText("₱" + AppUtils.formatAmount(member.getTotalPremium()));

        // Reads the premium again through members.get(position), the same object as member above.
        // For example, premiums of 1200.0 and 800.0 give the fragment [1200.0, 800.0] once both
        // rows are bound, while an unbound row still contributes 0.0.
        totals.set(position, members.get(position).getTotalPremium());
        listener.setTotalAmount(totals);

        //View Product Summary by clicking TextView
        holder.viewCoverageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showEnrollee(StringUtils.toTitleCase(AppUtils.decryptWithKey("lastname", member.getLastName())) + ", " + StringUtils.toTitleCase(AppUtils.decryptWithKey("firstname", member.getFirstName())), member);
            }
        });

        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showProductName(StringUtils.toTitleCase(AppUtils.decryptWithKey("lastname", member.getLastName())) + ", " + StringUtils.toTitleCase(AppUtils.decryptWithKey("firstname", member.getFirstName())), member, position);
            }
        });
    }

    @Override
    public CartMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_cart, parent, false);
        CartMemberHolder holder = new CartMemberHolder(view);
        return holder;
    }

    public class CartMemberHolder extends RecyclerView.ViewHolder {

        ImageView cartImage;
        TextView totalText, nameText, viewCoverageText;
        ProgressBar progressBar;

        public CartMemberHolder(View itemView) {
            super(itemView);
            cartImage = itemView.findViewById(R.id.imgCart);
            totalText = itemView.findViewById(R.id.txtTotal);
            nameText = itemView.findViewById(R.id.txtName);
            viewCoverageText = itemView.findViewById(R.id.txtViewCoverage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
