/*
 * Yes-button handler of the delete-image dialog built by ImageListAdapter. It holds the three form
 * values and the row position. It shows a loading message and posts detno, loacode and userno to
 * removeloaimage/members with the current auth token. DeleteImageCallback later reaches this
 * object's adapter and position to finish the work.
 */
package app.selrolor;

import android.content.DialogInterface;

import okhttp3.FormBody;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;

class DeleteImageClickListener implements DialogInterface.OnClickListener {
    final ImageListAdapter adapter;
    final String detNo;
    final String loaCode;
    final int position;
    final String userNo;

    DeleteImageClickListener(ImageListAdapter adapter, String detNo, String loaCode, String userNo, int position) {
        this.adapter = adapter;
        this.detNo = detNo;
        this.loaCode = loaCode;
        this.userNo = userNo;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The loading message stays until DeleteImageErrorTask or DeleteImageResultTask hides it
        // on the UI thread.
        this.adapter.activity.showLoadingMessage();
        // String.valueOf keeps a null field from failing here: it is sent as the text "null".
        FormBody formBody = new FormBody.Builder()
                .add("detno", String.valueOf(this.detNo))
                .add("loacode", String.valueOf(this.loaCode))
                .add("userno", String.valueOf(this.userNo))
                .build();
        ApiRequestBuilder.setAppContext(this.adapter.activity);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "removeloaimage/members")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new DeleteImageCallback(this));
    }
}
