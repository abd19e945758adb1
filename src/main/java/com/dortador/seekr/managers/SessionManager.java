/*
 * Keeps the app's user profile, settings, filters, saved searches and server session in static
 * fields, shared by every caller for the life of the process. These fields are stored in the
 * single SharedPreferences file named by PREF_KEY, under the key constants at the end of the
 * class. User's Save methods each write one group of fields, and its Load methods read them back
 * into the same fields. Session.Startup is the entry point: on its first successful run it sets up
 * Crashlytics, then LoadSession reads the server URLs, token and version and initializes
 * HttpClient, and then User.LoadUser restores the user.
 */
package com.dortador.seekr.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortador.seekr.API.HttpClient;
import com.dortador.seekr.R;
import com.dortador.seekr.model.DortadorModel;
import com.dortador.seekr.utils.MyFacebookLogin;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SessionManager {
	public static final int SIGN_NONE = 0;
	public static final int SIGN_GUEST = 1;
	public static final int SIGN_GOOGLE = 2;
	public static final int SIGN_FB = 3;


    /**
     * Holds only static members and has no instance state; every method reads or writes the shared
     * static fields and the PREF_KEY preferences.
     */
    public static class User {
        /**
         * Holds one of the SIGN_* values and starts at 0, which is SIGN_NONE, until LoadUser runs.
         */
        public static int SIGNED_IN;
        public static String fbid = null;
        public static MyFacebookLogin connectFacebook;

        public static String session_token = null;
        public static String user_id = null;


        public static String FIRST_NAME = "";
        public static String LAST_NAME = "";
        public static String SOCIAL_NAME = "";
        public static String SOCIAL_LOCALE = "";
        public static String CITY = "";
        public static String COUNTRY = "";
        public static String LOCATIONPOSTALCODE = "";
        public static String POSTALCODE = "";
        public static String EMAIL = "";
        public static String PHOTO = "";
        public static boolean SHOW_FULL_EPISODES = true;
        public static boolean USE_LOCATION = false;
        public static int SCROLL_FRICTION = 10;
        public static String ZIP_CODE = "";

        public static boolean FILTER_APPLIED = false;
        /**
         * Stored as a JSON array string by SaveFilters and parsed back by LoadUser.
         */
        public static List<String> PROVIDERS_FILTER_LIST = new ArrayList<String>();

        /**
         * SaveSearchQuery appends to this list, and LoadSearchQuery replaces it with the stored
         * copy.
         */
        public static ArrayList<String> savedQueries = new ArrayList<String>();

        /**
         * Writes sign-in state, names, locale, email and the Facebook and session ids; PHOTO and
         * location are not written here. commit() writes to disk synchronously before returning.
         */
        public static void SaveUser(Activity owner) {
            SharedPreferences settings = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(USER_SIGNED_IN, SIGNED_IN);
            editor.putString(USER_FIRST_NAME, FIRST_NAME);
            editor.putString(USER_LAST_NAME, LAST_NAME);
            editor.putString(USER_SOCIAL_LOCALE, SOCIAL_LOCALE);
            editor.putString(USER_SOCIAL_NAME, SOCIAL_NAME);
            editor.putString(USER_EMAIL, EMAIL);

            editor.putString("fbid", fbid);
            editor.putString("session_token", session_token);
            editor.putString("user_id", user_id);
            editor.commit();
        }

        /**
         * A field is written only when it is non-empty, so an empty field leaves any earlier
         * stored value in place, and a later load brings that value back.
         */
        public static void SaveLocation(Activity owner) {
            SharedPreferences settings = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (CITY.length() > 0)
                editor.putString(USER_CITY, CITY); // Saving string
            if (COUNTRY.length() > 0)
                editor.putString(USER_COUNTRY, COUNTRY); // Saving string
            if (POSTALCODE.length() > 0)
                editor.putString(USER_POSTALCODE, POSTALCODE);
            if (LOCATIONPOSTALCODE.length() > 0)
                editor.putString(USER_LOCATIONPOSTALCODE, LOCATIONPOSTALCODE);
            editor.commit();
        }

        /**
         * Only these three settings are stored; SCROLL_FRICTION stays in memory only.
         */
        public static void SaveSettings(Activity owner) {
            SharedPreferences settings = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SETTINGS_SHOW_FULL_EPISODES, SHOW_FULL_EPISODES);
            editor.putBoolean(SETTINGS_USE_LOCATION, USE_LOCATION);
            editor.putString(SETTINGS_ZIP_CODE, ZIP_CODE);
            editor.commit();
        }

        /**
         * Gson turns the list into a JSON array string, for example ["a","b"] for two providers.
         */
        public static void SaveFilters(Activity owner) {
            SharedPreferences pfilter = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pfilter.edit();
            editor.putBoolean(FILTERS_FILTER_APPLIED, FILTER_APPLIED);
            Gson gson = new Gson();
            String json = gson.toJson(PROVIDERS_FILTER_LIST);
            editor.putString(FILTERS_PROVIDERS_FILTER_LIST, json);
            editor.commit();
        }

        /**
         * Resets sign-in, names and photo both in memory and in storage; email, locale, fbid and
         * session_token are left as they are.
         */
        public static void ClearUser(Activity owner) {
            SIGNED_IN = SIGN_NONE;
            FIRST_NAME = "";
            LAST_NAME = "";
            PHOTO = "";

            SharedPreferences settings = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(USER_SIGNED_IN, SIGNED_IN);
            editor.putString(USER_FIRST_NAME, FIRST_NAME);
            editor.putString(USER_LAST_NAME, LAST_NAME);
            editor.putString(USER_PHOTO, PHOTO);
            editor.commit();
        }

        /**
         * Keys that were never stored fall back to defaults: names, locale and email become "",
         * while location and zip fields keep their current in-memory values. Any exception is
         * printed and swallowed, so fields read before the failure hold new values and later
         * fields keep their old ones.
         */
        public static void LoadUser(Activity owner) {
            try {
                SharedPreferences settings = owner.getSharedPreferences(
                        PREF_KEY, Context.MODE_PRIVATE);
                SIGNED_IN = settings.getInt(USER_SIGNED_IN, SIGN_NONE);
                FIRST_NAME = settings.getString(USER_FIRST_NAME, "");
                LAST_NAME = settings.getString(USER_LAST_NAME, "");
                SOCIAL_LOCALE = settings.getString(USER_SOCIAL_LOCALE, "");
                SOCIAL_NAME = settings.getString(USER_SOCIAL_NAME, "");
                EMAIL = settings.getString(USER_EMAIL, "");

                CITY = settings.getString(USER_CITY, CITY);
                COUNTRY = settings.getString(USER_COUNTRY, COUNTRY);
                LOCATIONPOSTALCODE = settings.getString(
                        USER_LOCATIONPOSTALCODE, LOCATIONPOSTALCODE);
                ZIP_CODE = settings.getString(SETTINGS_ZIP_CODE, ZIP_CODE);
                POSTALCODE = settings.getString(USER_POSTALCODE, POSTALCODE);
                SHOW_FULL_EPISODES = settings.getBoolean(
                        SETTINGS_SHOW_FULL_EPISODES, true);
                // When the key has never been stored, this defaults to true, even though the field
                // starts as false.
                USE_LOCATION = settings.getBoolean(SETTINGS_USE_LOCATION, true);
                FILTER_APPLIED = settings.getBoolean(FILTERS_FILTER_APPLIED, FILTER_APPLIED);

                Gson gson = new Gson();
                // With no stored list, the empty-string default can parse to null, so the null
                // check below leaves an empty list instead.
                String listProvidersSaved = settings.getString(
                        FILTERS_PROVIDERS_FILTER_LIST, "");
                Type typeProviders = new TypeToken<ArrayList<String>>() {
                }.getType();
                PROVIDERS_FILTER_LIST = gson.fromJson(listProvidersSaved,
                        typeProviders);
                if (PROVIDERS_FILTER_LIST == null)
                    PROVIDERS_FILTER_LIST = new ArrayList<String>();

                // These default to null, which isLoggedFacebook and isLoggedGuest treat as signed
                // out.
                fbid = settings.getString("fbid", null);
                session_token = settings.getString("session_token", null);
                user_id = settings.getString("user_id", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static boolean isLoggedFacebook() {
            // Both ids must be present; a session token alone counts only as a guest session.
            return (fbid != null && session_token != null);
        }

        /**
         * Only fbid is cleared before saving, so session_token is kept and isLoggedGuest still
         * returns true afterwards.
         */
        public static void logout(Activity owner) {
            fbid = null;
            SaveUser(owner);
            MyFacebookLogin.logOut();
        }

        public static boolean isLoggedGuest() {
            // True whenever any session token exists, including for a user signed in with
            // Facebook.
            return session_token != null;
        }

        /**
         * Reads only the two boolean settings; when they have never been stored, both default to
         * true.
         */
        public static void LoadSettings(Activity owner) {
            try {
                SharedPreferences settings = owner.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
                SHOW_FULL_EPISODES = settings.getBoolean(SETTINGS_SHOW_FULL_EPISODES, true);
                USE_LOCATION = settings.getBoolean(SETTINGS_USE_LOCATION, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Current in-memory values serve as defaults, so missing keys leave the fields unchanged.
         */
        public static void LoadLastSavedLocation(Activity owner) {
            try {
                SharedPreferences settings = owner.getSharedPreferences(
                        PREF_KEY, Context.MODE_PRIVATE);

                CITY = settings.getString(USER_CITY, CITY);
                COUNTRY = settings.getString(USER_COUNTRY, COUNTRY);
                POSTALCODE = settings.getString(USER_POSTALCODE, POSTALCODE);
                LOCATIONPOSTALCODE = settings.getString(
                        USER_LOCATIONPOSTALCODE, LOCATIONPOSTALCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the other loads, this one is not wrapped in try, so a parse error reaches the
         * caller. The list returned is the shared field itself, so later SaveSearchQuery calls
         * also change the caller's list.
         */
        public static ArrayList<String> LoadSearchQuery(Activity owner) {
            SharedPreferences pfilter = owner.getSharedPreferences(PREF_KEY,
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String jsonQueries = pfilter.getString(SAVED_QUERIES, "");
            Type typeQueries = new TypeToken<ArrayList<String>>() {
            }.getType();
            savedQueries = gson.fromJson(jsonQueries, typeQueries);
            if (savedQueries == null)
                savedQueries = new ArrayList<String>();

            return savedQueries;
        }

        /**
         * The query is appended without a duplicate check, and the whole list is rewritten each
         * time. Call LoadSearchQuery first so that the stored queries are part of the list being
         * written.
         */
        public static void SaveSearchQuery(Activity owner, String query) {
            savedQueries.add(query);

            Gson gson = new Gson();
            String json = gson.toJson(savedQueries);

            SharedPreferences settings = owner.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SAVED_QUERIES, json);
            editor.commit();
        }
    }

	/**
	 * Holds the current server URLs, auth token, version and screen state as static fields, with
	 * the same set of fields for movies and shows, each with a region variant.
	 */
	public static class Session {
		/**
		 * Becomes true only when LoadSession gets as far as its assignment, and this makes later
		 * Startup calls do nothing.
		 */
		private static boolean loaded = false;
		public static DortadorModel.MovieItem selectedMovie;
		public static DortadorModel.MovieItem selectedMovieRegion;
		public static int offset_movies	= 0;
		public static int offset_movies_region	= 0;
		public static boolean has_next_movies;
		public static boolean has_next_movies_region;

		public static DortadorModel.ShowItem selectedShow;
		public static DortadorModel.ShowItem selectedShowRegion;
		public static int offset_shows	= 0;
		public static int offset_shows_region	= 0;
		public static boolean has_next_shows;
		public static boolean has_next_shows_region;

		/**
		 * Set by LoadSession from preferences, or from the server_location string resource when no
		 * value is stored.
		 */
		public static String systemUrl;
		public static String devUrl = "http://dev-server.example/";
		public static DortadorModel.VideoItem[] videos;
		public static DortadorModel.VideoItem[] videos_region;
		
		public static String authToken;
		public static String version = "1.0";

		public static boolean modeSearch = false;
		public static boolean modeTablet = false;

		public static int tabletMoviesRowAmount = 4;

		/**
		 * LoadSession runs before LoadUser. If LoadSession throws before loaded is set, the next
		 * Startup repeats everything, including Fabric.with.
		 */
		public static void Startup(Activity owner) {
			if (!loaded) {
				Fabric.with(owner, new Crashlytics());

				LoadSession(owner);
				User.LoadUser(owner);
			}
		}


		public static void LoadSession(Activity owner) {
			try {

				// Throws for an unknown package name, which the catch below swallows, leaving
				// every Session field unchanged.
				PackageInfo pInfo = owner.getPackageManager().getPackageInfo(
						owner.getPackageName(), 0);
				SharedPreferences settings = owner.getSharedPreferences(
						PREF_KEY, Context.MODE_PRIVATE);
				systemUrl = settings.getString(SESSION_SYSTEM_URL, owner.getResources().getString(R.string.server_location));
				devUrl = settings.getString(SESSION_DEV_URL, devUrl);
				Log.e("Dortador", "LoadSession "+ systemUrl);
				authToken = settings.getString(SESSION_API_TOKEN, null);
				// A stored APP_VERSION takes precedence over the installed versionName.
				version = settings.getString(SESSION_APP_VERSION,
						pInfo.versionName);

				// loaded is set before HttpClient.initialize, so if that call throws, Startup
				// still will not run again.
				loaded = true;
				HttpClient.initialize(owner.getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Name of the one SharedPreferences file that all User and Session reads and writes use; the
	 * constants below are the keys inside it.
	 */
	public static final String PREF_KEY = "DORTADOR";
	public static final String USER_SIGNED_IN = "SIGNED_IN";
	// Name
	public static final String USER_FIRST_NAME = "FIRST_NAME";
	public static final String USER_LAST_NAME = "LAST_NAME";
	public static final String USER_SOCIAL_LOCALE = "SOCIAL_LOCALE";
	public static final String USER_SOCIAL_NAME = "SOCIAL_NAME";
	public static final String USER_CITY = "USER_CITY";
	public static final String USER_COUNTRY = "USER_COUNTRY";
	public static final String USER_LOCATIONPOSTALCODE = "USER_LOCATIONPOSTALCODE";
	// Address
	public static final String USER_ADDRESS = "USER_ADDRESS";
	public static final String USER_POSTALCODE = "USER_POSTALCODE";
	// Email
	public static final String USER_EMAIL = "USER_EMAIL";
	// Photo
	public static final String USER_PHOTO = "USER_PHOTO";

	// App Session
	public static final String SESSION_API_TOKEN = "API_TOKEN";
	public static final String SESSION_SYSTEM_URL = "SYSTEM_URL";
	public static final String SESSION_DEV_URL = "DEV_URL";
	public static final String SESSION_APP_VERSION = "APP_VERSION";

	// App Settings
	public static final String SETTINGS_SHOW_FULL_EPISODES = "SETTINGS_SHOW_FULL_EPISODES";
	public static final String SETTINGS_USE_LOCATION = "SETTINGS_USE_LOCATION";
	public static final String SETTINGS_SCROLL_FRICTION = "SCROLL_FRICTION";
	public static final String SETTINGS_ZIP_CODE = "SETTINGS_ZIP_CODE";

	// App Filters
	public static final String FILTERS_FILTER_APPLIED = "FILTER_APPLIED";
	/**
	 * Holds the provider list as a JSON array string, not as a string set.
	 */
	public static final String FILTERS_PROVIDERS_FILTER_LIST = "PROVIDERS_FILTER_LIST";
	
	// App saved queries
		public static final String SAVED_QUERIES = "SAVED_QUERIES";
}
