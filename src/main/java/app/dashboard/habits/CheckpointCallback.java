/*
 * Receives the outcome of the checkpoint POST on an OkHttp thread and moves it to the UI thread:
 * failures go to FailureRunnable, responses to ResponseRunnable, and both read this object's
 * adapter, completedCount and habitId.
 */
package app.dashboard.habits;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import logging.Logger;

class CheckpointCallback implements Callback {
    final DashboardHabitAdapter adapter;
    final int completedCount;
    final int habitId;

    CheckpointCallback(DashboardHabitAdapter adapter, int completedCount, int habitId) {
        this.adapter = adapter;
        this.completedCount = completedCount;
        this.habitId = habitId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        adapter.activity.runOnUiThread(new FailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the UI thread, and passed on as text.
        final String body = response.body().string();
        Logger.log("print", "checkpoint: " + body);

        adapter.activity.runOnUiThread(new ResponseRunnable(this, body));
    }
}
