/*
 * Lists members on the main enrollment screen with their decrypted name and relationship, and
 * routes row taps to QuatebexFragment. A tap on the row opens a summary, and a tap on the cart
 * image opens the product summary for that position. The icon in the remove slot is shown only for
 * members whose approvedBy is 0. Tapping it asks for confirmation, then asks DashboardActivity to
 * open an edit screen chosen by productType, passing the row position as editPosition.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.quatebex.QuatebexFragment;
import app.enrollment.Member;
import app.util.AppUtils;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberHolder> {
    private QuatebexFragment listener;
    private ArrayList<Member> members;
    private DashboardActivity activity;
    /**
     * Compared case-insensitively to "regular" when editing; it must be non-null because
     * equalsIgnoreCase is called on it.
     */
    private String productType;

    public MembersAdapter(QuatebexFragment listener, DashboardActivity activity, ArrayList<Member> members, String productType) {
        this.listener = listener;
        this.activity = activity;
        this.members = members;
        this.productType = productType;
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, final int position) {
        final Member member = members.get(position);

        holder.removeImage.setImageResource(R.drawable.icon_remove_member);
        // The name is decrypted only for display; the click listeners below pass getMemberName()
        // as stored.
        holder.nameText.setText(StringUtils.decryptWithKey("membername", member.getMemberName()));
        holder.relationText.setText(member.getRelationship());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showSummary(member.getMemberName(), member);
            }
        });

        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showProductSummary(member.getMemberName(), member, position);
            }
        });

        // Both branches are needed because holders are recycled: a row reused from an approved
        // member would otherwise keep the icon hidden. Any nonzero approvedBy hides it, and
        // INVISIBLE keeps the icon's space in the row.
        if (member.getApprovedBy() != 0) {
            holder.removeImage.setVisibility(View.INVISIBLE);
        } else {
            holder.removeImage.setVisibility(View.VISIBLE);
        }

        holder.removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time against the bound member, so the tap does nothing if
                // that member's approvedBy became nonzero after binding.
                if (member.getApprovedBy() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure you want to edit this item?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Both branches build the same bundle: producttype, additional set to
                            // false, isaddeditconfirmed set to 2 and the tapped position as
                            // editPosition. Only the screen number passed to openScreen differs:
                            // 84 for "regular" and 87 for any other type.
                            if (productType.equalsIgnoreCase("regular")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("producttype", productType);
                                bundle.putBoolean("additional", false);
                                bundle.putInt("isaddeditconfirmed", 2);
                                bundle.putInt("editPosition", position);
                                activity.openScreen(84, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("producttype", productType);
                                bundle.putBoolean("additional", false);
                                bundle.putInt("isaddeditconfirmed", 2);
                                bundle.putInt("editPosition", position);
                                activity.openScreen(87, bundle);
                            }
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Hands the finished builder, with the activity, to
                    // AppUtils.styleAlertButtons; the builder is not shown directly in this
                    // method.
                    AppUtils.styleAlertButtons(builder, activity);
                }
            }
        });
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_quatebex, parent, false);
        MemberHolder holder = new MemberHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class MemberHolder extends RecyclerView.ViewHolder {
        ImageView removeImage, cartImage;
        TextView relationText, nameText;
        public MemberHolder(View itemView) {
            super(itemView);

            removeImage = itemView.findViewById(R.id.imgRemove);
            cartImage = itemView.findViewById(R.id.imgCart);
            relationText = itemView.findViewById(R.id.txtRelation);
            nameText = itemView.findViewById(R.id.txtName);
        }
    }
}
