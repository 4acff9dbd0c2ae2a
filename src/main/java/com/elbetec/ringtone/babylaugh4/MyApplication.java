/*
 * Sets up process-wide state when the app starts. It stores itself in a static field and opens a
 * private preferences store. It picks a "tones" directory on external storage when that is
 * mounted, falling back to the internal cache, and builds a shared two-color gradient. It then
 * creates and updates the server info and initializes the ads SDK. It also owns a lazily created
 * Volley request queue that callers add tagged requests to and cancel by tag.
 */
package com.elbetec.ringtone.babylaugh4;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.elbetec.ringtone.babylaugh4.utils.MyServerInfo;

import java.io.File;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class
            .getSimpleName();

    public File tempDir;


    public SharedPreferences sharedPreferences;
    public  static MyServerInfo myServerInfo;



    public File cacheDir;
    public static MyApplication myApplication;
    public static GradientDrawable myGradientDrawable;

    /**
     * Returns true only on the first call ever made for this install. When the key is absent it
     * writes false under it; every later call finds the key present and returns false whatever
     * value is stored. Needs onCreate to have set sharedPreferences first.
     */
    public boolean isFirstLaunch () {
        boolean result=false;
        if (!sharedPreferences.contains(MyConstants.FIRSTLAUNCH_KEY)) {
            result = true;
            sharedPreferences.edit().putBoolean(MyConstants.FIRSTLAUNCH_KEY, false).apply();
        }
        return result;
    }

    private RequestQueue mRequestQueue;


    @Override
    public void onCreate() {
        super.onCreate();

        try {


        // Must be assigned before createCacheAndTempDirs, which reads myApplication rather than
        // this.
        myApplication = this;
        sharedPreferences=getSharedPreferences("MyApplication",MODE_PRIVATE);
        createCacheAndTempDirs();
        int[] myGradientColorsArrays = new int[] {Color.rgb(230, 10, 230), Color.rgb(200, 200, 200)};
        myGradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, myGradientColorsArrays);


        myServerInfo =new MyServerInfo(this);
        myServerInfo.update();


        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
    } catch (Exception e) {
        e.printStackTrace();
    }
    }



    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return MyApplication.myApplication;
    }
    private void createCacheAndTempDirs () {

        // see if the external storage is available and if it is create the cache dir in external storage.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            cacheDir = new File(myApplication.getExternalFilesDir(null), "tones");
            if (!cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
        }
        // if the above was not successful, then create the cache dir in the internal storage
        if ((null == cacheDir) || (!cacheDir.isDirectory()))  {
            cacheDir = myApplication.getCacheDir();

        }



        // tempDir is always a "temp" subfolder of whichever cacheDir was chosen above.
        tempDir=new File(cacheDir+"/temp");
        if (!tempDir.isDirectory()) {
            tempDir.mkdirs();
        }

    }




    public RequestQueue getRequestQueue() {
        // Created on first use and reused afterwards; cancelPendingRequests does nothing before
        // this runs.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
