/*
 * Shows one hospital, clinic or pharmacy record on a map screen with its address, contacts,
 * advisory, and the road distance and travel time from the device. onCreateView binds the views,
 * parses the record from the fragment arguments and builds a location client. When the map is
 * ready, onMapReady writes placeholder text, sets the provider name and positions the camera. Once
 * the client connects, onConnected checks location permissions. requestLocation then checks
 * location settings and reads the last known position, and loadDistance asks the Distance Matrix
 * web service for the trip and renders it through showProviderDetails. The navigation button runs
 * a chain of confirmation dialogs that ends in openWaze, which falls back to openGoogleMaps and
 * then to a store page.
 */
package app.hospitals;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import model.ClinicInfo;
import models.HospitalInfo;
import model.PharmacyInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;

import okhttp3.Response;

/**
 * Implements the map callback, the location client callbacks, click handling for both image
 * buttons, and Checkable. The methods that read provider data branch on providerType, so only the
 * record parsed for that type is used.
 */
public class ProviderDetailsFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, Checkable {

    private boolean resumed = false;
    private GoogleApiClient googleApiClient;
    /**
     * Host activity, assigned in bindViews. It is used for dialogs, UI-thread posts, building the
     * client and screen changes.
     */
    private DashboardActivity activity;
    /**
     * Last known device position, written only in the SUCCESS branch of the settings check. While
     * it is null, no distance request is made.
     */
    private Location lastLocation;

    /**
     * Read from the "numberkey" argument: 1 selects hospitalInfo, 2 clinicInfo and 3 pharmacyInfo.
     */
    private int providerType;
    /**
     * After readArguments only the record matching providerType is non-null; the other two must
     * not be read for that type.
     */
    private HospitalInfo hospitalInfo;
    private ClinicInfo clinicInfo;
    private PharmacyInfo pharmacyInfo;

