package app.adapters;

import java.io.IOException;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

/**
 * Network callback for the image delete; every UI update goes through runOnUiThread, because views
 * may only be changed on the main thread.
 */
class DeleteResponseCallback implements f_2 {
    final DeleteConfirmListener confirmListener;

    DeleteResponseCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void a(e_2 call, IOException e) {
        this.confirmListener.adapter.activity.runOnUiThread(new ConnectionErrorRunnable(this));
    }

    @Override
    public void b(e_2 call, d0_2 response) throws IOException {
        // The response string is built here, off the main thread, and only the string is handed to
        // the UI thread.
        final String responseStr = response.a().h();
        this.confirmListener.adapter.activity.runOnUiThread(new DeleteResultRunnable(this, responseStr));
    }
}
