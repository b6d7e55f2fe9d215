/*
 * Launch screen that checks for a network, posts this app's package name to a remote ad-config
 * endpoint and stores the returned keys and settings in public static fields. It then opens
 * MainActivity, with or without an interstitial ad. refresh_check either shows a Retry dialog or
 * starts FetchAdConfig; its doInBackground does the HTTP and JSON work off the UI thread, and
 * onPostExecute picks Audience Network or AdMob by adtype. The ad listeners share the add flag, so
 * only the first load or failure starts MainActivity. The "rate" preference key "rr" is zeroed in
 * onCreate and read again when an ad closes, to choose between loading another ad and opening the
 * exit screen.
 */
package com.cyranor.caincamera.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cyranor.caincamera.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class splashscreen extends AppCompatActivity {
    /**
     * Config values copied from the server reply; as static fields they outlive this activity
     * instance and change only when a reply is parsed.
     */
    public static String image;
    public static String redirect_url;
    public static int counter;
    public static int increment = 1;
    private final String TAG = splashscreen.class.getSimpleName();

    /**
     * AdMob unit ids read from the config; interstitial_key is the ad unit id of the AdMob
     * interstitial below.
     */
    public  static String	banner_key;
    public  static String	interstitial_key;
    public  static String	native_key;
    /**
     * Audience Network placement ids; fb_interstitial is the one the Facebook interstitial is
     * built with.
     */
    public  static String  fb_banner;
    public static  String  fb_interstitial;
    public static String fb_native;
    /**
     * After the normalisation in doInBackground this is "facebook" or "admob" to pick a network;
     * any other string means no ad is created.
     */
    public static String adtype;

    public static String tc;


    /**
     * The current interstitial of each network; the listeners reload and show through these
     * fields.
     */
    public static InterstitialAd ginterstitialAd;
    public static com.facebook.ads.InterstitialAd interstitialAd;


    /**
     * Starts true and is set false only when reading or parsing the reply throws; onPostExecute
     * then skips ads.
     */
    public static boolean ads_bool=true;

    /**
     * True after an interstitial loaded, false after a failure or when none was created; set by
     * onPostExecute and the ad listeners.
     */
    public static boolean ads=true;
    ProgressBar spin_kit;

    /**
     * Copy of the "rr" preference read in the close handlers: 0 loads another ad, any other value
     * opens exit.
     */
    private int backPressed;

    /**
     * 0 until MainActivity has been started, then 1; the ad listeners test it so that a later load
     * or failure, for example after a reload, never starts MainActivity again.
     */
    int add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        // Resets "rr" to 0 on every launch, so a closed ad is reloaded unless the key is changed
        // before the close.
        SharedPreferences settings = getSharedPreferences("rate",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("rr", 0);
        editor.apply();
        add=0;

        this.getWindow().setFlags(  WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        spin_kit=findViewById(R.id.spin_kit);
        // Initialises Audience Network before onPostExecute can create a Facebook InterstitialAd.
        AudienceNetworkAds.initialize(this);



        refresh_check();
    }


    /**
     * With no active network it shows a dialog whose Retry button calls this method again, so the
     * check repeats until a network exists and only then is FetchAdConfig started.
     */
    public void refresh_check() {

        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // Only a null result counts as offline; a network that is present but not yet connected
        // takes the else branch.
        if (activeNetwork == null) {
            // setCancelable(false) is applied to the shown dialog, so back and outside taps cannot
            // close it and Retry is the only way on.
            new AlertDialog.Builder(splashscreen.this).setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Please check your internet connection.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            refresh_check();
                        }
                    }).show().setCancelable(false);
        } else {
            spin_kit.setVisibility(View.VISIBLE);
            // Blocks touches while the config and the first ad load; the load and failure
            // callbacks clear it, or onPostExecute when no ad is created.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // AsyncTask runs doInBackground on a worker thread and onPostExecute back on the UI
            // thread.
            new FetchAdConfig().execute();
        }
    }


    // Fetches the ad configuration for this package and then loads the configured interstitial
    private class FetchAdConfig extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {

            DefaultHttpClient httpClient = new DefaultHttpClient();


            // The endpoint comes from the adconfig.url system property when it is set, otherwise
            // from the built-in default.
            HttpPost httpPost = new HttpPost(System.getProperty("adconfig.url", "https://adconfig.example/addmob_admin/api.php"));


            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The package name is the only form field sent.
            params.add(new BasicNameValuePair("package_name", getApplicationContext().getPackageName()));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params));
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }

            HttpResponse response = null;
            try {
                // On IOException the response stays null, no field is touched and ads_bool keeps
                // its value, so adtype keeps whatever an earlier fetch stored.
                response = httpClient.execute(httpPost);
            } catch (IOException e) {

                e.printStackTrace();

            }
            if (response != null) {
                HttpEntity resEntity = response.getEntity();

                try {
                    // Surrounding whitespace is trimmed before the body is parsed.
                    String body = EntityUtils.toString(resEntity).trim();
                    JSONObject jObj = new JSONObject(body);
                    // getString and getInt throw JSONException when a key is missing, so fields
                    // are filled in order up to the first missing key; a reply without "tc", for
                    // example, sets every earlier field but still turns ads_bool false.
                    banner_key=jObj.getString(	"banner_key");
                    interstitial_key=jObj.getString(	"interstitial_key");
                    native_key=jObj.getString(	"native_key");
                    fb_banner=jObj.getString(	"fb_banner");
                    fb_interstitial=jObj.getString("fb_interstitial");
                    fb_native=jObj.getString("fb_native");
                    // counter must be numeric, otherwise getInt throws JSONException.
                    counter=jObj.getInt("counter");
                    image=jObj.getString("image");
                    redirect_url = jObj.getString("redirect_url");
                    adtype=jObj.getString("adtype");
                    tc = jObj.getString("tc");

                    // An empty adtype falls back to "facebook" and "ad mob" becomes "admob"; any
                    // other value stays as sent and matches neither network below.
                    if (adtype.equals("")) {
                        adtype = "facebook";
                    }
                    if (adtype.equals("ad mob")) {
                        adtype = "admob";
                    }




                } catch (IOException er) {
                    ads_bool = false;

                    er.printStackTrace();
                }
                catch (JSONException e) {
                    ads_bool = false;
                    e.printStackTrace();
                }


            }


            return null;
        }




        /**
         * Runs on the UI thread, so it can change views and window flags directly.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No ad is created when the config failed, none was ever read, or its adtype is
            // neither network; ads records that and the main screen opens without one.
            if (!ads_bool || !("facebook".equals(adtype) || "admob".equals(adtype))) {
                  ads=false;

                  spin_kit.setVisibility(View.INVISIBLE);
                  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                  add=1;
                  Intent i = new Intent(splashscreen.this, MainActivity.class);
                  startActivity(i);


            } else {

                // Only one network's interstitial is created per fetch, chosen by adtype.
                if (adtype.equals("facebook")) {

                    // Built with the Audience Network placement id fb_interstitial, not with the
                    // AdMob interstitial_key.
                    interstitialAd=new com.facebook.ads.InterstitialAd(splashscreen.this, fb_interstitial);
                    interstitialAd.setAdListener(new InterstitialAdListener() {

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial displayed callback


                            Log.e(TAG, "Interstitial ad displayed.");
                        }


                        // Reads "rr" anew on each close: with 0 another ad loads in the
                        // background, and since add is already 1 its onAdLoaded neither restarts
                        // MainActivity nor shows it; otherwise the exit screen is opened.
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            SharedPreferences settings = getSharedPreferences("rate",MODE_PRIVATE);
                            backPressed = settings.getInt("rr",0);

                            if (backPressed == 0) {
                                interstitialAd.loadAd();

                            } else {
                                        Intent i = new Intent(splashscreen.this, exit.class);
                                        startActivity(i);

                            }


                            Log.e(TAG, "Interstitial ad dismissed.");
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                            // Also fires for a failed reload after a close; add is then 1, so only
                            // the spinner and the touch block are reset.
                            ads=false;

                            spin_kit.setVisibility(View.INVISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            if(add==0) {
                                add=1;
                                Intent i = new Intent(splashscreen.this, MainActivity.class);
                                startActivity(i);

                            }
                            // Ad error callback
                            Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                            Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");

                            ads=true;

                            spin_kit.setVisibility(View.INVISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // Only the first load enters this block: MainActivity is requested
                            // first and the ad is shown after it.
                            if(add==0) {
                                add=1;
                            Intent i = new Intent(splashscreen.this, MainActivity.class);
                            startActivity(i);

                            interstitialAd.show();

                            }


                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                            Log.d(TAG, "Interstitial ad clicked!");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                            Log.d(TAG, "Interstitial ad impression logged!");
                        }
                    });


                    // Starts the first Audience Network load; the result arrives in onAdLoaded or
                    // onError.
                    interstitialAd.loadAd();
                }

            else if (adtype.equals("admob")) {
                    // The AdMob path mirrors the Audience Network one, using interstitial_key as
                    // the ad unit id.
                    ginterstitialAd = new InterstitialAd(splashscreen.this);
                    ginterstitialAd.setAdUnitId(interstitial_key);
                    ginterstitialAd.setAdListener(new AdListener() {


                        @Override
                        public void onAdLoaded() {
                            ads=true;

                            spin_kit.setVisibility(View.INVISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // The same one-time guard as the Audience Network listener: only the
                            // first successful load starts MainActivity and shows the ad, and
                            // later loads just leave an ad ready.
                            if(add==0) {
                                add=1;
                                Intent i = new Intent(splashscreen.this, MainActivity.class);
                                startActivity(i);

                                ginterstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // errorCode is not inspected; any failure leads to MainActivity
                            // without an ad if it has not yet been started.
                            ads=false;

                            spin_kit.setVisibility(View.INVISIBLE);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            if(add==0) {
                                add=1;
                                Intent i = new Intent(splashscreen.this, MainActivity.class);
                                startActivity(i);

                            }

                        }


                        @Override
                        public void onAdClosed() {
                            // The same "rr" choice as the Audience Network close handler: 0
                            // reloads, any other value opens the exit screen.
                            SharedPreferences settings = getSharedPreferences("rate",MODE_PRIVATE);
                            backPressed = settings.getInt("rr",0);

                            if (backPressed == 0) {
                                ginterstitialAd.loadAd(new AdRequest.Builder().build());

                            } else {
                                Intent i = new Intent(splashscreen.this, exit.class);
                                startActivity(i);

                            }





                            ginterstitialAd.loadAd(new AdRequest.Builder().build());
                        }


                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                        }
                    });



                    // First AdMob request, built with a default AdRequest; the outcome arrives in
                    // onAdLoaded or onAdFailedToLoad.
                    ginterstitialAd.loadAd(new AdRequest.Builder().build());
                }


            }
        }

    }


}
