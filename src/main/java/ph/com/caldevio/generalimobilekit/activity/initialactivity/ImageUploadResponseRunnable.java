/*
 * Applies an image-upload response on the UI thread. On success it stores the activity's
 * encodedImage as the member's profile picture, saves the auth token, profile and member info
 * through UserPrefs, shows a confirmation, clears the image loader caches and reloads the profile
 * image. Other bodies hide loading and show a status reason or the message.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.UserPrefs;
import app.util.AppUtils;

import app.config.AppState;

import org.json.JSONObject;

class ImageUploadResponseRunnable implements Runnable {
    final ImageUploadCallback callback;
    final String body;
    final JSONObject json;

    ImageUploadResponseRunnable(ImageUploadCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // success is tested first on the raw body text, so a body containing both success and
        // status_code is treated as success.
        if (body.contains("success")) {
            callback.activity.self.hideLoading();

            // AppState is updated before saving, so the persisted member info carries the new
            // picture.
            AppState.memberInfo.profilePicture = callback.activity.encodedImage;

            UserPrefs perf = new UserPrefs(callback.activity.self);
            perf.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

            AppUtils.showAlert("Image has been successfully updated.", callback.activity.self);

            // Drop cached copies so the new profile image is shown
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // Reload the profile and photoUrl only after both caches are cleared, otherwise the old
            // cached image could be served, or a clear could delete the file a reload just cached.
            callback.activity.refreshListener.updateProfileImage(callback.fileName);
            imageLoader.displayImage(AppState.memberInfo.photoUrl, callback.activity.profileImage, callback.activity.imageLoadOptions);
        } else if (body.contains("status_code")) {
            JSONObject jsonCode = json.optJSONObject("status_code");
            callback.activity.self.hideLoading();
            AppUtils.showAlert(jsonCode.optString("reason"), callback.activity.self);
        } else if (json.optString("message").contains("error")) {
            callback.activity.self.hideLoading();
            AppUtils.showAlert(json.optString("message"), callback.activity.self);
        } else {
            callback.activity.self.hideLoading();
            AppUtils.showAlert(json.optString("message"), callback.activity.self);
        }
    }
}