    private View rootView;
    /**
     * Assigned in onMapReady; all marker and camera work happens inside that callback.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private ImageView backButton;
    private ImageView wazeButton;
    private TextView providerNameView, addressView, contactView, coordinatorView, coordinatorRoomView, distanceView, advisoryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold the map fragment under R.id.map, because getMapAsync is
        // called on it without a null check.
        rootView = inflater.inflate(R.layout._1fragment_hospital_details, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which is where the provider name, placeholders
        // and camera are set.
        mapFragment.getMapAsync(this);
        // bindViews must run before readArguments. It assigns the activity field that
        // readArguments uses to build the location client, and the text views that
        // showProviderDetails writes.
        bindViews();
        setClickListeners();
        readArguments();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("print",  "entering fragment");
        switch (requestCode) {
            // 321 is the request code both permission requests in this class use. requestLocation
            // runs again only when every requested permission was granted, and it checks the
            // permissions once more itself.
            case 321: {
                // Android delivers an empty result array when the request is cancelled. Starting
                // from length > 0 makes that case count as not granted instead of passing an empty
                // loop.
                boolean allGranted = grantResults.length > 0;
                for (int result : grantResults)
                    if (result != PackageManager.PERMISSION_GRANTED)
                        allGranted = false;
                if (allGranted)
                    requestLocation();
                Logger.log("print",  "entering request");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // readArguments, called from onCreateView, has already built googleApiClient before
        // onStart in the fragment lifecycle. Connecting on each start pairs with the disconnect in
        // onStop.
        googleApiClient.connect();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null and isConnected checks let onStop run safely even when no connection was ever
        // made.
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
        resumed = false;
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        this.googleMap = map;
                // Zoom buttons are shown and the map toolbar is hidden, so tapping the marker
                // offers no toolbar shortcuts.
                googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Runs before any distance is known. Every text view gets its value or default, and the
        // distance line reads "N/A; N/A" until loadDistance replaces it.
        showProviderDetails("N/A; ","N/A");

        if(providerType == 1) {
            providerNameView.setText(hospitalInfo.getName());

            // The fixed fallback view at zoom 5 is used when either coordinate is empty.
            // Otherwise a marker is added and the camera is set to zoom 15 on the provider.
            if(hospitalInfo.getLatitude().equalsIgnoreCase("") || hospitalInfo.getLongitude().equalsIgnoreCase("")) {
                // Fixed fallback target at zoom 5, with tilt 0 and bearing 0.
                CameraPosition barril = new CameraPosition(new LatLng(14.599512,  120.984222), 5f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
            else {
                // showInfoWindow opens the marker's title bubble right away, without a tap.
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(new LatLng(Double.parseDouble(hospitalInfo.getLatitude()), Double.parseDouble(hospitalInfo.getLongitude())))
                        .title(hospitalInfo.getName())).showInfoWindow();

                // The same coordinates are parsed again for the camera, which animates from the
                // current view to zoom 15 with tilt 0 and bearing 0.
                CameraPosition barril = new CameraPosition(new LatLng(Double.parseDouble(hospitalInfo.getLatitude()), Double.parseDouble(hospitalInfo.getLongitude())), 15f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
        } else if(providerType == 2) {
            // Clinic fields are public and read directly. In this branch the fallback view is
            // taken only when both coordinates are empty; otherwise both are parsed as doubles.
            providerNameView.setText(clinicInfo.name);

            if(clinicInfo.latitude.equalsIgnoreCase("") && clinicInfo.longitude.equalsIgnoreCase("")) {
                CameraPosition barril = new CameraPosition(new LatLng(14.599512,  120.984222), 5f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
            else {
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(new LatLng(Double.parseDouble(clinicInfo.latitude), Double.parseDouble(clinicInfo.longitude)))
                        .title(clinicInfo.name)).showInfoWindow();

                CameraPosition barril = new CameraPosition(new LatLng(Double.parseDouble(clinicInfo.latitude), Double.parseDouble(clinicInfo.longitude)), 15f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
        } else if(providerType == 3) {
            // The pharmacy branch reads through getters and uses the same both-empty test as the
            // clinic branch.
            providerNameView.setText(pharmacyInfo.getName());

            if(pharmacyInfo.getLatitude().equalsIgnoreCase("") && pharmacyInfo.getLongitude().equalsIgnoreCase("")) {
                CameraPosition barril = new CameraPosition(new LatLng(14.599512,  120.984222), 5f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
            else {
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(new LatLng(Double.parseDouble(pharmacyInfo.getLatitude()), Double.parseDouble(pharmacyInfo.getLongitude())))
                        .title(pharmacyInfo.getName())).showInfoWindow();

                CameraPosition barril = new CameraPosition(new LatLng(Double.parseDouble(pharmacyInfo.getLatitude()), Double.parseDouble(pharmacyInfo.getLongitude())), 15f, 0f, 0f);
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(barril));
            }
        }
    }

    /**
     * Override Checkable Methods
     **/
    @Override
    public boolean isChecked() {
        // Goes to the same screen as the back button and always returns true.
        activity.openScreen(3, null);

        return true;
    }

