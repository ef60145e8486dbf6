/*
 * Applies the delete reply on the UI thread. A body containing the case-sensitive substring
 * "success" removes the row at the listener's stored position. Either way the loading indicator is
 * hidden, and no message is shown on other replies.
 */
package app.adapters;

class DeleteResultRunnable implements Runnable {
    final DeleteResponseCallback callback;
    final String responseBody;
    DeleteResultRunnable(DeleteResponseCallback callback, String responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        if (this.responseBody.contains("success")) {
            this.callback.confirmListener.adapter.removeAt(this.callback.confirmListener.position);
            this.callback.confirmListener.adapter.activity.hideLoading();
        } else {
            this.callback.confirmListener.adapter.activity.hideLoading();
        }
    }
}
