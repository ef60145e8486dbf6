/*
 * Runs on the UI thread with the delete response body. It removes the row at the stored position
 * only when the body contains "success", and it hides the loading message in both cases.
 */
package app.selrolor;

class DeleteImageResultTask implements Runnable {
    final DeleteImageCallback callback;
    final String body;

    DeleteImageResultTask(DeleteImageCallback deleteImageCallback, String body) {
        this.callback = deleteImageCallback;
        this.body = body;
    }

    @Override
    public void run() {
        // A case-sensitive substring test on the raw body; no JSON is parsed.
        if (this.body.contains("success")) {
            this.callback.clickListener.adapter.removeItem(this.callback.clickListener.position);
            this.callback.clickListener.adapter.activity.hideLoading();
            return;
        }
        this.callback.clickListener.adapter.activity.hideLoading();
    }
}
