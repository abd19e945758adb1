/*
 * Static helpers and web-service calls for a video catalogue client. The helpers filter, order and
 * summarise Variant lists by access type, parent episode, price and amazon source. They also map
 * provider names to logo resources and gate requests on connectivity. The GET methods in
 * WebServices first check connectivity and, except autocomplete, show the shared PROGRESS_DIALOG,
 * then send an async request through HttpClient. On the response they dismiss the dialog, parse
 * JSON with Gson, store results in static Session or User fields and call back into ActivityRoot,
 * while failures become a log line and a toast. login posts a DeviceProfile through postJson and
 * records the returned token and user id before notifying its caller.
 */
package com.dortador.seekr.API;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortador.seekr.R;
import com.dortador.seekr.activities.ActivityRoot;
import com.dortador.seekr.managers.IntentManager;
import com.dortador.seekr.managers.SessionManager;
import com.dortador.seekr.managers.SessionManager.Session;
import com.dortador.seekr.managers.SessionManager.User;
import com.dortador.seekr.model.DortadorModel.DeviceProfile;
import com.dortador.seekr.model.DortadorModel.LoginReturn;
import com.dortador.seekr.model.DortadorModel.MovieItem;
import com.dortador.seekr.model.DortadorModel.SeekrProfile;
import com.dortador.seekr.model.DortadorModel.ShowItem;
import com.dortador.seekr.model.DortadorModel.ShowItem.Episode;
import com.dortador.seekr.model.DortadorModel.SocialNetwork;
import com.dortador.seekr.model.DortadorModel.Variant;
import com.dortador.seekr.model.DortadorModel.VideoResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;

/**
 * Holds only static members and is used without instances; WebServices is nested so its handlers
 * can reach PROGRESS_DIALOG and the helpers directly.
 */
public class DortadorAPI {
	
	/**
	 * One progress dialog shared by every WebServices GET that shows one. Each such call dismisses
	 * the previous dialog before replacing it, so at most one dialog created here is on screen.
	 * Handlers read this field when they run, so a late response to an earlier request dismisses
	 * whichever dialog is current.
	 */
	public static ProgressDialog PROGRESS_DIALOG = null;
	
    /**
     * Endpoint path for login, relative to the base HttpClient.postdev applies; login posts the
     * serialised DeviceProfile here.
     */
    public static String kAuthService = "service/auth/login";
	
    ///////////////////////////////////////////////////
    /// Helper Methods ///////////////////////////////
    /////////////////////////////////////////////////
	
	public static String getStringDuration(long millis) {
	     // Minutes are truncated, not rounded, and padded to two digits: 300000 ms gives "05 min",
	     // and 5459000 ms (about 90.98 min) gives "90 min".
	     return String.format("%02d min", 
	             TimeUnit.MILLISECONDS.toMinutes(millis)
	     );
	 }
		 
	/**
	 * Linear scan that returns the first episode whose id matches. It returns null when none
	 * matches or the list is empty, and skips null entries.
	 */
	public static Episode getEpisodeById(int id, ArrayList<Episode> eps) {
		Episode r = null;

		for (Episode ep : eps) {
			if (ep != null && ep.getId() == id) {
				r = ep;
				break;
			}
		}
		
		return r;
	}
	
