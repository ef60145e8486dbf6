/*
 * Shows the files picked while creating a reimbursement, with a Base64-decoded thumbnail for JPEG
 * and PNG entries and a placeholder icon for other types. A thumbnail tap sends a freshly decoded
 * bitmap to the ReimbursementCreateFragment for viewing. A delete tap asks for confirmation. The
 * removal then edits a DashboardData list chosen by mode, either getOrFiles() or the details of
 * one official receipt group. After rebinding, the adapter asks the fragment to hide its images
 * once that list is empty. Rows are read from items, so a removal is visible only when items is
 * the list that mode selects.
 */
package app.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import app.attachment.image.ReimbursementCreateFragment;
import app.claims.CodeEntry;
import app.config.DashboardData;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class PaymentImageAdapter extends RecyclerView.Adapter<PaymentImageAdapter.PaymentImageViewHolder>{
    private DashboardActivity activity;
    private ArrayList<CodeEntry> items;
    private ReimbursementCreateFragment listener;
    /**
     * Values 0 and 1 both select DashboardData.getOrFiles(); any other value selects the details
     * of the group at position.
     */
    private int mode = 0;
    /**
     * Index into DashboardData.getOfficialReceipts(). It is read only when mode is neither 0 nor 1.
     */
    private int position = 0;

    public PaymentImageAdapter(ArrayList<CodeEntry> items, ReimbursementCreateFragment listener, DashboardActivity activity, int mode, int position) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;

        this.mode = mode;
        this.position = position;
    }

    /**
     * The parameter is the row index and hides the field of the same name, so the group index is
     * read as PaymentImageAdapter.this.position.
     */
    private void confirmRemove(int position){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Are you sure you want to remove this file?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // modes 0 and 1 edit the service list, other modes the details of the selected group
                switch (mode){
                    case 0:
                    case 1:
                        DashboardData.getOrFiles().remove(position);
                        break;
                    default:
                        DashboardData.getOfficialReceipts().get(PaymentImageAdapter.this.position).getDetails().remove(position);
                        break;
                }

                notifyDataSetChanged();

                // The emptiness check reads the same list the switch edited. Example: with mode 2,
                // position 0 and one detail left, removing row 0 empties
                // getOfficialReceipts().get(0).getDetails(), and hideOrImages() runs. With two
                // details left it does not run.
                if(mode == 0 || mode == 1){
                    if(DashboardData.getOrFiles().size() == 0){
                        listener.hideOrImages();
                    }
                }else if(DashboardData.getOfficialReceipts().get(PaymentImageAdapter.this.position).getDetails().size() == 0){
                    listener.hideOrImages();
                }
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Display is handed to AppUtils.styleAlertButtons; this method never calls create() or
        // show().
        AppUtils.styleAlertButtons(alert, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentImageViewHolder holder, int position) {
        CodeEntry entry = items.get(position);
        holder.title.setText(entry.getName());

        // Case is ignored, so "JPG" is decoded while "pdf" gets the placeholder. Both branches set
        // the icon visible, so a recycled icon is shown either way.
        if(entry.getFileType().equalsIgnoreCase("jpeg") || entry.getFileType().equalsIgnoreCase("jpg") || entry.getFileType().equalsIgnoreCase("png")){
            holder.icon.setImageBitmap( AppUtils.decodeBase64Bitmap(entry.getBase64()));
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            // placeholder icon for files that are not images
            holder.icon.setImageResource(R.drawable.file_placeholder);
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.showViewImage(AppUtils.decodeBase64Bitmap(entry.getBase64()));
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged() after each removal rebinds every row, so after a removal
                // this listener carries the row's new index.
                confirmRemove(position);
            }
        });
    }

    @NonNull
    @Override
    public PaymentImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        return new PaymentImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PaymentImageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView icon;
        ImageView deleteButton;

        public PaymentImageViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);
            deleteButton = itemView.findViewById(R.id.imgDelete);
        }
    }
}