    /**
     * Guards and confirms before handing off to an external navigation app. A record with either
     * coordinate empty gets an info dialog and returns, so the later parseDouble calls only see
     * non-empty text. For a providerType outside 1 to 3 no guard runs, and the final Yes does
     * nothing.
     */
    public void openNavigation() {
        // The mode is read once, when the button is tapped, and decides which dialog chain is
        // shown.
        int sponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;

        if (providerType == 1) {
            if (hospitalInfo.getLatitude().equalsIgnoreCase("") || hospitalInfo.getLongitude().equalsIgnoreCase("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog is not cancelable, so neither back nor an outside tap dismisses it;
                // the empty Ok handler just closes it.
                builder.setCancelable(false);
                builder.setMessage("Hi there, Geotag for this Provider is not yet specified. We are working on this and expect updates soon.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();
                return;
            }
        } else if (providerType == 2) {
            if (clinicInfo.latitude.equalsIgnoreCase("") || clinicInfo.longitude.equalsIgnoreCase("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("Hi there, Geotag for this Provider is not yet specified. We are working on this and expect updates soon.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();
                return;
            }
        } else if (providerType == 3) {
            if (pharmacyInfo.getLatitude().equalsIgnoreCase("") || pharmacyInfo.getLongitude().equalsIgnoreCase("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("Hi there, Geotag for this Provider is not yet specified. We are working on this and expect updates soon.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();
                return;
            }
        }


        // Modes 1 and 2 both ask first whether to spend the user's own data. loadDistance, by
        // contrast, skips its request only in mode 1.
        if (sponsoredDataMode == 1 || sponsoredDataMode == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage("This feature is not covered by Free Access. Use your data instead?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // The second dialog is built only after Yes on the first, so navigation needs
                    // two confirmations in these modes. No on either dialog ends the flow.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage("GenConnect will use Waze or your default navigation app for directions. Open this application?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The coordinates were checked non-empty at the top of openNavigation,
                            // so they are parsed here without a guard.
                            if (providerType == 1) {
                                openWaze(Double.parseDouble(hospitalInfo.getLatitude()), Double.parseDouble(hospitalInfo.getLongitude()));
                            } else if (providerType == 2) {
                                openWaze(Double.parseDouble(clinicInfo.latitude), Double.parseDouble(clinicInfo.longitude));
                            } else if (providerType == 3) {
                                openWaze(Double.parseDouble(pharmacyInfo.getLatitude()), Double.parseDouble(pharmacyInfo.getLongitude()));
                            }
                        }
                    });
                    builder.setNegativeButton("No", null);
                    AlertDialog dialog2 = builder.create();

                    dialog2.show();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();

            dialog.show();

        } else {
            // In every other mode a single dialog leads straight to openWaze.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage("GenConnect will use Waze or your default navigation app for directions. Open this application?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (providerType == 1) {
                        openWaze(Double.parseDouble(hospitalInfo.getLatitude()), Double.parseDouble(hospitalInfo.getLongitude()));
                    } else if (providerType == 2) {
                        openWaze(Double.parseDouble(clinicInfo.latitude), Double.parseDouble(clinicInfo.longitude));
                    } else if (providerType == 3) {
                        openWaze(Double.parseDouble(pharmacyInfo.getLatitude()), Double.parseDouble(pharmacyInfo.getLongitude()));
                    }
                }
            });
            builder.setNegativeButton("No", null);
            AlertDialog dialog = builder.create();