	/**
	 * For each episode id in the given order, keeps only that episode's cheapest purchase variants
	 * and appends them as one block, with amazon-sourced variants moved to the start of their own
	 * block.
	 */
	public static ArrayList<Variant> getSortedEpisodesVariants(ArrayList<Variant> vars, ArrayList<Integer> episodes_ids) {
		
		ArrayList<Variant> r = new ArrayList<Variant>();
		// Index where the current episode's block begins in r; inserting amazon variants here
		// keeps them at the head of their episode's block rather than of the whole list.
		int amazonPosition = 0;
				
		for (int j = 0; j < episodes_ids.size(); j++) {
		
			// slist and idlist are rebuilt per episode, so a variant id repeated within one
			// episode is kept once, but ids are never compared across episodes.
			ArrayList<Variant> slist = new ArrayList<Variant>();
			ArrayList<String> idlist = new ArrayList<String>();
			int i;
			
			for (i = 0; i < vars.size(); i++) {
				if (vars.get(i).getAccessType().equals("purchase") 
						&& vars.get(i).getParent() == episodes_ids.get(j) 
						&& !idlist.contains(vars.get(i).getId())) {
					slist.add(vars.get(i));
					idlist.add(vars.get(i).getId());
				}
			}
			
			if (slist.size() > 0) {		
				// Ascending by minimum purchase price; when either side is -1 (no price) the pair
				// is reported as equal.
				Collections.sort(slist, new Comparator<Variant>() {
					@Override
					public int compare(Variant e1, Variant e2) {
						int r = 0;
						if (e1.getMinPrice("purchase") != -1 && e2.getMinPrice("purchase") != -1) {
							Float dif = e1.getMinPrice("purchase") - e2.getMinPrice("purchase");
							r = (dif > 0) ? 1 : -1;
							if (dif == 0)
								r = 0;
						}
				        return r;
				    }
				});
				
				// After sorting, the first element carries the lowest price; only the leading run
				// of variants at exactly this price is copied into r.
				Float price = slist.get(0).getMinPrice("purchase");
				
				// Example: one episode sorted as [2.99 other, 2.99 amazon, 3.99] yields r =
				// [amazon, other], and the loop stops at 3.99 with i = 2.
				for (i = 0; i < slist.size(); i++) {
					if (slist.get(i).getMinPrice("purchase") - price != 0)
						break;
					
					if (slist.get(i).getSource().contains("amazon"))
						r.add(amazonPosition, slist.get(i));
					else 
						r.add(slist.get(i));
				}
				
				// i equals the number of variants just added, so the next episode's insert point
				// is the start of its own block; in the example amazonPosition goes from 0 to 2.
				amazonPosition += i;
			}
		}
		
		return r;
	}
	
