/*
 * Runs the sign-in screen: it starts the session, treats the layout as a tablet one when it has a
 * zip code field, and sends a user already linked to Facebook straight to the main screen. Other
 * users pick guest or Facebook sign-in, and the chosen route ends in DortadorAPI.WebServices.login
 * with this activity as the callback receiver, whose onFBLogin opens the main screen. While the
 * screen is visible and location use is on, onStart either asks for GPS to be turned on or
 * connects the location client. onConnected then reverse-geocodes the last known fix into the
 * session user's city, country and postal code.
 */
package com.dortador.seekr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.API.DortadorAPICallbacks;
import com.dortador.seekr.R;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.model.DortadorModel;
import com.dortador.seekr.utils.MyFacebookLogin;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

public class ActivityLogin extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DortadorAPICallbacks {

    /**
     * Last fix from the fused location provider; it and the coordinates below are only set in
     * onConnected.
     */
    private Location mLastLocation;
    private double latitude;
    private double longitude;
    private GoogleApiClient mGoogleApiClient;

    private EditText etZipCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before any other setup, so failures later in onCreate are
        // reported too.
        Fabric.with(this, new Crashlytics());

        // Runs before any SessionManager.User field below is read.
        SessionManager.Session.Startup(this);

        setContentView(R.layout.activity_login);

        // the zip code field only exists in the tablet layout
        etZipCode = (EditText) findViewById(R.id.etZip);
        // findViewById returns null when the inflated layout has no etZip view, so a phone layout
        // gives modeTablet false and the zip field is never touched.
        SessionManager.Session.modeTablet = etZipCode != null;
        if (SessionManager.Session.modeTablet) {
            etZipCode.setText(SessionManager.User.ZIP_CODE);
        }

        // A user already linked to Facebook skips this screen: it closes once the main screen is
        // opened, so its location client and buttons are never set up.
        if (SessionManager.User.isLoggedFacebook()) {
            IntentManager.LaunchIntent(this, IntentManager.SCREEN_MAIN);
            finish();
        }
        else {
            buildGoogleApiClient();

            RelativeLayout rlSignFB = (RelativeLayout) findViewById(R.id.rlSignFB);
            RelativeLayout rlSignGuest = (RelativeLayout) findViewById(R.id.rlSignGuest);
            rlSignGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionManager.Session.modeTablet) {
                        // The typed zip code is copied into the session before sign-in, so the
                        // value entered here is what the rest of the session sees.
                        SessionManager.User.ZIP_CODE = String.valueOf(etZipCode.getText());
                    }
                    startAsGuest();
                }
            });
            rlSignFB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionManager.Session.modeTablet) {
                        SessionManager.User.ZIP_CODE = String.valueOf(etZipCode.getText());
                    }
                    // Facebook Login
                    SessionManager.User.connectFacebook = new MyFacebookLogin(ActivityLogin.this);
                    SessionManager.User.connectFacebook.signIn();
                }
            });

        }
    }

    private void startAsGuest() {
        // A user not yet signed in as guest goes through a login call with a null profile; one
        // already signed in as guest opens the main screen at once.
        if (SessionManager.User.SIGNED_IN != SessionManager.SIGN_GUEST) {
            DortadorAPI.WebServices.login(this, null, this);
        }
        else {
            IntentManager.LaunchIntent(this, IntentManager.SCREEN_MAIN);
        }
    }

    @Override
    public void onBackPressed() {
        finish();

    }

    public void googleConnectionCallback(int responseCode){
        if (responseCode == Activity.RESULT_OK) {
            IntentManager.LaunchIntent(this, IntentManager.SCREEN_MAIN);
        }
    }

    public void FacebookLoginCallback(int responseCode, DortadorModel.SocialNetwork profile){
        if (responseCode == Activity.RESULT_OK) {
            DortadorAPI.WebServices.login(this, profile, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the stored Facebook login object so the sign-in started
        // by rlSignFB can complete.
        SessionManager.User.connectFacebook.onActivityResult(requestCode, resultCode, data);
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is null when onCreate took the already-logged-in branch, so nothing
        // location-related runs for a screen that is closing.
        if (mGoogleApiClient != null) {
            if (SessionManager.User.USE_LOCATION) {
                // check for location enabled
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked. When it is off, the client is not connected
                // here; coming back from the settings screen calls onStart again, which repeats
                // the check.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialog.Builder confirm = new AlertDialog.Builder(this);
                    confirm.setTitle(getResources().getString(R.string.app_name));
                    confirm.setMessage(getResources().getString(R.string.msg_gps_turned_off));
                    confirm.setPositiveButton(getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            startActivity(myIntent);

                        }
                    });
                    confirm.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    confirm.create().show();
                } else {
                    // Connecting leads to onConnected on success or onConnectionFailed otherwise.
                    mGoogleApiClient.connect();
                }


            }
        }

    }

    @Override
    protected void onStop() {
        // Disconnects only when connected; with GPS off, onStart never connected the client.
        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected()))
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // May return null when no fix is cached, in which case nothing is stored.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();

            Geocoder geocoder;
            List<Address> addresses;

            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // Asks for at most one address, and only the first is used.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (addresses != null) {
                    // The session fields are written and saved only when that address has a postal
                    // code, so a result with a locality but no postal code leaves the old city,
                    // country and postal code in place.
                    if ((! addresses.isEmpty()) && (addresses.get(0).getPostalCode() != null)) {
                        SessionManager.User.CITY = addresses.get(0).getLocality();
                        SessionManager.User.COUNTRY = addresses.get(0).getCountryName();
                        SessionManager.User.LOCATIONPOSTALCODE = addresses.get(0).getPostalCode();
                        SessionManager.User.SaveLocation(this);
                    }
                }
                Log.i("Dortador", "Location: lat: " + latitude + " lon: " + longitude);
            } catch (Exception e) {
                Log.i("Dortador", "Location failed: " + e.getLocalizedMessage());
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("Dortador", "connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("Dortador", "Location: connection failed");
    }

    @Override
    public void onPost(int resCode, String resString) {
    }

    @Override
    public void onFBLogin(DortadorModel.SeekrProfile profile) {
        // Opens the main screen when the login returned a profile, or, with a null profile, when
        // the user is signed in as guest; a null profile for a user not signed in as guest leaves
        // this screen open.
        if ((profile != null) || (SessionManager.User.SIGNED_IN == SessionManager.SIGN_GUEST)) {
            IntentManager.LaunchIntent(this, IntentManager.SCREEN_MAIN);
        }
    }

}
