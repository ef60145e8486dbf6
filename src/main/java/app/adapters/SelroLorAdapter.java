/*
 * Shows the images attached to a reimbursement record, three per row, and lets the user delete
 * single images on the server. A slot loads its file through Universal Image Loader when the name
 * ends in jpg, jpeg or png, shows a generic file icon for other names, and is cleared for a blank
 * name. ReimbursementDetailsFragment supplies the deleteRequested flag that reveals the delete
 * icons and the preview shown when an image is tapped; setDeleteMode rebinds the rows after that
 * flag changes. A confirmed delete posts the slot's detail number to the mobile portal and, when
 * the reply contains "success", calls the fragment's loadCategoryImages.
 */
package app.adapters;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

import app.attachment.image.ReimbursementDetailsFragment;
import app.config.AppState;
import app.config.GlobalState;
import app.config2.AppConfig;
import ph.ProfileRecord;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Each row holds up to three attachments from one ProfileRecord: image1, image2 and image3 go to
 * slots 1, 2 and 3. Each slot has its own delete icon.
 */
public class SelroLorAdapter extends RecyclerView.Adapter<SelroLorAdapter.SelroLorViewHolder> {

    private List<ProfileRecord> items;
    private DisplayImageOptions imageOptions;

    private ReimbursementDetailsFragment detailsFragment;
    private DashboardActivity activity;

    public SelroLorAdapter(List<ProfileRecord> items, ReimbursementDetailsFragment detailsFragment, DashboardActivity activity){

        // One options object serves every slot: loaded images are cached in memory and on disk, so
        // rebinding after a delete-mode change or reload can draw from cache.
        this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        this.items = items;
        this.detailsFragment = detailsFragment;
        this.activity = activity;

    }

