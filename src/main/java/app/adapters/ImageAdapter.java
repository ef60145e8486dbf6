/*
 * Binds a list of Reminder entries to rows that show each name and either a decoded Base64
 * thumbnail for JPEG and PNG files or a placeholder icon. A delete tap asks for confirmation and
 * then removes that row index from one of three DashboardData lists, chosen by mode. Thumbnail
 * taps go to the AddImageFragment for a full view when one was supplied. The items list is only
 * read, so a removal appears on rebind only when items is the same list that mode selects.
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

import app.attachment.image.AddImageFragment;
import app.claims.Reminder;
import app.config.DashboardData;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Lists images being added. Each Reminder's getTagName() is the shown name, getBase64() the
 * Base64 image data and getExtension() the file extension.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>{
    private DashboardActivity activity;
    ArrayList<Reminder> items;
    private AddImageFragment listener;
    /**
     * Selects which DashboardData list removals edit: 1 means getOrFiles(), 2 means the details of
     * one official receipt group, and any other value, including the default 0, means
     * getAttachments().
     */
    private int mode = 0;
    /**
     * Group index into DashboardData.getOfficialReceipts(). It is used only in mode 2.
     */
    private int position = 0;

    /**
     * Leaves listener null, so icon taps do nothing. It also keeps mode 0, so removals go to
     * DashboardData.getAttachments().
     */
    public ImageAdapter(ArrayList<Reminder> items, DashboardActivity activity){
        this.activity = activity;
        this.items = items;
    }

    public ImageAdapter(ArrayList<Reminder> items, AddImageFragment listener, DashboardActivity activity, int mode, int position) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;

        this.mode = mode;
        this.position = position;
    }

    /**
     * The parameter is the row index and hides the field of the same name, which is why the group
     * index is read as ImageAdapter.this.position. Example: mode 2, group 1, row 0 removes element
     * 0 of getOfficialReceipts().get(1).getDetails().
     */
    private void confirmRemove(int position){
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage("Are you sure you want to remove this image?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // the mode selects which shared list this adapter edits
                if(mode == 1){
                    DashboardData.getOrFiles().remove(position);
                }else if(mode == 2){
                    DashboardData.getOfficialReceipts().get(ImageAdapter.this.position).getDetails().remove(position);
                }else{
                    DashboardData.getAttachments().remove(position);
                }

                // Rebinding every row, rather than notifying one removal, also gives each delete
                // listener the new index of its row.
                notifyDataSetChanged();
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AppUtils.styleAlertButtons(alert, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        Reminder entry = items.get(position);
        holder.title.setText(entry.getTagName());

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The Base64 data is decoded afresh on each tap instead of reusing the
                    // thumbnail bitmap.
                    listener.showViewImage(AppUtils.decodeBase64Bitmap(entry.getBase64()));
                }
            }
        });

        // Extensions are compared ignoring case, so "JPEG" and "jpg" are decoded, and anything
        // else, for example "pdf", falls to the placeholder.
        if(entry.getExtension().equalsIgnoreCase("jpeg") || entry.getExtension().equalsIgnoreCase("jpg") || entry.getExtension().equalsIgnoreCase("png")){
            holder.icon.setImageBitmap( AppUtils.decodeBase64Bitmap(entry.getBase64()));
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            // placeholder icon for files that are not images
            holder.icon.setImageResource(R.drawable.file_placeholder);
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed is the one from this row's latest bind; confirmRemove uses it
                // against the list selected by mode.
                confirmRemove(position);
            }
        });
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView icon;
        ImageView deleteButton;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);
            deleteButton = itemView.findViewById(R.id.imgDelete);
        }
    }
}
