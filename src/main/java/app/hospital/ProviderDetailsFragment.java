/*
 * Shows one medical provider on a map, along with its address, contact, coordinator, room or
 * schedule, advisory, and driving distance and time from the device's position. The provider is a
 * hospital, a clinic, or a PharmacyInfo-typed coordinator, and it is chosen by providerType.
 * onCreateView binds the views, reads the provider JSON into one of three model fields, and builds
 * the location client. The map callback then centres the camera and fills the details with an
 * "N/A" distance. Each time the client connects, onConnected checks permissions, requestLocation
 * checks settings and reads the last known location, and loadDistance calls the Distance Matrix
 * service and writes the result back through showDistanceInfo on the UI thread. The navigation
 * button runs openDirections, which confirms through dialogs and then launches Waze, falling back
 * to Google Maps or a store page.
 */
package app.hospital;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

import model.ClinicInfo;
import models.HospitalInfo;
import model.PharmacyInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;

/**
 * The fragment is its own map, connection and click listener, so every callback shares the fields
 * below; from Checkable, isChecked navigates the host back the same way the back button does.
 */
public class ProviderDetailsFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener, Checkable {
    /**
     * Request code for the location-settings resolution dialog that requestLocation starts;
     * onActivityResult matches it and only logs whether the user accepted.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code for the runtime location permission prompt; the prompt is raised through the
     * host activity, so the permission result is delivered to that activity.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 321;
    /**
     * loadDistance appends "lat,long" for the origin, "&destinations=" with "lat,long", and
     * "&key=" to this base, for example origins=14.5,121.0&destinations=14.6,121.1&key=….
     */
    private static final String DISTANCE_API_URL =
            "https://maps.googleapis.com/maps/api/distancematrix/json?origins=";
    /**
     * Passed by requestLocation to loadDistance and sent as the key query parameter of every
     * distance request.
     */
    private static final String GMAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /**
     * Set by bindViews from rootView during onCreateView; onMapReady and showDistanceInfo write to
     * them, and the map callback only arrives after onCreateView has returned.
     */
    private ImageView backButton;
    private TextView providerNameView;
    private ImageView wazeButton;
    private TextView addressView;
    private TextView contactView;
    private TextView coordinatorView;
    private TextView coordinatorRoomView;
    private TextView distanceView;
    private TextView advisoryView;

    /**
     * Read once per successful settings check in requestLocation; it stays null when permissions
     * are missing or the device has no fix yet, and then no distance request is made.
     */
    private Location lastLocation;
    /**
     * Inflated layout that bindViews searches for every view reference.
     */
    private View rootView;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed = false;
    // The prompt is shown once per screen: its dialog pauses the screen, and each resume
    // connects again and lands in onConnected.
    private boolean locationPermissionAsked = false;
    /**
     * Host activity cast in bindViews; it is used for dialogs, runOnUiThread, permission prompts
     * and showFragment navigation.
     */
    private LandingActivity activity;

    /**
     * Assigned only in onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap googleMap;
    /**
     * Built once in readArguments and connected there, connected again on each onResume, and
     * disconnected in onPause.
     */
    private GoogleApiClient googleApiClient;


    /**
     * Read from the "numberkey" argument: 1 selects hospital, 2 selects clinic and 3 selects
     * coordinatorInfo. Any other value leaves all three models null and skips every provider
     * branch.
     */
    private int providerType;
    /**
     * Exactly one of these three models is set, by readArguments, to match providerType; the other
     * two stay null.
     */
    private HospitalInfo hospital;
    private ClinicInfo clinic;
    private PharmacyInfo coordinatorInfo;