    @Override
    public void onBindViewHolder(SelroLorViewHolder holder, final int position) {

        final ProfileRecord record = items.get(position);

        // A blank value clears the slot: no image, no click action and a hidden delete icon.
        if( !record.getImage1().trim().isEmpty() ){
            // The extension is the text after the last dot; for "scan.PNG" substring gives ".PNG",
            // the replace drops the dot, and the case-insensitive check accepts "PNG", while
            // "form.pdf" gives "pdf" and gets the file icon.
            String extension = record.getImage1().substring(record.getImage1().lastIndexOf(".")).replace(".", "");
            if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") ) {
                // The stored value itself is the address handed to the image loader.
                ImageLoader.getInstance().displayImage(record.getImage1(), holder.image1, imageOptions);
                holder.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The preview uses the drawable already in the view instead of reloading
                        // the file; if it is not a BitmapDrawable or not yet set, the cast or
                        // getBitmap throws, the catch ignores it and the tap does nothing.
                        try {

                            if (!record.getImage1().trim().isEmpty() ) {

                                final BitmapDrawable drawable = (BitmapDrawable) holder.image1.getDrawable();
                                detailsFragment.showImagePreview(drawable.getBitmap());
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }else{
                holder.image1.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
            }
            // The delete icon appears for any non-blank slot, image or other file, but only while
            // the fragment's deleteRequested flag is set.
            if(detailsFragment.deleteRequested)
                holder.deleteIcon1.setVisibility(View.VISIBLE);
            else
                holder.deleteIcon1.setVisibility(View.GONE);
        } else {
            // Cancelling the pending load keeps a download started for this recycled view's
            // earlier row from filling a slot that is now empty.
            ImageLoader.getInstance().cancelDisplayTask(holder.image1);
            holder.image1.setImageDrawable(null);
            holder.image1.setOnClickListener(null);
            holder.deleteIcon1.setVisibility(View.GONE);
        }
        // Slot 2 follows the same rules as slot 1, with image2, deleteIcon2 and detNo2.
        if( !record.getImage2().trim().isEmpty() ) {
            String extension = record.getImage2().substring(record.getImage2().lastIndexOf(".")).replace(".", "");
            if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") ) {
                ImageLoader.getInstance().displayImage(record.getImage2(), holder.image2, imageOptions);
                holder.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            if (!record.getImage2().trim().isEmpty() ) {

                            final BitmapDrawable drawable = (BitmapDrawable) holder.image2.getDrawable();
                            detailsFragment.showImagePreview(drawable.getBitmap());
                             }
                        } catch (Exception ex) {

                        }
                    }
                });
            }else{
                holder.image2.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
            }
            if (detailsFragment.deleteRequested)
                holder.deleteIcon2.setVisibility(View.VISIBLE);
            else
                holder.deleteIcon2.setVisibility(View.GONE);

        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.image2);
            holder.image2.setImageDrawable(null);
            holder.image2.setOnClickListener(null);
            holder.deleteIcon2.setVisibility(View.GONE);
        }//Title
        // Slot 3 repeats the same handling with image3, deleteIcon3 and detNo3.
        if( !record.getImage3().trim().isEmpty() ){
            String extension = record.getImage3().substring(record.getImage3().lastIndexOf(".")).replace(".", "");

            if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") ){
                ImageLoader.getInstance().displayImage( record.getImage3(), holder.image3, imageOptions);
                holder.image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!record.getImage3().trim().isEmpty()){
                                final BitmapDrawable drawable = (BitmapDrawable) holder.image3.getDrawable();
                                detailsFragment.showImagePreview(drawable.getBitmap());
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }else {
                holder.image3.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
            }
            if( detailsFragment.deleteRequested )
                holder.deleteIcon3.setVisibility(View.VISIBLE);
            else
                holder.deleteIcon3.setVisibility(View.GONE);

        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.image3);
            holder.image3.setImageDrawable(null);
            holder.image3.setOnClickListener(null);
            holder.deleteIcon3.setVisibility(View.GONE);
        }



        // Listeners are set on every bind even when the icon is hidden; a GONE view takes no taps,
        // so only visible icons start a delete. Each passes its own slot's detail number, which
        // becomes the "detno" form field.
        holder.deleteIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDeleteImage(record.getDetNo1());
            }
        });

        holder.deleteIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDeleteImage(record.getDetNo2());
            }
        });

        holder.deleteIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirmDeleteImage(record.getDetNo3());
            }
        });
    }

    /**
     * Rebinds the rows so the delete icons follow the details screen's delete mode.
     */
    public void setDeleteMode() {
        notifyDataSetChanged();
    }

    @Override
    public SelroLorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_loa_view_images, parent, false);
        return new SelroLorViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three image views and their delete icons once per inflated row.
     */
    public class SelroLorViewHolder extends RecyclerView.ViewHolder{

        ImageView image1;
        ImageView image2, image3;
        ImageView deleteIcon1;
        ImageView deleteIcon2, deleteIcon3;


        public SelroLorViewHolder(View view) {
            super(view);

            image1 = (ImageView)view.findViewById(R.id.img1);
            image2 = (ImageView) view.findViewById(R.id.img2);
            image3 = (ImageView)view.findViewById(R.id.img3);
            deleteIcon1 = (ImageView) view.findViewById(R.id.imgDelete1);
            deleteIcon2 = (ImageView) view.findViewById(R.id.imgDelete2);
            deleteIcon3 = (ImageView) view.findViewById(R.id.imgDelete3);


        }
    }

    /**
     * Asks before deleting and, on Yes, posts the attachment's imageId with the reimbursement id
     * kept in GlobalState and the user number from AppState.profile.
     */
    public void confirmDeleteImage(final int imageId){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The loading message stays up until one of the callbacks below hides it.
                activity.showLoadingMessage();

                FormBody formBody = new FormBody.Builder()
                        .add("detno", String.valueOf(imageId))
                        .add("sendimagecode", String.valueOf(GlobalState.getReimbursementId()))
                        .add("userno", String.valueOf( AppState.profile.userNo ))
                        .build();

                // The request builder gets the activity as its context before the request is
                // created; the header value comes from AppState.authToken.authHeader.
                ApiRequestBuilder.setAppContext(activity);
                ApiRequestBuilder.create( AppConfig.mobilePortalUrl + "removereimbursementimage/members" )
                        .postBody(formBody)
                        .replaceAuthHeader( AppState.authToken.authHeader )
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                                // OkHttp runs enqueue callbacks off the main thread, so hiding the
                                // loader and showing the alert are posted to the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {

                                // The body is read here on the callback thread because reading it
                                // is network I/O and it can be consumed only once; the UI runnable
                                // then uses the saved text.
                                final String responseText = response.body().string();

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Success is judged only by the reply text containing
                                        // "success" anywhere, whatever the HTTP status; any other
                                        // reply just hides the loading message with no alert.
                                        if( responseText.contains("success") ){

                                            // The fragment's images are reloaded before the
                                            // loading message is hidden, so the deleted image
                                            // leaves the list only after the server's reply.
                                            detailsFragment.loadCategoryImages();
                                            activity.hideLoading();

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
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
