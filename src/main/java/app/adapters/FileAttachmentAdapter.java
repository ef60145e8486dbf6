/*
 * Binds the payment attachment list to rows that show each entry's name and a thumbnail. JPEG and
 * PNG entries get a bitmap decoded from their Base64 data, and any other type gets a placeholder
 * icon. Taps go to the PaymentDetailsFragment: a thumbnail tap previews the decoded image, and a
 * delete tap asks for confirmation before removing the entry from the fragment's attachments list
 * and rebinding. Rows are read from the adapter's own files list but deleted from
 * listener.attachments, so a removal shows in the rows only when both refer to the same list.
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

import app.attachment.image.PaymentDetailsFragment;
import app.claims.CodeEntry;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Lists the attachments picked for a payment. Each CodeEntry carries the shown name in getName(),
 * the file extension in getFileType() and Base64 image data in getBase64().
 */
public class FileAttachmentAdapter extends RecyclerView.Adapter<FileAttachmentAdapter.FileViewHolder>{
    private DashboardActivity activity;
    private ArrayList<CodeEntry> files;
    private PaymentDetailsFragment listener;

    public FileAttachmentAdapter(ArrayList<CodeEntry> files, PaymentDetailsFragment listener, DashboardActivity activity) {
        this.activity = activity;
        this.listener = listener;
        this.files = files;
    }

    /**
     * The position is the adapter index captured at bind time. Removal is followed by
     * notifyDataSetChanged(), so every row is rebound and each delete listener receives its new
     * index. For example, after index 1 of three is removed, the former index 2 rebinds as 1.
     */
    private void confirmRemove(int position){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Are you sure you want to remove this file?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.attachments.remove(position);
                notifyDataSetChanged();

                // Only the removal that empties the list calls hideImages(); earlier removals just
                // rebind.
                if(listener.attachments.size() == 0){
                    listener.hideImages();
                }
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The builder is handed to AppUtils.styleAlertButtons along with the activity; this method
        // itself never calls create() or show().
        AppUtils.styleAlertButtons(alert, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        CodeEntry entry = files.get(position);
        holder.title.setText(entry.getName());

        // The extension test ignores case, so "JPG" or "Png" are decoded, while any other
        // extension, such as "pdf", gets the placeholder.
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
                // The Base64 data is decoded again on each tap rather than reused from the
                // thumbnail, and with a null listener the tap is ignored.
                if(listener != null){
                    listener.showImagePreview(AppUtils.decodeBase64Bitmap(entry.getBase64()));
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove(position);
            }
        });
    }

    /**
     * Rebinds every row after the shared list has changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView icon;
        ImageView deleteButton;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);
            deleteButton = itemView.findViewById(R.id.imgDelete);
        }
    }
}