    /**
     * Each resume reconnects, which leads to onConnected and reruns the permission and location
     * flow; this is why locationPermissionAsked guards the prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        // readArguments runs during onCreateView, before onResume, so the client already exists
        // here.
        googleApiClient.connect();
        resumed = true;
    }

    /**
     * Disconnects only a connected client, so pausing before a connection finishes leaves the
     * client alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        resumed = false;
    }

    /**
     * Called once the map requested by getMapAsync in onCreateView is ready. It sets the provider
     * name and the camera and fills the detail views with an "N/A; N/A" distance, which a later
     * loadDistance result overwrites.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;
        // Zoom buttons are shown; the map toolbar is hidden because navigation goes through the
        // button that runs openDirections.
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        showDistanceInfo("N/A; ", "N/A");

        if (providerType == 1) {
            providerNameView.setText(hospital.getName());

            // The fallback view is used only when both coordinates are empty; in every other case
            // both strings are parsed as doubles, so each must then hold a number.
            if (hospital.getLatitude().equalsIgnoreCase("") && hospital.getLongitude().equalsIgnoreCase("")) {
                // Fixed wide view at zoom 5 with no marker, since there is no position to mark.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(14.599512, 120.984222), 5, 0, 0)));
            } else {
                // The marker's info window is opened right away, so the provider name shows
                // without a tap.
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(hospital.getLatitude()),
                                Double.parseDouble(hospital.getLongitude())))
                        .title(hospital.getName())).showInfoWindow();
                // Zoom 15 with tilt 0 and bearing 0 centres straight down on the marker.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(Double.parseDouble(hospital.getLatitude()),
                                Double.parseDouble(hospital.getLongitude())), 15, 0, 0)));
            }
        } else if (providerType == 2) {
            // Same steps as the hospital branch, but ClinicInfo exposes public fields instead of
            // getters.
            providerNameView.setText(clinic.name);

            if (clinic.latitude.equalsIgnoreCase("") && clinic.longitude.equalsIgnoreCase("")) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(14.599512, 120.984222), 5, 0, 0)));
            } else {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(clinic.latitude),
                                Double.parseDouble(clinic.longitude)))
                        .title(clinic.name)).showInfoWindow();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(Double.parseDouble(clinic.latitude),
                                Double.parseDouble(clinic.longitude)), 15, 0, 0)));
            }
        } else if (providerType == 3) {
            // Same steps again for the PharmacyInfo model, through getters.
            providerNameView.setText(coordinatorInfo.getName());

            if (coordinatorInfo.getLatitude().equalsIgnoreCase("")
                    && coordinatorInfo.getLongitude().equalsIgnoreCase("")) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(14.599512, 120.984222), 5, 0, 0)));
            } else {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(coordinatorInfo.getLatitude()),
                                Double.parseDouble(coordinatorInfo.getLongitude())))
                        .title(coordinatorInfo.getName())).showInfoWindow();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(Double.parseDouble(coordinatorInfo.getLatitude()),
                                Double.parseDouble(
                                        coordinatorInfo.getLongitude())), 15, 0, 0)));
            }
        }
    }

    /**
     * Navigates to host fragment 2, the same target as the back button, and always returns true.
     */
    @Override
    public boolean isChecked() {
        activity.showFragment(2, null);
        return true;
    }

