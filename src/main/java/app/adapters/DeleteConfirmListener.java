/*
 * Handles the Yes button of the image-delete dialog. It shows the loading indicator, then posts
 * the detail number, image code and user number as a form to the reimbursement-image removal
 * endpoint with the current auth token. The asynchronous reply goes to DeleteResponseCallback,
 * which keeps this listener to reach the adapter and the list position.
 */
package app.adapters;

import android.content.DialogInterface;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import okhttp3.FormBody;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ImageListAdapter adapter;
    final String detNo;
    final String imageCode;
    final String userNo;
    /**
     * The position is fixed when the dialog is created and is later used by DeleteResultRunnable
     * to remove the row.
     */
    final int position;

    DeleteConfirmListener(ImageListAdapter adapter, String detNo, String imageCode, String userNo, int position) {
        this.adapter = adapter;
        this.detNo = detNo;
        this.imageCode = imageCode;
        this.userNo = userNo;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.adapter.activity.showLoadingMessage();

        // String.valueOf turns a null detNo or userNo into the text "null".
        FormBody body = new FormBody.Builder()
                .add("detno", String.valueOf(this.detNo))
                .add("sendimagecode", this.imageCode)
                .add("userno", String.valueOf(this.userNo))
                .build();

        ApiRequestBuilder.setAppContext(this.adapter.activity);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "removereimbursementimage/members")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new DeleteResponseCallback(this));
    }
}
