/*
 * Runs on the UI thread after a failed checkpoint request and posts ShowErrorRunnable to alert the
 * user.
 */
package app.dashboard.habits;

class FailureRunnable implements Runnable {
    final CheckpointCallback callback;

    FailureRunnable(CheckpointCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.activity.runOnUiThread(new ShowErrorRunnable(FailureRunnable.this));
    }
}
