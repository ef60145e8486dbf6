package app.dashboard.habits;

import app.util.AppUtils;

class ResponseRunnable implements Runnable {
    final CheckpointCallback callback;
    final String body;

    ResponseRunnable(CheckpointCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        // The count is checked together with the body, so the fifth checkpoint goes on to save the
        // reward only when no error is returned. The loading indicator stays up into saveHabitReward.
        if (callback.completedCount == 4 && !body.contains("error_code")) {
            // save habit completion
            callback.adapter.fragment.markCompletionPending();

            callback.adapter.saveHabitReward(callback.habitId);
        }
        else if (body.contains("checkpoint_date")) {
            callback.adapter.fragment.loadHabits();
        }
        else if (body.contains("error_code")) {
            callback.adapter.activity.hideLoading();
            AppUtils.showAlert("an error has occured.", callback.adapter.activity);
        }
    }
}
