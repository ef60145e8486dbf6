/*
 * OkHttp callback for the image delete request. OkHttp calls both methods off the UI thread, so
 * each hands a Runnable to the activity. A failure leads to the connection alert; a response
 * passes its body text on so the caller can decide whether to remove the row.
 */
package app.selrolor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DeleteImageCallback implements Callback {
    final DeleteImageClickListener clickListener;

    DeleteImageCallback(DeleteImageClickListener deleteImageClickListener) {
        this.clickListener = deleteImageClickListener;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        this.clickListener.adapter.activity.runOnUiThread(new DeleteImageErrorTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here in the background, because string() consumes the network stream,
        // and only the resulting text goes to the UI thread.
        final String body = response.body().string();
        this.clickListener.adapter.activity.runOnUiThread(new DeleteImageResultTask(this, body));
    }
}
