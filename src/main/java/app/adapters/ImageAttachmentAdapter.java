/*
 * Shows the attachments already stored for a reimbursement claim. JPEG and PNG images load
 * asynchronously from a URL decrypted out of each entry, and other types show a placeholder icon.
 * Loaded bitmaps are cached by row index so a thumbnail tap can open a preview in the
 * ReimbursementDetailsFragment. A delete tap asks for confirmation, then calls the portal's remove
 * endpoint with the detail number, the reimbursement id from GlobalState and the stored file name.
 * A success reply makes the fragment reload, and any other reply hides the loading indicator.
 * Whether the delete icon shows depends on the item count, readOnly and the claim status.
 */
package app.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.attachment.image.ReimbursementDetailsFragment;
import app.claims.Attachment;
import app.config.AppState;
import app.config.GlobalState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class ImageAttachmentAdapter extends RecyclerView.Adapter<ImageAttachmentAdapter.ImageAttachmentViewHolder>{
    private List<Attachment> items;
    private DashboardActivity activity;
    private ReimbursementDetailsFragment listener;
    /**
     * Runs parallel to items: slot i holds the bitmap loaded for row i, or null until that load
     * finishes. The constructor fills it with nulls so that set(position, ...) has a slot for
     * every row present at that time.
     */
    private ArrayList<Bitmap> bitmaps;
    boolean readOnly = false;

    /**
     * readOnly is unboxed into the boolean field, so it must not be null.
     */
    public ImageAttachmentAdapter(Boolean readOnly, List<Attachment> items, ReimbursementDetailsFragment listener, DashboardActivity activity) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
        this.readOnly = readOnly;
        bitmaps = new ArrayList<>();

        for(int i = 0; i < items.size(); i++){
            bitmaps.add(null);
        }
    }

    public void deleteAttachment(String detno, String sendImageCode, String filename){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.showLoadingMessage();

                // The v2 flag in AppConfig picks between the two path forms. Both carry the same
                // query parameters, with the user number and member code taken from
                // AppState.profile.
                String removeAttachment = "";

                if(AppConfig.useV2Endpoints){
                    removeAttachment = AppConfig.mobilePortalUrl + "removesendpaymentattachments/v2?detno="+detno + "&sendimagecode="+sendImageCode+"&userno="+ AppState.profile.userNo+"&membercode="+ AppState.profile.memberCode+"&filename="+filename;

                    Log.d("print", AppConfig.mobilePortalUrl + "removesendpaymentattachments/v2?detno="+detno + "&sendimagecode="+sendImageCode+"&userno="+ AppState.profile.userNo+"&membercode="+ AppState.profile.memberCode+"&filename="+filename);
                }
                else{
                    removeAttachment = AppConfig.mobilePortalUrl + "removesendpaymentattachments?detno="+detno + "&sendimagecode="+sendImageCode+"&userno="+ AppState.profile.userNo+"&membercode="+ AppState.profile.memberCode+"&filename="+filename;
                    Log.d("print", AppConfig.mobilePortalUrl + "removesendpaymentattachments?detno="+detno + "&sendimagecode="+sendImageCode+"&userno="+ AppState.profile.userNo+"&membercode="+ AppState.profile.memberCode+"&filename="+filename);
                }

                Log.d("print", removeAttachment);

                // The context is set on ApiRequestBuilder before the request is built, and the
                // stored auth token replaces the request's auth header.
                ApiRequestBuilder.setAppContext(activity);
                ApiRequestBuilder.create(removeAttachment)
                        .startRequest()
                        .replaceAuthHeader(AppState.authToken.token)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls back on a background thread, so hiding the loading
                                // indicator and showing the connection alert are moved to the UI
                                // thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read here, off the main thread, because reading it
                                // is blocking I/O. The resulting string is then captured by the UI
                                // runnable.
                                String responseBody = response.body().string();
                                Log.d("print", "removesendpaymentattachments: " + responseBody);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A plain substring test decides success: any body
                                        // containing "success" calls listener.loadMembers(), and
                                        // this branch does not call hideLoading() itself. Every
                                        // other reply only hides the loading indicator.
                                        if(responseBody.contains("success")){
                                            listener.loadMembers();
                                        }else{
                                            activity.hideLoading();
                                        }
                                    }
                                });
                            }
                        });

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageAttachmentViewHolder holder, int position) {
        Attachment entry = items.get(position);
        holder.title.setText(entry.getFileName());
        // The entry is stored as the icon's tag so that the async load callback can tell whether
        // this holder still shows the same entry when the image arrives.
        holder.icon.setTag(entry);

        Log.d("print", "img: "  +AppUtils.decryptWithKey("imageurl",entry.getImageUrl()));

        if(entry.getFileType().equalsIgnoreCase("jpeg") || entry.getFileType().equalsIgnoreCase("jpg") || entry.getFileType().equalsIgnoreCase("png")){
            ImageLoader.getInstance().loadImage(AppUtils.decryptWithKey("imageurl",entry.getImageUrl()), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmaps.set(position, loadedImage);
                    // Holders are recycled while loads run. If the icon has been rebound to
                    // another entry, its tag no longer matches and only the cache is updated. The
                    // cache write uses the position captured at bind time.
                    if (holder.icon.getTag() == entry) holder.icon.setImageBitmap(loadedImage);
                }
            });

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the image has loaded, its slot is null and the tap does nothing.
                    if(bitmaps.get(position) != null){
                        listener.showImagePreview(bitmaps.get(position));
                    }
                }
            });

        }else {
            // placeholder icon for files that are not images
            holder.icon.setImageResource(R.drawable.file_placeholder);
            // The listener is cleared because a recycled holder may still carry the preview
            // listener from an image row.
            holder.icon.setOnClickListener(null);

        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reimbursement id from GlobalState is sent as sendimagecode. The detail number and
                // the stored file name come from the attachment.
                deleteAttachment(String.valueOf(entry.getDetNo()),
                        String.valueOf(GlobalState.getReimbursementId()),
                        entry.getSysFileName());
            }
        });

    }

    @NonNull
    @Override
    public ImageAttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        return new ImageAttachmentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ImageAttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RoundedImageView icon;
        ImageView deleteButton;

        public ImageAttachmentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);
            deleteButton = itemView.findViewById(R.id.imgDelete);

            // deleting is only offered for claims under evaluation with more than one attachment
            if(items.size() == 1){
                deleteButton.setVisibility(View.GONE);
            }else if(items.size() == 2 && readOnly){
                deleteButton.setVisibility(View.GONE);
            }else if(!GlobalState.getStatus().equalsIgnoreCase("for evaluation") || items.size() == 1){
                // Example: with three attachments, readOnly true and status "For Evaluation", the
                // first two tests fail and the status matches ignoring case, so the icon stays
                // visible. With any other status it is hidden. Two attachments with readOnly false
                // and an evaluation status also keep it visible.
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
}