            dialog.show();
        }

    }

    /**
     * The location settings check runs asynchronously. Distance is fetched only after status SUCCESS and
     * a non-null last location; every other outcome leaves the placeholders in place.
     */
    protected void requestLocation() {
        // The interval values are in milliseconds (10 s, fastest 2 s) with high accuracy. Here
        // they only shape the settings check below, which is followed by a read of the last known
        // position.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(2 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // The result callback runs later, once the settings outcome is known; the permission check
        // and the position read wait for it.
        com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettingsResult) {
                switch (locationSettingsResult.getStatus().getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Logger.log("LOCATION REQUEST", "SUCCESS");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The position is read only when both fine and coarse location are
                            // granted.
                            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED &&
                                    androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                            == PackageManager.PERMISSION_GRANTED) {
                                lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                            } else if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_DENIED ||
                                    androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                            PackageManager.PERMISSION_DENIED) {
                                // Reached when the two permissions are not both granted but at
                                // least one is not denied. The answer returns through
                                // onRequestPermissionsResult with code 321. If both are denied
                                // nothing is requested, and lastLocation keeps whatever it held.
                                requestPermissions(
                                        new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                        321);
                            }
                        } else {
                            // Below API 23 permissions are granted at install time, so the
                            // position is read directly.
                            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                        }

                        // When no position is cached the result is null, and the placeholder
                        // distance stays on screen.
                        if (lastLocation != null) {
                            if (providerType == 1) {
                                // An empty coordinate falls back to 0.0 so the request is still
                                // made. Double.valueOf throws NumberFormatException on other
                                // non-numeric text.
                                Double destinationLatitude = 0.0;
                                Double destinationLongitude = 0.0;

                                if(!hospitalInfo.getLatitude().isEmpty())
                                    destinationLatitude = Double.valueOf(hospitalInfo.getLatitude());

                                if(!hospitalInfo.getLongitude().isEmpty())
                                    destinationLongitude = Double.valueOf(hospitalInfo.getLongitude());

                                // The last argument becomes the key parameter of the Distance
                                // Matrix request.
                                loadDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), destinationLatitude, destinationLongitude, "YOUR_API_KEY");
                            } else if (providerType == 2) {
                                Double destinationLatitude = 0.0;
                                Double destinationLongitude = 0.0;

                                if(!clinicInfo.latitude.isEmpty())
                                    destinationLatitude = Double.valueOf(clinicInfo.latitude);

                                if(!clinicInfo.longitude.isEmpty())
                                    destinationLongitude = Double.valueOf(clinicInfo.longitude);

                                loadDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), destinationLatitude, destinationLongitude, "YOUR_API_KEY");
                            } else if (providerType == 3) {
                                Double destinationLatitude = 0.0;
                                Double destinationLongitude = 0.0;

                                if(!pharmacyInfo.getLatitude().isEmpty())
                                    destinationLatitude = Double.valueOf(pharmacyInfo.getLatitude());

                                if(!pharmacyInfo.getLongitude().isEmpty())
                                    destinationLongitude = Double.valueOf(pharmacyInfo.getLongitude());

                                loadDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), destinationLatitude, destinationLongitude, "YOUR_API_KEY");
                            }
                        }


                        break;
                    // Only logged; the screen keeps its placeholders.
                    case 6:
                        Logger.log("LOCATION REQUEST", "RESOLUTION_REQUIRED");
                        break;
                    case 8502:
                        Logger.log("LOCATION REQUEST", "UNAVAILABLE");
                        // This status shows the alert through AppUtils.showAlertAndExit, asking
                        // the user to turn on location.
                        AppUtils.showAlertAndExit("Kindly turn on Location / GPS on settings.", activity);
                        break;
                }
            }
        });
    }

    /**
     * Asks the Distance Matrix service for one origin and one destination, then shows the first
     * element's distance and duration text. OkHttp delivers the callbacks on a background thread,
     * so every view or dialog update is posted with runOnUiThread.
     */
    public void loadDistance(Double originLatitude, Double originLongitude, Double destinationLatitude, Double destinationLongitude, String clientKey) {
        int sponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;
        if (sponsoredDataMode == 1) {
            // "N/A; " plus "N/A" gives "N/A; N/A" on the distance line.
            showProviderDetails("N/A; ", "N/A");
            return;
        }


        // The char ',' is appended as a character because the left side is already a String. For
        // example, origin 14.5,121.0 and destination 14.6,120.9 give
        // "origins=14.5,121.0&destinations=14.6,120.9&key=" followed by clientKey.
        ApiRequestBuilder.create("https://maps.googleapis.com/maps/api/distancematrix/json?" +
                "origins=" + originLatitude + ',' + originLongitude + "&" +
                "destinations=" + destinationLatitude + ',' + destinationLongitude + "&" +
                "key=" + clientKey).buildRequest().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network or I/O failure shows the connection message and leaves the
                        // placeholders in place.
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // string() reads the whole body at once. It is parsed before switching threads so
                // that a JSONException can be caught in this method.
                String responseString = response.body().string();

                try {
                    final JSONObject json = new JSONObject(responseString);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The top-level status covers the request as a whole. Any value other
                            // than ok shows the service's error_message through the exit alert
                            // helper.
                            if (json.optString("status").equalsIgnoreCase("ok")) {
                                JSONArray distanceMatrixArray = json.optJSONArray("rows");
                                // rows[0].elements[0] holds the only origin and destination pair,
                                // since exactly one of each was sent.
                                JSONObject distanceMatrix = distanceMatrixArray.optJSONObject(0);
                                JSONObject distanceDetails = distanceMatrix.optJSONArray("elements").optJSONObject(0);

                                // The element status says whether this pair has a route. Without
                                // one the line reads "N/A | N/A".
                                if (!distanceDetails.optString("status").equalsIgnoreCase("ok")) {
                                    showProviderDetails("N/A | ", "N/A");
                                    return;
                                }

                                JSONObject distanceObject = distanceDetails.optJSONObject("distance");
                                JSONObject durationObject = distanceDetails.optJSONObject("duration");

                                // For example, "12.3 km" and "25 mins" give "12.3 km; 25 mins
                                // Travel by Car".
                                showProviderDetails(distanceObject.optString("text") + "; ", durationObject.optString("text") + " Travel by Car");
                            } else {
                                AppUtils.showAlertAndExit(json.optString("error_message"), activity);
                            }
                        }
                    });

                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A body that cannot be parsed is reported with the same connection
                            // message as a failed call.
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }
        });
    }

    public void openGoogleMaps(Double lat, Double lon) {
        Uri gmmIntentUri;
        try {
            gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lon + "&mode=d");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
            }
        } catch (ActivityNotFoundException ex) {
            AppUtils.showAlert("Waze is currently not installed", activity);
        }
    }

    public void openWaze(Double lat, Double lon) {
        String url = "";
        try {
            url = "waze://?ll=" + lat + "," + lon + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            openGoogleMaps(lat, lon);
        }
    }

    protected void setClickListeners() {
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        wazeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Fills the detail views from the selected record and keeps each default where a field is
     * empty. distance and duration are joined unchanged into one line, so callers put the
     * separator at the end of distance. With a providerType outside 1 to 3 every default stays.
     */
    public void showProviderDetails(String distance, String duration) {
        List<String> addresses = new ArrayList<>();

        String address = "Not Specified";
        String telNumber = "Not Specified";
        String coordinator = "Not Specified";
        String advisory = "No advisory as of the moment";
        String coordinatorRoom = "Please inquire with the provider for the room number and schedule";

        String schedule = "";
        String room = "";

        if (providerType == 1) {

            // The address is title-cased through StringUtils.toTitleCase; the other fields are
            // shown as stored.
            if (!hospitalInfo.getAddress().isEmpty())
                address = StringUtils.toTitleCase(hospitalInfo.getAddress());

            if (!hospitalInfo.getTelephone().isEmpty())
                telNumber = hospitalInfo.getTelephone();

            if (!hospitalInfo.getCoordinator().isEmpty())
                coordinator = hospitalInfo.getCoordinator();

            if (!hospitalInfo.getAdvisory().isEmpty())
                advisory = hospitalInfo.getAdvisory();

            // Emptiness is tested before trimming. A value of only spaces passes here, trims to
            // "", and then counts as missing in the room and schedule rule below.
            if (!hospitalInfo.getSchedule().isEmpty())
                schedule = hospitalInfo.getSchedule().trim();

            if (!hospitalInfo.getRoomNumber().isEmpty())
                room = hospitalInfo.getRoomNumber().trim();

            // Room and schedule combine as, for example, "3F ; MWF 9-12", or either one is shown
            // alone. With both empty the default inquiry text stays.
            if (!room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = room + " ; " + schedule;
            else if (!room.isEmpty() && schedule.isEmpty())
                coordinatorRoom = room;
            else if (room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = schedule;


        }
        else if (providerType == 2) {
            if (!clinicInfo.address.isEmpty())
                address = StringUtils.toTitleCase(clinicInfo.address);

            if (!clinicInfo.telephone.isEmpty())
                telNumber = clinicInfo.telephone;

            if (!clinicInfo.coordinator.isEmpty())
                coordinator = clinicInfo.coordinator;

            if (!clinicInfo.advisory.isEmpty())
                advisory = clinicInfo.advisory;

            if (!clinicInfo.schedule.isEmpty())
                schedule = clinicInfo.schedule.trim();

            if (!clinicInfo.roomNumber.isEmpty())
                room = clinicInfo.roomNumber.trim();

            if (!room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = room + " ; " + schedule;
            else if (!room.isEmpty() && schedule.isEmpty())
                coordinatorRoom = room;
            else if (room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = schedule;

        }
        else if (providerType == 3) {
            if (!pharmacyInfo.getAddress().isEmpty())
                address = StringUtils.toTitleCase(pharmacyInfo.getAddress());

            if (!pharmacyInfo.getTelephone().isEmpty())
                telNumber = pharmacyInfo.getTelephone();

            if (!pharmacyInfo.getCoordinator().isEmpty())
                coordinator = pharmacyInfo.getCoordinator();

            if (!pharmacyInfo.getAdvisory().isEmpty())
                advisory = pharmacyInfo.getAdvisory();

            if (!pharmacyInfo.getSchedule().isEmpty())
                schedule = pharmacyInfo.getSchedule().trim();

            if (!pharmacyInfo.getRoomNumber().isEmpty())
                room = pharmacyInfo.getRoomNumber().trim();

            if (!room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = room + " ; " + schedule;
            else if (!room.isEmpty() && schedule.isEmpty())
                coordinatorRoom = room;
            else if (room.isEmpty() && !schedule.isEmpty())
                coordinatorRoom = schedule;
        }

        addressView.setText(address);
        // The telephone line keeps its label even when it shows the "Not Specified" default.
        contactView.setText("Telephone: " + telNumber);
        coordinatorView.setText(coordinator);
        coordinatorRoomView.setText(coordinatorRoom);
        distanceView.setText(distance + duration);
        advisoryView.setText(advisory);

    }

    /**
     * Needs arguments, because getArguments() is dereferenced directly. A missing "numberkey"
     * reads as 0 from the Bundle, so no record is parsed. "selected_network_key" holds the record
     * as JSON text, which Gson maps onto the model class for the type.
     */
    protected void readArguments() {
        providerType = getArguments().getInt("numberkey");

        if (providerType == 1) {
            String dataTobind = getArguments().getString("selected_network_key");
            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
            hospitalInfo = jsonHelper.fromJson(dataTobind, HospitalInfo.class);
        } else if (providerType == 2) {
            String dataTobind = getArguments().getString("selected_network_key");
            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
            clinicInfo = jsonHelper.fromJson(dataTobind, ClinicInfo.class);
        } else if (providerType == 3) {
            String dataTobind = getArguments().getString("selected_network_key");
            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();
            pharmacyInfo = jsonHelper.fromJson(dataTobind, PharmacyInfo.class);
        }

        // This is called from onCreateView on the main thread, so runOnUiThread runs the block at
        // once. The null check keeps a single client when the view is recreated while the fragment
        // instance lives on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(activity)
                            .addConnectionCallbacks(ProviderDetailsFragment.this)
                            .addOnConnectionFailedListener(ProviderDetailsFragment.this)
                            .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.location.LocationServices.API)
                            .build();
                    // A successful connection calls onConnected, which starts the permission and
                    // location flow.
                    googleApiClient.connect();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Any other view id is ignored.
        if (id == R.id.imgBack) {
            // Same action as isChecked.
            activity.openScreen(3, null);
        } else if (id == R.id.imgWaze) {
            openNavigation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 199 is handled. A cancelled result restores the placeholders, and an
        // OK result is only logged.
        switch (requestCode) {
            case 199:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Logger.log("LOCATION RESULT", "RESULT_OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        Logger.log("LOCATION RESULT", "RESULT_CANCEL");
                        showProviderDetails("N/A; ","N/A");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    protected void bindViews() {
        backButton = rootView.findViewById(R.id.imgBack);
        providerNameView = rootView.findViewById(R.id.txtProviderName);
        wazeButton = rootView.findViewById(R.id.imgWaze);
        addressView = rootView.findViewById(R.id.txtAddress);
        contactView = rootView.findViewById(R.id.txtContactDetails);
        coordinatorView = rootView.findViewById(R.id.txtCoordinator);
        coordinatorRoomView = rootView.findViewById(R.id.txtCoordinatorRoom);
        distanceView = rootView.findViewById(R.id.txtDistance);
        advisoryView = rootView.findViewById(R.id.txtAdvisory);
        // The host must be a DashboardActivity, or this cast throws ClassCastException; the
        // openScreen calls depend on that type.
        activity = (DashboardActivity) getActivity();
        // Hands the activity to ApiRequestBuilder before loadDistance builds any request.
        ApiRequestBuilder.setAppContext(activity);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The granted check is the same as in the status SUCCESS branch of requestLocation. When both
        // permissions are already granted, the settings check starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED ||
                    androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_DENIED) {
                // Asked when either permission is denied. The result returns to
                // onRequestPermissionsResult under code 321.
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        321);
            }
        } else {
            // Below API 23 runtime permissions do not apply, so the settings check starts
            // directly.
            requestLocation();
        }
    }
}
