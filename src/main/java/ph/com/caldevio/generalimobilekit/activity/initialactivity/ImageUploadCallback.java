/*
 * Receives the profile image upload result on an OkHttp thread and posts a runnable to the
 * dashboard's UI thread for each outcome: transport failure, unparsable JSON, or a parsed body.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import logging.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for image upload.
 */
class ImageUploadCallback implements Callback {

    final DashboardActivity activity;
    /**
     * Name of the encoded image, passed to updateProfileImage once the upload succeeds.
     */
    final String fileName;

    ImageUploadCallback(DashboardActivity activity, String encodedImageName) {
        this.activity = activity;
        this.fileName = encodedImageName;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        activity.runOnUiThread(new ImageUploadNetworkErrorRunnable(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            final String resStr = response.body().string();
            Logger.log("print", "uploadmemberprofileimage: " + resStr);

            // Parsing happens off the UI thread. A JSONException here posts the JSON error
            // runnable instead of the response runnable.
            JSONObject jsonData = new JSONObject(resStr);
            activity.runOnUiThread(new ImageUploadResponseRunnable(this, resStr, jsonData));
        } catch (JSONException e) {
            activity.runOnUiThread(new ImageUploadJsonErrorRunnable(this));
        } catch (IOException e) {
            // A read failure goes through onFailure, so it shows the same network alert as a
            // failed request.
            onFailure(call, e);
        }
    }
}
