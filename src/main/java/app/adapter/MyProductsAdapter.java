/*
 * Shows the member's products in a RecyclerView with the name and peso premium on each row. On
 * every bind it passes the current set of premiums to the QuatebexFragment, and it offers removal
 * through a YES/CANCEL dialog that posts to the remove endpoint. Whether removal is offered
 * depends only on birthDate containing "1900". The prices list mirrors products by index and is
 * created once, so the adapter expects a fixed product list. Network results arrive on an OkHttp
 * thread, and each view or alert change is posted back with runOnUiThread.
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

import java.io.IOException;
import java.util.ArrayList;

import app.quatebex.QuatebexFragment;
import app.enrollment.ClassGroup;
import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

public class MyProductsAdapter extends RecyclerView.Adapter<MyProductsAdapter.ProductViewHolder> {

    /**
     * Row data. This adapter only reads it and never modifies it.
     */
    private ArrayList<ClassGroup> products;
    /**
     * Receives showTotal on every bind, and its productsContainer is hidden after a successful
     * removal.
     */
    private QuatebexFragment callback;
    private String birthDate;
    /**
     * Holds one premium per product index. Slots for rows not yet bound stay at 0.00.
     */
    private ArrayList<Double> prices;
    DashboardActivity activity;

    /**
     * Unlike FlaggedProductsAdapter there is no read-only switch; birthDate alone controls the
     * remove button.
     */
    public MyProductsAdapter(QuatebexFragment callback, DashboardActivity activity, ArrayList<ClassGroup> products, String birthDate) {
        this.activity = activity;
        this.products = products;
        this.callback = callback;
        this.birthDate = birthDate;
        prices = new ArrayList<>();
        // One placeholder per product, so prices.size() equals products.size() at construction. An
        // empty products list gives an empty prices list and no rows.
        for (int i = 0; i < products.size(); i++) {
            prices.add(0.00);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView priceText, nameText;
        ImageView removeButton;
        public ProductViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            priceText = (TextView) view.findViewById(R.id.txtPrice);
            nameText = (TextView) view.findViewById(R.id.txtProductName);
            removeButton = (ImageView) view.findViewById(R.id.imgRemove);
        }
    }

    /**
     * Created on each bind with the product then shown in the row, so confirming acts on that
     * product even if the holder is later reused.
     */
    class RemoveClickListener implements View.OnClickListener {

        final ClassGroup product;
        final MyProductsAdapter adapter;

        RemoveClickListener(MyProductsAdapter adapter, ClassGroup product) {
            this.adapter = adapter;
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setMessage("Are you sure you want to delete this product?");
            builder.setPositiveButton("YES", new ConfirmRemoveListener(this));
            builder.setNegativeButton("CANCEL", new CancelRemoveListener(this));
            AppUtils.styleAlertButtons(builder, adapter.activity);
        }
    }

    static class ConfirmRemoveListener implements DialogInterface.OnClickListener {

        final RemoveClickListener listener;

        ConfirmRemoveListener(RemoveClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismisses first, then sends the request; removeProduct shows its own loading
            // message.
            dialog.dismiss();
            // Passes the product's enrollee code, type label and class number, which removeProduct
            // places in the query string.
            listener.adapter.removeProduct(
                    listener.product.getEnrolleeCode(),
                    listener.product.getType(),
                    listener.product.getClassNo()
            );
        }
    }

    static class CancelRemoveListener implements DialogInterface.OnClickListener {

        final RemoveClickListener listener;

        CancelRemoveListener(RemoveClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling leaves everything unchanged.
            dialog.dismiss();
        }
    }

    /**
     * Asks the server to remove one product for the principal taken from AppState.profile,
     * authenticating with AppState.authToken's token. The adapter's products list is left as is.
     */
    final void removeProduct(int enrolleeCode, String type, String classNo) {
        activity.showLoadingMessage();
        // Product type code expected by the remove endpoint
        int productType = 3;
        // Type labels become numeric codes. For example, "RIDER2" is sent as producttype=3, and an
        // unrecognised label such as "RIDER4" is sent as 0.
        switch (type) {
            case "PRODUCT":
                productType = 1;
                break;
            case "RIDER1":
                productType = 2;
                break;
            case "RIDER2":
                productType = 3;
                break;
            case "RIDER3":
                productType = 4;
                break;
            default:
                productType = 0;
                break;
        }
        Logger.log("print", AppConfig.mobilePortalUrl+"vebproducts/remove?" +
                "principalcode=" + AppState.profile.principalCode +
                "&enrolleecode=" + enrolleeCode +
                "&producttype=" + productType +
                "&classno=" + classNo
        );

        // The activity is set on ApiRequestBuilder before each request is built.
        ApiRequestBuilder.setAppContext(activity);
        ApiRequestBuilder
                .create(AppConfig.mobilePortalUrl+"vebproducts/remove?" +
                        "principalcode=" + AppState.profile.principalCode +
                        "&enrolleecode=" + enrolleeCode +
                        "&producttype=" + productType +
                        "&classno=" + classNo
                ).startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure hides the loader and then shows the internet-connection
                // alert.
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
                try {
                    // response.body().string() consumes the body, so it is kept in body for both
                    // logging and parsing.
                    final String body = response.body().string();
                    Logger.log("print", "vebproducts/remove: " + body);
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A success match hides the fragment's whole products container before
                            // the confirmation alert.
                            if (body.contains("success")) {
                                callback.productsContainer.setVisibility(View.GONE);
                                activity.hideLoading();
                                AppUtils.showAlert("Successfully removed.", activity);
                            }else if (body.contains("message")) {
                                // Inside the message branch, an "error" message is shown verbatim,
                                // an "Authorization" message opens LandingActivity, and any other
                                // message just clears the loader with no alert.
                                if (json.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                } else if (json.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndOpen(activity.getResources().getString(R.string.authorization_denied_message), activity,LandingActivity.class);
                                } else {
                                    activity.hideLoading();
                                }
                            }else if (body.contains("status_code")) {
                                activity.hideLoading();
                                JSONObject jsonObject= json.optJSONObject("status_code");
                                AppUtils.showAlert(jsonObject.optString("reason"), activity);
                            } else {
                                activity.hideLoading();
                            }
                        }
                    });
                }catch (JSONException e){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        ClassGroup product = products.get(position);
        // The remove button appears only when the birthDate string contains "1900". Otherwise it
        // is hidden, which also clears any visibility left over from a recycled row.
        if (birthDate.contains("1900")) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener((new RemoveClickListener(this, product)));
        } else {
            holder.removeButton.setVisibility(View.GONE);
        }
        holder.nameText.setText(product.getClassName());
        prices.set(position, product.getTotalPremium());
        callback.showTotal(prices);
        holder.priceText.setText(("\u20B1" + AppUtils.formatAmount(product.getTotalPremium())));
        // The row's spinner is hidden once the text has been set.
        holder.progressBar.setVisibility(View.GONE);
    }


    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_veb_my_products, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