	/**
	 * Returns purchase variants with no app name, ordered by price. Amazon ones are put at the
	 * front while gathering, and because Collections.sort is stable they stay ahead of others
	 * where the comparator reports a tie.
	 */
	public static ArrayList<Variant> getSortedVariants(ArrayList<Variant> vars) {
		
		ArrayList<Variant> slist = new ArrayList<Variant>();
		
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).getAccessType().equals("purchase") && vars.get(i).getAppName() == null) {
				if (vars.get(i).getSource().contains("amazon"))
					slist.add(0, vars.get(i));
				else 
					slist.add(vars.get(i));
			}
		}
		
		// A value of -1 marks a missing price. Variants with a purchase price come first in
		// ascending order. Two variants without one are ordered by rent price, and a known rent
		// comes ahead of a missing one.
		Collections.sort(slist, new Comparator<Variant>() {
			@Override
			public int compare(Variant e1, Variant e2) {
				// Starting at 1 places e1 after e2 in any case not set below, for example e1
				// without a purchase price against e2 with one.
				int r = 1;
				if (e1.getMinPrice("purchase") != -1 && e2.getMinPrice("purchase") != -1) {
					Float dif = e1.getMinPrice("purchase") - e2.getMinPrice("purchase");
					r = (dif > 0) ? 1 : -1;
					if (dif == 0)
						r = 0;
				} else if (e1.getMinPrice("purchase") == -1 && e2.getMinPrice("purchase") == -1) {
					if (e1.getMinPrice("rent") != -1 && e2.getMinPrice("rent") != -1) {
						Float dif = e1.getMinPrice("rent") - e2.getMinPrice("rent");
						r = (dif > 0) ? 1 : -1;
						if (dif == 0)
							r = 0;
					} else if (e1.getMinPrice("rent") == -1 && e2.getMinPrice("rent") == -1) {
						r = 1;
					} else if (e1.getMinPrice("rent") != -1) {
						r = -1;
					}
				} else if (e1.getMinPrice("purchase") == -1) {
					if (e1.getMinPrice("rent") == -1 && e2.getMinPrice("rent") == -1) {
						r = 1;
					} else if (e1.getMinPrice("rent") != -1) {
						r = 1;
					} 
				} else {
					r = -1;
				}
		        return r;
		    }
		});
		return slist;
	}

	/**
	 * Distinct display names of the listed episodes' variants, in first-seen order: episode order
	 * first, then variant order. Variants with an app name and empty names are skipped, and
	 * duplicates are found by exact match.
	 */
	public static ArrayList<String> getAllEpisodesVariantsProviders(ArrayList<Variant> vars, ArrayList<Integer> episodes_ids) {
		
		ArrayList<String> providers = new ArrayList<String>();
		String name;
		
		for (int j = 0; j < episodes_ids.size(); j++) {
			for (int i = 0; i < vars.size(); i++)
				if (vars.get(i).getParent() == episodes_ids.get(j) && vars.get(i).getAppName() == null) {
					name = vars.get(i).getDisplayName();
					if (!TextUtils.isEmpty(name) && !providers.contains(name))
						providers.add(name);
				}	
		}
		
		return providers; 
	}
	
	/**
	 * Same selection as getAllEpisodesVariantsProviders, but joined into one comma-separated
	 * string.
	 */
	public static String getAllEpisodesVariantsProvidersAsString(ArrayList<Variant> vars, ArrayList<Integer> episodes_ids) {
		
		String providers = "";
		String name;
		
		for (int j = 0; j < episodes_ids.size(); j++) {
			for (int i = 0; i < vars.size(); i++)
				if (vars.get(i).getParent() == episodes_ids.get(j) && vars.get(i).getAppName() == null) {
					name = vars.get(i).getDisplayName();
					// Duplicates are found by substring search in the joined text, so a name
					// contained in an earlier one, such as "Box" after "Big Box", is also left
					// out.
					if (!TextUtils.isEmpty(name) && !providers.contains(name))
						providers = providers + "," + name;
				}	
		}
		
		// Each name is added with a leading comma, so dropping the first character removes the
		// stray separator: ",A,B" becomes "A,B", and an empty result stays "".
		if (providers.length() > 0)
			providers = providers.substring(1);
		
		return providers; 
	}
	
	/**
	 * Collects variants of one access type for the listed episodes, grouped per episode in id
	 * order, with each group's amazon variants at its front; variants with an app name are
	 * excluded.
	 */
	public static ArrayList<Variant> getEpisodesVariantsByAccessType(String access_type, ArrayList<Variant> vars, ArrayList<Integer> episodes_ids) {
		
		ArrayList<Variant> list = new ArrayList<Variant>();
		int amazonPosition = 0;

		for (int j = 0; j < episodes_ids.size(); j++) {
			for (int i = 0; i < vars.size(); i++) {
				if (vars.get(i).getAccessType().equals(access_type) && vars.get(i).getParent() == episodes_ids.get(j) && vars.get(i).getAppName() == null) {
					
					if (vars.get(i).getSource().contains("amazon")) 
						list.add(amazonPosition, vars.get(i));
					else 
						list.add(vars.get(i));
					
				}
				
				// For "free" the scan returns as soon as six variants are held, even partway
				// through an episode, so later episodes may contribute nothing.
				if (access_type.equals("free") && list.size() > 5) {
					return list;
				}
			}
			
			// The next episode's amazon variants are inserted at the current end, which is where
			// its group starts.
			amazonPosition = list.size();
		}
		
		return list;
	}
	
	/**
	 * Unlike the episode version, this has no parent or app-name filter. Each amazon variant is
	 * put at index 0, so amazon ones lead in reverse order of appearance.
	 */
	public static ArrayList<Variant> getVariantsByAccessType(String access_type, ArrayList<Variant> vars) {
		
		ArrayList<Variant> list = new ArrayList<Variant>();
		
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).getAccessType().equals(access_type)) {
				if (vars.get(i).getSource().contains("amazon"))
					list.add(0, vars.get(i));
				else 
					list.add(vars.get(i));
			}
		}
		
		return list;
	}

	/**
	 * Distinct non-empty display names in first-seen order; null variants are skipped and
	 * duplicates are found by exact match.
	 */
	public static ArrayList<String> getProviders(ArrayList<Variant> vars) { 
		
		ArrayList<String> providers = new ArrayList<String>();
		String name;
		
		for (Variant v : vars) {
			if (v != null) {
				name = v.getDisplayName();
				if (!TextUtils.isEmpty(name) && !providers.contains(name))
					providers.add(name);
			}
		}
		
		return providers; 
	}
	
	/**
	 * Comma-joined form of getProviders, with the same substring-based duplicate check and
	 * leading-comma trim as getAllEpisodesVariantsProvidersAsString.
	 */
	public static String getProvidersString(ArrayList<Variant> vars) { 
		
		String providers = "";
		String name;
		
		for (Variant v : vars) {
			if (v != null) {
				name = v.getDisplayName();
				if (!TextUtils.isEmpty(name) && !providers.contains(name)) 
					providers = providers + "," + name;
			}
		}
		
		if (providers.length() > 0)
			providers = providers.substring(1);
		
		return providers; 
	}

    /**
     * providers_items and providers_logos are parallel arrays indexed alike. An entry matches when
     * it contains the lowercased provider name or the name contains it; entries are not
     * lowercased, so only their lowercase text can match. An empty providerName matches the first
     * entry, since every string contains "".
     */
    public static int getProviderIcon(Activity context, String providerName) { 
		
		TypedArray logos = context.getResources().obtainTypedArray(R.array.providers_logos);
		String[] names = context.getResources().getStringArray(R.array.providers_items);
		for (int i=0; i < names.length; i++) {
	        if (names[i].contains(providerName.toLowerCase()) || providerName.toLowerCase().contains(names[i])) {
		        int icon = logos.getResourceId(i, -1);
		        // The TypedArray is recycled before each return because it cannot be used after
		        // recycle() and must be released when done.
		        logos.recycle();
		        return icon;
	        }

	    }
		
		// With no match, the logo at index 6 is used; getResourceId gives -1 if that slot holds no
		// resource.
		int icon = logos.getResourceId(6, -1);
		logos.recycle();
		return icon;
	}

	/**
	 * Returns true only when the active network is Wi-Fi or mobile; no active network or any other
	 * type gives false. The dialog is shown without blocking, so the result does not wait for the
	 * user's choice, and callers skip their request on false.
	 */
	public static boolean checkInternetConnection(final Activity activity) { 
		// if connection is not available show a dialog to go to settings
		boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo ni = cm.getActiveNetworkInfo(); 
        if (ni != null) {
        	if (ni.getType() == ConnectivityManager.TYPE_WIFI)
        		result = true;          
        	if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
        		result = true;
        }
        	
        if (!result) {
        			        	
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
			alertDialog.setMessage(activity.getResources().getString(R.string.msg_no_internet_connection));
			// Opens the system Wi-Fi settings; the user has to repeat the action after coming
			// back.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.action_settings),
			new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		            Intent myIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		            activity.startActivity(myIntent);
		          }
		        });
			// Empty listener: the button only closes the dialog.
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		        	  
		          }
		        });
			alertDialog.show();
        }
        
        return result;
	}

	///////////////////////////////////////////////////
    /// WebServices /////////////////////////////////
    /////////////////////////////////////////////////
	
	public static class WebServices {
		
		/**
		 * First page: both offsets start at zero.
		 */
		public static void GetPopular(final ActivityRoot activity, final boolean fetchForRegion) {
			GetPopular(activity, fetchForRegion, 0, 0);
		}
		
		/**
		 * Offsets page shows and movies separately; each request asks for 16 items.
		 */
		public static void GetPopular(final ActivityRoot activity, final boolean fetchForRegion, int offset_shows, int offset_movies) {
			if (checkInternetConnection(activity)) {
				Log.i("Dortador","Get Popular...");
				
				RequestParams params = new RequestParams();
				 
				params.add("offset_shows", String.valueOf(offset_shows));
				params.add("offset_movies", String.valueOf(offset_movies));
				params.add("limit", String.valueOf(16));
								
				if (PROGRESS_DIALOG != null) {
					PROGRESS_DIALOG.dismiss();
				}
				
				PROGRESS_DIALOG = new ProgressDialog(activity, R.style.BlueProgressDialog);
				PROGRESS_DIALOG.setTitle("");
				PROGRESS_DIALOG.setMessage("Loading. Please wait...");
				PROGRESS_DIALOG.setCancelable(true);	
				// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity window,
				// so the screen stays usable while loading.
				PROGRESS_DIALOG.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				PROGRESS_DIALOG.show(); 
			
				HttpClient.get("api/v1.0/popular", params, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        // An empty body makes Gson return null, so the first getter on resp throws
				        // and the catch shows the failure toast.
				        String data = (responseBody == null) ? "" : new String(responseBody);
				        
				        if (PROGRESS_DIALOG != null)
							PROGRESS_DIALOG.dismiss(); 
				        
				        try {
							Log.i("Dortador","DATA = " + data);
    				    	Gson gson = new Gson();	
    				    	
    				    	VideoResponse resp = gson.fromJson(data, VideoResponse.class);
				        	
    				    	// Clears search mode; SearchVideo sets it, and both write
    				    	// Session.videos and the offsets in the non-region case.
    				    	Session.modeSearch = false;
    				    	
    				    	// Region results go to the *_region fields and their own callback, so
    				    	// paging state for the two lists stays separate.
    				    	if (fetchForRegion) {
    					    	Session.has_next_movies_region = resp.hasNextMovies();
    					    	Session.has_next_shows_region = resp.hasNextShows();
	    					    Session.offset_movies_region = resp.getOffsetMovies();
	    				    	Session.offset_shows_region = resp.getOffsetShows();
	    				    	Session.videos_region = resp.getVideos();
	    				    	// The flag is true when either request offset is above zero,
	    				    	// meaning a later page; the first page passes false.
	    				    	activity.fetchPopularRegionCallback(new ArrayList<>(Arrays.asList(resp.getVideos())), (offset_movies + offset_shows) > 0);
    				    	} else {
	    				    	Session.has_next_movies = resp.hasNextMovies();
	    					    Session.has_next_shows = resp.hasNextShows();
	    					    Session.offset_movies = resp.getOffsetMovies();
	    				    	Session.offset_shows = resp.getOffsetShows();
	    				    	Session.videos = resp.getVideos();
	    				    	activity.fetchPopularCallback(new ArrayList<>(Arrays.asList(resp.getVideos())), (offset_movies + offset_shows) > 0);
    				    	}
    				    	
				        } catch (Exception e) {
				        	if (PROGRESS_DIALOG != null)
   					        	PROGRESS_DIALOG.dismiss();
				        	e.printStackTrace();
				        	Toast.makeText(activity.getApplicationContext(), "Fetching Popular Fail: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				        }
				    }

					@Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				       	if (PROGRESS_DIALOG != null)
				        	PROGRESS_DIALOG.dismiss();
				       	// Transport and HTTP errors end here; the dialog is dismissed first so a
				       	// toast is not hidden behind it.
				       	Log.e("Dortador","Fetching Popular Fail: " + error.getLocalizedMessage());
				       	Toast.makeText(activity.getApplicationContext(), "Fetching Popular Fail: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				});
			}
		}
		
		public static void SearchVideo(final ActivityRoot activity, final String query) {
			// First page with a limit of 10.
			SearchVideo(activity, query, 0, 0, 10);
		}
		
		public static void SearchVideo(final ActivityRoot activity, final String query, int offset_shows, int offset_movies) {
			SearchVideo(activity, query, offset_shows, offset_movies, 10);
		}
		
		/**
		 * Shares Session.offset_* and Session.videos with non-region popular and answers through
		 * fetchPopularCallback. The has_next flags are not updated here, so they keep the last
		 * popular values.
		 */
		public static void SearchVideo(final ActivityRoot activity, final String query, int offset_shows, int offset_movies, int limit) {
			if (checkInternetConnection(activity)) {
				Log.i("Dortador","Get Search result... " + query);
				
				RequestParams params = new RequestParams();
				 
				params.add("query", query);			
				params.add("offset_shows", String.valueOf(offset_shows));
				params.add("offset_movies", String.valueOf(offset_movies));
				params.add("limit", String.valueOf(limit));
				
				
				if (PROGRESS_DIALOG != null) {
					PROGRESS_DIALOG.dismiss();
				}
				PROGRESS_DIALOG = new ProgressDialog(activity, R.style.BlueProgressDialog);
				PROGRESS_DIALOG.setTitle("");
				PROGRESS_DIALOG.setMessage("Loading. Please wait...");
				PROGRESS_DIALOG.setCancelable(true);	
				PROGRESS_DIALOG.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				PROGRESS_DIALOG.show();  
			
				HttpClient.get("api/v1.0/search", params, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        String data = (responseBody == null) ? "" : new String(responseBody);
				        
				        if (PROGRESS_DIALOG != null)
							PROGRESS_DIALOG.dismiss(); 
				        
				        try {
							Log.i("Dortador","DATA = " + data);
							
							Gson gson = new Gson();	
							
							VideoResponse resp = gson.fromJson(data, VideoResponse.class);
					        
							Session.offset_movies = resp.getOffsetMovies();
							Session.offset_shows = resp.getOffsetShows();
					        Session.videos = resp.getVideos();
					        
					        Session.modeSearch = true;
					        
					        activity.fetchPopularCallback(new ArrayList<>(Arrays.asList(resp.getVideos())), (offset_movies + offset_shows) > 0);
					        
				        } catch (Exception e) {
				        	if (PROGRESS_DIALOG != null) {
					        	PROGRESS_DIALOG.dismiss();
					        }
				        	e.printStackTrace();
				        	Toast.makeText(activity.getApplicationContext(), "Fetching Search result Fail: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				        }
				    }

					@Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (PROGRESS_DIALOG != null) {
							PROGRESS_DIALOG.dismiss();
						}
				       	Log.e("Dortador","Fetching Search result Fail: " + error.getLocalizedMessage());
				       	Toast.makeText(activity.getApplicationContext(), "Fetching Search result Fail: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				});
			}
		}
		
		/**
		 * Autocomplete shows no progress dialog, so typing is not interrupted.
		 */
		public static void VideoSearchHelp(final ActivityRoot activity, final String query) {
			if (checkInternetConnection(activity)) {
				Log.i("Dortador","Get Video Search Help result... " + query);
				
				RequestParams params = new RequestParams();
				params.add("q", query);
				
				HttpClient.get("api/v1.0/autocomplete", params, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        String data = (responseBody == null) ? "" : new String(responseBody);
				              
				        try {
							Log.i("Dortador","DATA = " + data);
							
							// The body is read as a JSON array of strings by stripping the first
							// and last characters, removing quotes and splitting on commas. For
							// example ["star wars", "star trek"] gives [star wars, star trek], and
							// a body under 3 characters, such as [], gives null. A suggestion
							// containing a comma or quote is split or altered.
							activity.fetchVideoSearchHelpCallback((data.length() < 3) ? null : new ArrayList<String>(Arrays.asList(data.substring(1, data.length() - 1).
									replace("\"", "").
									replace(", ", ",").
									split(","))));
					        
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	Toast.makeText(activity.getApplicationContext(), "Fetching Search result Fail: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				        }
				    }

					@Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				       	Log.e("Dortador","Fetching Search result Fail: " + error.getLocalizedMessage());
				       	Toast.makeText(activity.getApplicationContext(), "Fetching Search result Fail: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				});
			}
		}
	
		/**
		 * type is both a path segment and the branch selector: "movie" parses a MovieItem, and any
		 * other value parses a ShowItem. The id is in the path, so params stays empty.
		 */
		public static void GetVideoDetails(final ActivityRoot activity, final String type, int video_id) {
			if (checkInternetConnection(activity)) {
				Log.i("Dortador","Get Video Details...");
				
				RequestParams params = new RequestParams();
				 
				String request = "api/v1.0/" + type + "/" + video_id;
				
				
				if (PROGRESS_DIALOG != null) {
					PROGRESS_DIALOG.dismiss();
				}
				PROGRESS_DIALOG = new ProgressDialog(activity, R.style.BlueProgressDialog);
				PROGRESS_DIALOG.setTitle("");
				PROGRESS_DIALOG.setMessage("Loading. Please wait...");
				PROGRESS_DIALOG.setCancelable(true);	
				PROGRESS_DIALOG.show();	
			
				HttpClient.get(request, params, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        String data = (responseBody == null) ? "" : new String(responseBody);
				        
				        if (PROGRESS_DIALOG != null)
							PROGRESS_DIALOG.dismiss(); 
				        
				        try {
							Log.i("Dortador","DATA = " + data);
    				    	Gson gson = new Gson();	
    				    	
					        if (type.equals("movie")) {
					        	
					        	// The parsed movie is stored in Session.selectedMovie, then
					        	// FRAGMENT_MOVIE is opened.
					        	Session.selectedMovie = gson.fromJson(data, MovieItem.class);					        	
					        	activity.changeFragment(IntentManager.FRAGMENT_MOVIE, true, true);
					        	
					        } else {
					        	
					        	Session.selectedShow = gson.fromJson(data, ShowItem.class);								        	
					        	activity.changeFragment(IntentManager.FRAGMENT_SHOW, true, true);
					        	
					        }
					        
				        } catch (Exception e) {
				        	if (PROGRESS_DIALOG != null)
				        		PROGRESS_DIALOG.dismiss();
				        	e.printStackTrace();
				        	Toast.makeText(activity.getApplicationContext(), "Fetching video fail: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				        }
				    }

					@Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				       	if (PROGRESS_DIALOG != null)
				        	PROGRESS_DIALOG.dismiss();
				       	Log.e("Dortador","Fetching video fail: " + error.getLocalizedMessage());
				       	Toast.makeText(activity.getApplicationContext(), "Fetching video fail: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				});
			}
		}
		
		/**
		 * Uses extend = 1 by default.
		 */
		public static void GetShowEpisodes(final ActivityRoot activity, int show_id, String season) {
			GetShowEpisodes(activity, show_id, season, 1);
		}
		
		public static void GetShowEpisodes (final ActivityRoot activity, int show_id, String season, int extend) {
			if (checkInternetConnection(activity)) {
				Log.i("Dortador","Get Show Episodes for season " + season);
				
				RequestParams params = new RequestParams();
				
				params.add("season", season);
				params.add("extend", String.valueOf(extend));
				
				// User.SHOW_FULL_EPISODES is read here to add show_clips and read again in the
				// response to choose the callback.
				String request = "api/v1.0/show/" + show_id + (!User.SHOW_FULL_EPISODES ? "?show_clips" : "");
								
				if (PROGRESS_DIALOG != null) {
					PROGRESS_DIALOG.dismiss();
				}
				PROGRESS_DIALOG = new ProgressDialog(activity, R.style.BlueProgressDialog);
				PROGRESS_DIALOG.setTitle("");
				PROGRESS_DIALOG.setMessage("Loading. Please wait...");
				PROGRESS_DIALOG.setCancelable(true);	
				PROGRESS_DIALOG.show();	
				
				HttpClient.get(request, params, new AsyncHttpResponseHandler() {
	
					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        String data = (responseBody == null) ? "" : new String(responseBody);
				        
				        if (PROGRESS_DIALOG != null)
							PROGRESS_DIALOG.dismiss(); 
				        
				        try {
							Log.i("Dortador","DATA = " + data);
						    	
					        Gson gson = new Gson();	    	
					        ShowItem show = gson.fromJson(data, ShowItem.class);					      
	
					        // Full mode passes episodes and their variants only; otherwise clips
					        // and clip variants are passed as well.
					        if (User.SHOW_FULL_EPISODES)
					        	activity.fetchEpisodesCallback(show.getEpisodesList(), show.getEpisodesVariants());
					        else 
					        	activity.fetchEpisodesCallback(show.getEpisodesList(), show.getClipsList(), show.getEpisodesVariants(), show.getClipsVariants());
					        
				        } catch (Exception e) {
				        	if (PROGRESS_DIALOG != null)
				        		PROGRESS_DIALOG.dismiss();
				        	e.printStackTrace();
				        	Toast.makeText(activity.getApplicationContext(), "Parsing episodes fail: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				        }
				    }

					@Override
				    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (PROGRESS_DIALOG != null)
				        	PROGRESS_DIALOG.dismiss();
				       	Log.e("Dortador","Fetching episodes fail: " + error.getLocalizedMessage());
				       	Toast.makeText(activity.getApplicationContext(), "Fetching episodes fail: " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				    }
				    
				});		
			}
		}
		
	    /**
	     * Contract: onPost(status, body) on an HTTP success, onPost(status, null) on failure, and
	     * onPost(0, null) for local errors.
	     */
	    public static void postJson(Context context, String request, String srcJson, final DortadorAPICallbacks callback) {
	    	// payloads may carry credentials and session tokens, so only the request is logged
	    	Log.i("Seekr","postJson sending request " + request);
	        StringEntity se = null;
	        try {
	            se = new StringEntity(srcJson, HTTP.UTF_8);
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            callback.onPost(0, null);
	        }
	        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, RequestParams.APPLICATION_JSON));
	       
	        HttpClient.postdev(context, request, 
	        		null, se, RequestParams.APPLICATION_JSON, new AsyncHttpResponseHandler() {

					@Override
				    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        String data = (responseBody == null) ? "" : new String(responseBody);
				        try {
				        	Log.i("Seekr","postJson response status = " + statusCode);
				        	// If the callback itself throws, the exception is caught and the
				        	// callback is invoked again with (0, null).
				        	callback.onPost(statusCode, data);
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	callback.onPost(0, null);
				        }
				    }

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("Seekr","postJson fail: " + error.getLocalizedMessage());
						// Any error body is dropped; only the library's status code reaches the
						// callback.
						callback.onPost(statusCode, null);
					}
	        });
	    }
	    
		/**
		 * A null sn means a guest login; otherwise the social profile is copied into User on
		 * success.
		 */
		public static void login(final Activity activity, final SocialNetwork sn, final DortadorAPICallbacks loginCallback) {
			
	        DeviceProfile deviceProfile = new DeviceProfile();
	        // DeviceProfile is filled from the application context and sn, then serialised with
	        // Gson as the request body.
	        deviceProfile.init(activity.getApplicationContext(),sn);
	        String json = (new Gson()).toJson(deviceProfile);
	        postJson(activity.getApplicationContext(), kAuthService, json, new DortadorAPICallbacks() {
			@Override
			public void onPost(int statusCode, String data) {
				SeekrProfile profile = null;
				// Only status 200 with a body counts as success; any other status, including other
				// 2xx codes, ends in onFBLogin(null).
				if (statusCode == 200 && data != null) {
					LoginReturn lr = (new Gson()).fromJson(data,LoginReturn.class);
					User.session_token = lr.getSessionToken();
					User.user_id = lr.getUserId();
					// With a social network, its profile fields are copied into User and SIGNED_IN
					// is set to SIGN_FB. Without one, SIGNED_IN is set to SIGN_GUEST.
					if (sn != null) {
						User.fbid = sn.getProfile().fbid;
						User.EMAIL = sn.getProfile().email;
						User.SOCIAL_LOCALE = sn.getProfile().locale;
						User.SOCIAL_NAME = sn.getProfile().name;
						User.SIGNED_IN = SessionManager.SIGN_FB;
					} else {
						User.SIGNED_IN = SessionManager.SIGN_GUEST;
					}
					// SaveUser is called after every User field above is set, so it receives the
					// token, user id and sign-in mode together.
					User.SaveUser(activity);
				
					// profile is never assigned, so a guest success also passes null; a null
					// argument alone does not tell guest success from failure.
					loginCallback.onFBLogin(sn != null ? sn.getProfile() : profile);
				} else {
					loginCallback.onFBLogin(null);
				}
			}

			// Left empty because postJson only ever calls onPost on this callback.
			@Override
			public void onFBLogin(SeekrProfile profile) {
			}
        });
    }
	}
}
