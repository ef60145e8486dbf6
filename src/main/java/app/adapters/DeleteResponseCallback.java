/*
 * Receives the OkHttp result of the delete request on a background thread and moves the outcome to
 * the UI thread. A transport failure goes to ConnectionErrorRunnable, and any received response
 * goes to DeleteResultRunnable.
 */
package app.adapters;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class DeleteResponseCallback implements Callback {
    final DeleteConfirmListener confirmListener;

    DeleteResponseCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.confirmListener.adapter.activity.runOnUiThread(new ConnectionErrorRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, because string() blocks until the whole body
        // arrives. Non-2xx responses also land here and are judged only by their text.
        final String responseStr = response.body().string();
        this.confirmListener.adapter.activity.runOnUiThread(new DeleteResultRunnable(this, responseStr));
    }
}