    /**
     * Suspension is ignored; the location flow starts again only through a later onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Runs when the navigation button is tapped. A missing geotag ends at a notice; otherwise one
     * or two confirmation dialogs lead to openWaze with the parsed coordinates.
     */
    public void openDirections() {
        // Read once per tap; values 1 and 2 add an extra data-usage confirmation before the launch
        // dialog.
        int appMode = GeneraliMobileKit.sponsoredDataMode;

        if (providerType == 1) {
            // Here one empty coordinate is enough to stop, unlike the both-empty test in
            // onMapReady, so the parseDouble calls in the later dialogs only see non-empty
            // strings.
            if (hospital.getLatitude().equalsIgnoreCase("") ||
                    hospital.getLongitude().equalsIgnoreCase("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                // Not cancelable, so the notice closes only through its Ok button, whose listener
                // does nothing beyond the dismissal.
                dialog.setCancelable(false);
                dialog.setMessage("Hi there, Geotag for this Provider is not yet specified."
                        + " We are working on this and expect updates soon.");
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }
                );
                dialog.create().show();

                // Returning here keeps the sponsored-mode and launch dialogs from being shown.
                return;
            }
        } else if (providerType == 2) {
            // Same geotag guard for the clinic's public fields.
            if (clinic.latitude.equalsIgnoreCase("") ||
                    clinic.longitude.equalsIgnoreCase("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setCancelable(false);
                dialog.setMessage("Hi there, Geotag for this Provider is not yet specified."
                        + " We are working on this and expect updates soon.");
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }
                );
                dialog.create().show();

                return;
            }
        } else if (providerType == 3) {
            // Same geotag guard for the PharmacyInfo model.
            if (coordinatorInfo.getLatitude().equalsIgnoreCase("") ||
                    coordinatorInfo.getLongitude().equalsIgnoreCase("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setCancelable(false);
                dialog.setMessage("Hi there, Geotag for this Provider is not yet specified."
                        + " We are working on this and expect updates soon.");
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }
                );
                dialog.create().show();

                return;
            }
        }

        // In sponsored data modes the user first has to agree to use their own data.
        if ((appMode == 1 || appMode == 2)) {
            // First dialog in sponsored modes; only its Yes button opens the launch confirmation,
            // so answering No ends the flow.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setMessage("This feature is not covered by Free Access. Use your data instead?");
            dialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This nested dialog repeats the non-sponsored launch confirmation
                            // below, so both modes end in the same openWaze call.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setCancelable(false);
                            dialog.setMessage("GenConnect will use Waze or your "
                                    + "default navigation app for directions. Open this"
                                    + " application?");
                            dialog.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int i) {
                                            // providerType is read again at click time; it does
                                            // not change after readArguments, so it picks the same
                                            // model that passed the geotag guard.
                                            if (providerType == 1) {
                                                openWaze(Double.parseDouble(
                                                        hospital.getLatitude()),
                                                        Double.parseDouble(hospital.getLongitude()));
                                            } else if (providerType == 2) {
                                                openWaze(Double.parseDouble(clinic.latitude),
                                                        Double.parseDouble(clinic.longitude));
                                            } else if (providerType == 3) {
                                                openWaze(Double.parseDouble(coordinatorInfo.getLatitude()),
                                                        Double.parseDouble(
                                                                coordinatorInfo.getLongitude()));
                                            }
                                        }
                                    }
                            );
                            // A null listener just dismisses the dialog without launching
                            // anything.
                            dialog.setNegativeButton("No", null);
                            dialog.create().show();
                        }
                    });

            dialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }
            );
            dialog.create().show();
        } else {
            // Modes other than 1 and 2 go straight to the launch confirmation.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setCancelable(false);
            dialog.setMessage("GenConnect will use Waze or your "
                    + "default navigation app for directions. Open this"
                    + " application?");
            dialog.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            if (providerType == 1) {
                                openWaze(Double.parseDouble(
                                        hospital.getLatitude()),
                                        Double.parseDouble(hospital.getLongitude()));
                            } else if (providerType == 2) {
                                openWaze(Double.parseDouble(clinic.latitude),
                                        Double.parseDouble(clinic.longitude));
                            } else if (providerType == 3) {
                                openWaze(Double.parseDouble(coordinatorInfo.getLatitude()),
                                        Double.parseDouble(
                                                coordinatorInfo.getLongitude()));
                            }
                        }
                    }
            );
            dialog.setNegativeButton("No", null);
            dialog.create().show();
        }
    }

    /**
     * Asks the settings service whether a high-accuracy request would be met (10 s interval, 2 s
     * fastest). No updates are subscribed; on success it reads the last known location once and
     * starts loadDistance.
     */
    protected void requestLocation() {

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The check is asynchronous; the result arrives in onResult below, after the connected
        // client has handled it.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    // Settings are satisfied, so try to read a location and, if one exists, the
                    // distance.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger.log("LOCATION REQUEST", "SUCCESS");
                        // On Android 6 and later both fine and coarse permissions must be granted
                        // at runtime before getLastLocation is called.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission
                                            .ACCESS_COARSE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                lastLocation =
                                        LocationServices.FusedLocationApi
                                                .getLastLocation(googleApiClient);
                            } else {
                                if (ContextCompat.checkSelfPermission(getContext(),
                                        Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_DENIED
                                        || ContextCompat.checkSelfPermission(getContext(),
                                                Manifest.permission
                                                        .ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_DENIED) {
                                    ActivityCompat
                                            .requestPermissions(activity,
                                                new String[] {Manifest.permission
                                                    .ACCESS_FINE_LOCATION,
                                                    Manifest.permission
                                                    .ACCESS_COARSE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            }
                        } else {
                            // Below Android 6, location permissions are granted at install, so the
                            // location is read directly.
                            lastLocation = LocationServices.FusedLocationApi
                                    .getLastLocation(googleApiClient);
                        }

                        // A null location, for example when the device has no fix yet, skips the
                        // request and leaves "N/A; N/A" on screen.
                        if (lastLocation != null) {
                            if (providerType == 1) {
                                // An empty coordinate string becomes 0.0 instead of being parsed.
                                loadDistance(lastLocation.getLatitude(),
                                        lastLocation.getLongitude(),
                                        hospital.getLatitude().isEmpty() ? 0.0
                                                : Double.parseDouble(hospital.getLatitude()),
                                        hospital.getLongitude().isEmpty() ? 0.0
                                                : Double.parseDouble(hospital.getLongitude()),
                                        GMAPS_API_KEY);
                            } else if (providerType == 2) {
                                // An empty latitude or longitude is sent as 0.0, so the request
                                // still goes out. The hospital branch above does the same.
                                Double latitude = 0.0;
                                Double longtitude = 0.0;

                                if (!clinic.latitude.isEmpty()) {
                                    latitude = Double.valueOf(clinic.latitude);
                                }

                                if (!clinic.longitude.isEmpty()) {
                                    longtitude = Double.valueOf(clinic.longitude);
                                }

                                loadDistance(lastLocation.getLatitude(),
                                        lastLocation.getLongitude(),
                                        latitude,
                                        longtitude,
                                        GMAPS_API_KEY);
                            } else if (providerType == 3) {
                                // Same empty-to-0.0 handling as the clinic branch, for the
                                // PharmacyInfo model.
                                Double latitude = 0.0;
                                Double longtitude = 0.0;

                                if (!coordinatorInfo.getLatitude().isEmpty()) {
                                    latitude = Double.valueOf(coordinatorInfo.getLatitude());
                                }

                                if (!coordinatorInfo.getLongitude().isEmpty()) {
                                    longtitude = Double.valueOf(coordinatorInfo.getLongitude());
                                }

                                loadDistance(lastLocation.getLatitude(),
                                        lastLocation.getLongitude(),
                                        latitude,
                                        longtitude,
                                        GMAPS_API_KEY);
                            }
                        }

                        break;

                    // The user can fix the settings through a system dialog started on the
                    // activity. No distance is loaded in this pass; a failure to send the intent
                    // is silently ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Logger.log("LOCATION REQUEST", "RESOLUTION_REQUIRED");

                        try {
                            status.startResolutionForResult(activity,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException unused) {
                        }
                        break;
                    // The settings cannot be changed from a dialog, so the user is asked through
                    // AppUtils.showAlertAndExit to turn location on.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Logger.log("LOCATION REQUEST", "UNAVAILABLE");
                        AppUtils.showAlertAndExit("Kindly turn "
                                + "on Location / GPS on settings.", activity);
                        break;
                    // Any other status code is ignored and the distance stays at "N/A".
                    default:
                }
            }
        });
    }

    /**
     * Mode 1 skips the network and shows "N/A; N/A". Any other mode sends one Distance Matrix
     * request through OkHttp. Its callbacks run off the UI thread, so every view or dialog update
     * is posted with runOnUiThread.
     */
    public void loadDistance(Double startLat, Double startLong, Double finalLat, Double finalLong,
                             String apiKey) {
        if (GeneraliMobileKit.sponsoredDataMode == 1) {
            String distance = "N/A; ";
            String duration = "N/A";
            showDistanceInfo(distance, duration);
        } else {
            // Doubles are concatenated with Double.toString, so an empty provider coordinate
            // passed in as 0.0 is sent as "0.0".
            ApiRequestBuilder.create(DISTANCE_API_URL + startLat + "," + startLong
                    + "&destinations=" + finalLat + "," + finalLong + "&key=" + apiKey)
                    .startRequest().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully on the background thread before parsing.
                    String responseString = response.body().string();

                    try {
                        // Parsing happens off the UI thread; malformed JSON falls to the catch
                        // below and shows the same internet message as a failure.
                        final JSONObject json = new JSONObject(responseString);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A top-level status other than "ok" (case-insensitive) shows the
                                // service's error_message through showAlertAndExit.
                                if (json.optString("status").equalsIgnoreCase("ok")) {
                                    JSONArray jsonArray = json.optJSONArray("rows");
                                    // One origin and one destination give one row with one
                                    // element, so only index 0 is read at each level.
                                    JSONObject jsonDurationDistance = jsonArray.optJSONObject(0);
                                    JSONArray elements = jsonDurationDistance.optJSONArray(
                                            "elements");
                                    JSONObject jsonElements = elements.optJSONObject(0);

                                    // Element status covers the route itself, for example no route
                                    // found; in that case the separator written is "N/A | "
                                    // instead of "N/A; ".
                                    if (!jsonElements.optString("status").equalsIgnoreCase("ok")) {
                                        String distance = "N/A | ";
                                        String duration = "N/A";
                                        showDistanceInfo(distance, duration);
                                    } else {
                                        JSONObject jsonDistance =
                                                jsonElements.optJSONObject("distance");
                                        JSONObject jsonDuration =
                                                jsonElements.optJSONObject("duration");
                                        // For example, distance text "12.3 km" and duration text
                                        // "25 mins" produce "12.3 km; 25 mins Travel by Car" in
                                        // the distance view.
                                        String distance = jsonDistance.optString("text") + "; ";
                                        String duration = jsonDuration.optString("text")
                                                + " Travel by Car";

                                        showDistanceInfo(distance, duration);
                                    }
                                } else {
                                    AppUtils.showAlertAndExit(json.optString("error_message"),
                                            activity);
                                }
                            }
                        });
                    } catch (JSONException ex) {
                        // Bad JSON is reported with the internet_connection string resource, like
                        // a network failure.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(
                                        activity.getResources().getString(
                                                R.string.internet_connection),
                                        activity);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Fallback from openWaze: starts driving navigation (mode=d) in the Google Maps package. If
     * that package cannot handle the intent, it opens the Waze store page; if nothing handles that
     * either, the catch shows a text alert.
     */
    public void openGoogleMaps(Double latitude, Double longitude) {
        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + ","
                    + longitude + "&mode=d");
            Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");
            // resolveActivity returns null when no activity in the Maps package matches, which
            // avoids an exception in that case.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze")));
            }
        } catch (ActivityNotFoundException ex) {
            AppUtils.showAlert("Waze is currently not installed", activity);
        }
    }

    public void openWaze(Double latitude, Double longitude) {
        try {
            String url = "waze://?ll=" + latitude + "," + longitude
                    + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            openGoogleMaps(latitude, longitude);
        }
    }

    /**
     * Both buttons share the fragment as their listener, and onClick tells them apart by view id.
     */
    protected void setClickListeners() {
        wazeButton.setOnClickListener(ProviderDetailsFragment.this);
        backButton.setOnClickListener(ProviderDetailsFragment.this);
    }

    /**
     * Connection failure is ignored, so the distance stays "N/A; N/A" and no location is
     * requested.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * The back button and isChecked both go to host fragment 2; the navigation button starts
     * openDirections.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.imgBack) {
            activity.showFragment(2, null);

        } else if (i == R.id.imgWaze) {
            openDirections();

        }
    }

    /**
     * Only the location-settings resolution code is matched, and its result is only logged; every
     * other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Logger.log("LOCATION RESULT", "RESULT_OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        Logger.log("LOCATION RESULT", "RESULT_CANCEL");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * This is the only place the detail views are written: with "N/A" once the map is ready, then
     * with a distance result. Empty model strings are replaced by the defaults
     * below, and each field must be non-null for isEmpty.
     */
    public void showDistanceInfo(String distance, String duration) {
        ArrayList<String> arrayHospInfo;
        String address = "Not Specified";
        String contactNumber = "Not Specified";
        String coordinatorName = "Not Specified";
        String roomSchedule = "Please inquire with the provider for the room number and "
                + "schedule";
        String advisory = "No advisory as of the moment";
        arrayHospInfo = new ArrayList<>();
        String remarks = "";
        String roomNumber = "";

        // Each branch overrides the defaults above only with non-empty model values; a null model
        // field would throw on isEmpty.
        if (providerType == 1) {
            if (!hospital.getAddress().isEmpty()) {
                // Only the address is converted to title case; the other strings are shown as
                // stored.
                address = StringUtils.toTitleCase(hospital.getAddress());
            }

            if (!hospital.getContactNumber().isEmpty()) {
                contactNumber = hospital.getContactNumber();
            }

            if (!hospital.getCoordinator().isEmpty()) {
                coordinatorName = hospital.getCoordinator();
            }

            if (!hospital.getAdvisory().isEmpty()) {
                advisory = hospital.getAdvisory();
            }

            // Remarks and room number are trimmed after the emptiness test, so a whitespace-only
            // value becomes "" and counts as absent in the combination below.
            if (!hospital.getRemarks().isEmpty()) {
                remarks = hospital.getRemarks().trim();
            }

            if (!hospital.getRoomNumber().isEmpty()) {
                roomNumber = hospital.getRoomNumber().trim();
            }

            // Both present gives, for example, "Room 3 ; Mon-Fri"; one present gives that one
            // alone; neither leaves the ask-the-provider default.
            if (!roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = roomNumber + " ; " + remarks;
            } else if (!roomNumber.isEmpty() && remarks.isEmpty()) {
                roomSchedule = roomNumber;
            } else if (roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = remarks;
            }
        } else if (providerType == 2) {
            if (!clinic.address.isEmpty()) {
                address = StringUtils.toTitleCase(clinic.address);
            }

            if (!clinic.contactNumber.isEmpty()) {
                contactNumber = clinic.contactNumber;
            }

            if (!clinic.coordinator.isEmpty()) {
                coordinatorName = clinic.coordinator;
            }

            if (!clinic.advisory.isEmpty()) {
                advisory = clinic.advisory;
            }

            if (!clinic.remarks.isEmpty()) {
                remarks = clinic.remarks.trim();
            }

            if (!clinic.roomNumber.isEmpty()) {
                roomNumber = clinic.roomNumber.trim();
            }

            // Same room and remarks combination as the hospital branch.
            if (!roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = roomNumber + " ; " + remarks;
            } else if (!roomNumber.isEmpty() && remarks.isEmpty()) {
                roomSchedule = roomNumber;
            } else if (roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = remarks;
            }
        } else if (providerType == 3) {
            if (!coordinatorInfo.getAddress().isEmpty()) {
                address = StringUtils.toTitleCase(coordinatorInfo.getAddress());
            }

            if (!coordinatorInfo.getContactNumber().isEmpty()) {
                contactNumber = coordinatorInfo.getContactNumber();
            }

            if (!coordinatorInfo.getCoordinator().isEmpty()) {
                coordinatorName = coordinatorInfo.getCoordinator();
            }

            if (!coordinatorInfo.getAdvisory().isEmpty()) {
                advisory = coordinatorInfo.getAdvisory();
            }

            if (!coordinatorInfo.getRemarks().isEmpty()) {
                remarks = coordinatorInfo.getRemarks().trim();
            }

            if (!coordinatorInfo.getRoomNumber().isEmpty()) {
                roomNumber = coordinatorInfo.getRoomNumber().trim();
            }

            // Same room and remarks combination for the PharmacyInfo model.
            if (!roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = roomNumber + " ; " + remarks;
            } else if (!roomNumber.isEmpty() && remarks.isEmpty()) {
                roomSchedule = roomNumber;
            } else if (roomNumber.isEmpty() && !remarks.isEmpty()) {
                roomSchedule = remarks;
            }
        }

        addressView.setText(address);
        // The "Telephone: " prefix is added even when the value is the "Not Specified" default.
        contactView.setText("Telephone: " + contactNumber);
        coordinatorView.setText(coordinatorName);
        coordinatorRoomView.setText(roomSchedule);
        // The distance string already carries its separator, for example "N/A; " + "N/A" or "12.3
        // km; " + "25 mins Travel by Car".
        distanceView.setText(distance + duration);
        advisoryView.setText(advisory);
    }

    /**
     * Needs non-null arguments and a set activity, so bindViews must run first. A missing
     * "numberkey" reads as 0 and leaves every model null; a missing JSON string makes Gson return
     * null for the chosen model.
     */
    protected void readArguments() {
        String arrHospitals = "";
        providerType = getArguments()
                .getInt("numberkey");

        if (providerType == 1) {
            arrHospitals =
                    getArguments().getString("selected_network_key");
            hospital = new Gson().fromJson(arrHospitals,
                    HospitalInfo.class);

        } else if (providerType == 2) {
            arrHospitals =
                    getArguments().getString("selected_network_key");
            clinic = new Gson().fromJson(arrHospitals,
                    ClinicInfo.class);

        } else if (providerType == 3) {
            arrHospitals =
                    getArguments().getString("selected_network_key");
            coordinatorInfo =
                    new Gson().fromJson(arrHospitals,
                    PharmacyInfo.class);

        }

        // onCreateView runs on the UI thread, so runOnUiThread executes this at once and the
        // client exists before onResume.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check keeps a second onCreateView call for the same instance from
                // building a second client.
                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(activity)
                            .addConnectionCallbacks(ProviderDetailsFragment.this)
                            .addOnConnectionFailedListener(ProviderDetailsFragment.this)
                            .addApi(LocationServices.API)
                            .build();
                    // Connecting is asynchronous; onConnected below continues the flow once the
                    // connection is made.
                    googleApiClient.connect();
                }
            }
        });
    }

    /**
     * Runs after every successful connect. It either starts requestLocation or raises the
     * permission prompt at most once per fragment instance.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Location settings are checked only once the location permissions are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission
                    .ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED
                        || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_DENIED) {
                    // Once the prompt has been shown, later connects return here without
                    // requesting location until both permissions are granted.
                    if (locationPermissionAsked)
                        return;
                    locationPermissionAsked = true;
                    ActivityCompat.requestPermissions(activity,
                                          new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                                              Manifest.permission.ACCESS_COARSE_LOCATION },
                                          MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
        } else {
            // Below Android 6 no runtime check is needed.
            requestLocation();
        }
    }

    /**
     * The order matters: bindViews sets activity, which setClickListeners and readArguments then
     * use; getMapAsync only schedules onMapReady, which runs after the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map is a child SupportMapFragment inside this layout, looked up by R.id.map on the
        // next line.
        rootView = inflater.inflate(R.layout._1fragment_hospital_details, container, false);

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(this);
        bindViews();
        setClickListeners();
        readArguments();

        return rootView;
    }

    /**
     * Looks up every view by id in rootView; a missing id leaves that field null, and the first
     * write to it would throw.
     */
    protected void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        providerNameView = (TextView) rootView.findViewById(R.id.txtProviderName);
        wazeButton = (ImageView) rootView.findViewById(R.id.imgWaze);
        addressView = (TextView) rootView.findViewById(R.id.txtAddress);
        contactView = (TextView) rootView.findViewById(R.id.txtContactDetails);
        coordinatorView = (TextView) rootView.findViewById(R.id.txtCoordinator);
        coordinatorRoomView = (TextView) rootView.findViewById(R.id.txtCoordinatorRoom);
        distanceView = (TextView) rootView.findViewById(R.id.txtDistance);
        advisoryView = (TextView) rootView.findViewById(R.id.txtAdvisory);

        // The cast fails with a ClassCastException if the host is not a LandingActivity.
        activity = (LandingActivity) getActivity();
        // The host activity is given to ApiRequestBuilder before loadDistance builds any request.
        ApiRequestBuilder.setAppContext(activity);
    }
}
