/*
 * Shows the wallpapers one per page in a swipeable pager and lets the user favorite, recolor,
 * save, share or apply the visible image, with a slideshow mode and a banner ad below. onCreate
 * reads the start position and favorites mode from the intent, builds the pager adapter and wires
 * the buttons. The adapter posts a notification whenever the visible page changes; the activity
 * listens only while resumed and uses it to refresh the favorite icon. Every image action reads
 * the bitmap of the adapter's current photo view through getCurrentBitmap, optionally redrawn with
 * the shared static hue filter.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.elbetec.ringtone.babylaugh4.MyApplication;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.adapter.MyZoomablePagerAdapter;
import com.elbetec.ringtone.babylaugh4.livewallpaper.MyWallpaperService;
import com.elbetec.ringtone.babylaugh4.model.Wallpaper;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;
import com.elbetec.ringtone.babylaugh4.utils.ColorFilterGenerator;
import com.elbetec.ringtone.babylaugh4.utils.MyPermissionsHelper;
import com.elbetec.ringtone.babylaugh4.utils.NotificationCenter;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PagerActivity extends AppCompatActivity {


    /**
     * Popup offering a plain or a live wallpaper; built once in setupButtonActions and anchored to
     * the wallpaper button.
     */
    PopupMenu wallpapersPopup;
    private ViewPager pager;
    private Toolbar mTopBar;


    private MyZoomablePagerAdapter adapter;
    private RelativeLayout bannerLayout;
    Button saveToGalleryButton;
    Button setAsWallpaperButton;
    Button playButton;
    Button colorButton;
    Button favButton;


    /**
     * One page is kept alive on each side of the visible page, so a swipe to a neighbour usually
     * finds it already built.
     */
    private final int pagerOffscreenPageLimit = 1;
    public RelativeLayout myToolbar;



    Animation animShrinkToMiddle, animGrowFromMiddle,animTranslate,animAlpha,animRotate,animBounce;
    /**
     * Static, so the filter chosen here is visible outside this instance; it is reset to null in
     * setupButtonActions, so each new pager screen starts without a filter.
     */
    public static ColorFilter currentlyAppliedColorFilter;

    /**
     * Non-null exactly while a slideshow runs; the play button and cancelPlayTimer test it to
     * decide between starting and stopping.
     */
    public Timer playTimer = null;
    public TimerTask playTimerTask;
    Random random;
    Random randomSign;


    /**
     * Read from the application object when the activity is constructed and read again from
     * resources in onCreate; the title and description here label every image this screen inserts
     * into the media store.
     */
    String appName = MyApplication.getInstance().getString(R.string.app_name);
    String defaultImageTitle = MyApplication.getInstance().getString(R.string.app_name);
    String defaultImageDescription = "Lovely Wallpaper from "+appName;
    /**
     * Start page index from the intent, stored as a Long and turned back into an int for
     * setCurrentItem.
     */
    Long initialWallpaperNumber=1L;
    private boolean isFavorite=false;
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication mApp = MyApplication.getInstance();
        // Private preferences file named after the package, separate from the default preferences
        // used for the live wallpaper image.
        prefs = mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE);
        setContentView(R.layout.activity_pager);



        mTopBar = findViewById(R.id.topbar); // Attaching the layout to the mTopBar object
        setSupportActionBar(mTopBar); // Setting mTopBar as the ActionBar for the Activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Setting the Home button on the mTopBar visible


        // Listeners are attached before the pager exists; they only reach the pager when clicked,
        // by which time onCreate has finished.
        setupButtonActions();


        animTranslate =    AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha =        AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        animBounce =        AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The shared interpolator gives the button bounce its easing.
        animBounce.setInterpolator(MyConstants.bounceInterpolator);
        animRotate =        AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animShrinkToMiddle =    AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
        animGrowFromMiddle =    AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);



        /***  Setting Toolbar  ***/
        myToolbar = findViewById(R.id.myToolbar);



        // Handling intent's extras for set initial view
        Bundle extras = getIntent().getExtras();
        // The caller must supply the start position and favorites flag; a missing boolean reads as
        // false, so the full list is shown.
        initialWallpaperNumber = (long)extras.getInt(MyConstants.key_position);
        isFavorite = extras.getBoolean(MyConstants.key_isfavorite);

        appName = getResources().getString(R.string.app_name);
        // In favorites mode the title gains a "(fav)" suffix and the adapter is built over the
        // favorites rather than the full list.
        setTitle( isFavorite? appName+"(fav)" :appName);
        adapter = new MyZoomablePagerAdapter(PagerActivity.this,isFavorite);
        pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(pagerOffscreenPageLimit);
        pager.setAdapter(adapter);
        // Called after setAdapter, so the requested index refers to the adapter's items.
        pager.setCurrentItem(initialWallpaperNumber.intValue());


        /**show banner**/
        displayBanner();
    }




    /**
     * Builds a fresh adaptive banner on each call and puts it in the banner container as its only
     * child.
     */
    public void displayBanner() {

        bannerLayout = findViewById(R.id.bannerLayout);
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_banner_id));
        // Clearing the container first keeps repeated calls from stacking several ad views.
        bannerLayout.removeAllViews();
        bannerLayout.addView(mAdView);

        // The size is set before loadAd, since the request needs a size to fill.
        mAdView.setAdSize(getBannerAdSize());
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Converts the screen width to density-independent pixels for the anchored adaptive banner;
     * for example 1080 px at density 2.625 gives an ad width of 411 dp after the cast drops the
     * fraction.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // you can also pass your selected width here in dp
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    @Override
    protected void onResume(){
        super.onResume();


        //Observe primary item changed in MyZoomablePagerAdapter
        NotificationCenter.defaultCenter()
                .addFunctionForNotification(
                        MyConstants.Notification_PagerAdapterPrimaryItemChanged,
                        primaryItemChangedRunnable
                );
    }
    @Override
    protected void onPause(){

        //If favorites list was edited or changed, we do need to save it
        if(favoritesChangeOccur) {
            WallpapersManager.getSharedInstance().saveAllFavorites();
            favoritesChangeOccur=false;
        }

        //Stop observing primary item changed in MyZoomablePagerAdapter
        NotificationCenter.defaultCenter()
                .removeFunctionForNotification(MyConstants.Notification_PagerAdapterPrimaryItemChanged, primaryItemChangedRunnable);


        super.onPause();
    }
    @Override
    protected void onDestroy(){
        // A running slideshow's timer thread would otherwise outlive the screen.
        cancelPlayTimer();
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // The same push-up transition is used for the toolbar Up button.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }



    private void setupButtonActions() {

        // Both fields refer to one Random instance; one draws the hue step and the other draws the
        // sign.
        random = randomSign = new Random();
        currentlyAppliedColorFilter=null;
        favButton = findViewById(R.id.favButton);
        favButton.setOnClickListener(new View.OnClickListener() {    @Override
        public void onClick(View v) {
            v.startAnimation(animBounce);
            // The 100 ms delay lets the bounce start before the favorite state and icon change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleFavorite();
                }
            }, 100);

        }
        });
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {   @Override
        public void onClick(View v) {
            v.startAnimation(animBounce);
            // The play button toggles: a running timer is cancelled, otherwise a new slideshow
            // starts.
            if(playTimer!=null)
                cancelPlayTimer();
            else
                startPlayTimer();
        }
        });

        saveToGalleryButton = findViewById(R.id.saveToGalleryButton);
        saveToGalleryButton.setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {

            // Without storage permission the click does nothing, not even the bounce.
            if(!MyPermissionsHelper.hasExternalStoragePermission(PagerActivity.this))   return;
            v.startAnimation(animBounce);
            // Saving runs 250 ms later so the bounce animation can play first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveCurrentImageToGallery();
                }
            }, 250);
        }
        });

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {  @Override
        public void onClick(View v) {
            v.startAnimation(animBounce);
            // The hue step is 10 to 170 degrees in steps of 10 with a random sign; for example
            // nextInt(17)=4 gives 5*10=50, and a sign draw of 3 (<5) makes it -50. Each click
            // replaces the filter instead of adding to it.
            int angleInDegrees = (random.nextInt(17) + 1) * 10 * ((randomSign.nextInt(10)<5)?-1:1);
            currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(angleInDegrees);

            MyZoomablePagerAdapter pagerAdapter = (MyZoomablePagerAdapter)pager.getAdapter();
            // Only the visible photo view is tinted; saving, sharing and the live wallpaper use
            // the same filter through getCurrentBitmap(true).
            if(pagerAdapter!=null)  pagerAdapter.mCurrentPhotoView.setColorFilter(currentlyAppliedColorFilter);

        }
        });



        setAsWallpaperButton = findViewById(R.id.wallpaperButton);

        //Wallpaper options popup
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupStyle);
        wallpapersPopup = new PopupMenu(wrapper,setAsWallpaperButton);
        wallpapersPopup.getMenuInflater().inflate(R.menu.wallpapers_popup, wallpapersPopup.getMenu());
        wallpapersPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the two known items as handled; any other item falls
                // through to false.
                switch (item.getItemId()) {
                    case R.id.simple_wallpaper:

                        setCurrentImageAsSimpleWallpaper();
                        return true;
                    case R.id.live_wallpaper:

                        setCurrentImageAsLiveWallpaper();
                        return true;

                }
                return false;
            }
        });
        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {    @Override
        public void onClick(View v) {
        if(!MyPermissionsHelper.hasExternalStoragePermission(PagerActivity.this))   return;
        wallpapersPopup.show();
            }
        });

    }




    /**
     * Advances one page with animation and reports whether it could; getCount()-1 is the last
     * index, so with 10 wallpapers a current position of 9 returns false, which ends the
     * slideshow.
     */
    public boolean moveToNextItem(){
        int totalNumberOfWallpapers = adapter.getCount() - 1 ;
        int currentlyDisplayedWallpaperNumber = adapter.getCurrentPosition();
        if(currentlyDisplayedWallpaperNumber<totalNumberOfWallpapers){
            pager.setCurrentItem(currentlyDisplayedWallpaperNumber+1, true);
            return true;
        }
        return false;

    }

    /**
     * Set on every toggle attempt and checked in onPause to decide whether favorites must be
     * saved.
     */
    private boolean favoritesChangeOccur=false;
    /**
     * Flips the visible wallpaper's membership in the favorites and swaps the button icon; any
     * exception is printed and swallowed, so the icon may not change.
     */
    private void toggleFavorite() {

        favoritesChangeOccur=true;


        try {

            MyZoomablePagerAdapter pagerAdapter = (MyZoomablePagerAdapter)pager.getAdapter();

            final Wallpaper currentWallpaper = pagerAdapter.getCurrentWallpaper();
            WallpapersManager manager = WallpapersManager.getSharedInstance();
            // The icon shows the action now available: plus after removal, minus after adding.
            if(manager.isInFavorites(currentWallpaper)){
                manager.removeFromFavorites(currentWallpaper);


                favButton.setBackgroundResource(R.drawable.ic_favorite_plus);

                // In favorites mode the removed wallpaper leaves the list this pager shows, so the
                // adapter and the main screen's favorites grid are told to refresh.
                if(isFavorite) {

                    pagerAdapter.notifyDataSetChanged();
                    pager.setOffscreenPageLimit(0);

                    MainActivity.getInstance().favThumbsFragment.mGridAdapter.notifyDataSetChanged();

                }
            } else{
                manager.addToFavorites(currentWallpaper);
                favButton.setBackgroundResource(R.drawable.ic_favorite_minus);
            }

        }catch (Exception e){e.printStackTrace();};
    }



    /**
     * Encodes the filtered image as PNG, then Base64, into the default preferences under
     * "background", and sets "reload" so a reader of those keys knows the image changed.
     */
    public void setCurrentImageAsLiveWallpaper() {

        try {

            Bitmap bitmap = getCurrentBitmap(true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] byteArray = stream.toByteArray();
            String imageEncoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            preferences.edit().putString("background", imageEncoded).apply();
            preferences.edit().putBoolean("reload", true).apply();
            WallpaperInfo myWallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
            // If this package's live wallpaper is already active, the stored image is the only
            // change and a snackbar confirms it; otherwise the system picker opens preselected on
            // this app's wallpaper service.
            if (myWallpaperInfo != null && this.getPackageName().equals(myWallpaperInfo.getPackageName())) {
                Snackbar.make(findViewById(android.R.id.content), "Wallpaper is updated",
                        Snackbar.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,

                        new ComponentName(this, MyWallpaperService.class));

                this.startActivity(intent);
            }

        } catch (Exception e) {
            Toast.makeText(PagerActivity.this, "Erro: Setting Wallpaper \n Try again later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


    }
    /**
     * Applies the image without the hue filter as the system wallpaper.
     */
    public void setCurrentImageAsSimpleWallpaper() {

        //Obtain instance of device's wallpaper manager
        WallpaperManager myWallManager = WallpaperManager
                .getInstance(getApplicationContext());

        try {


            //Get current Bitmap
            Bitmap bitmap = getCurrentBitmap(false);

            // From KitKat on the image is first inserted into the media store, then handed to a
            // crop-and-set activity through its Uri; on older versions the bitmap is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                //First we need the Uri of the wallpaper
                String path = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap, defaultImageTitle, defaultImageDescription);
                Uri uri = Uri.parse(path);

                //Create an Intent to activate the default Application to crop the Image who is responsible of this action
                Intent iWall = new Intent("android.service.wallpaper.CROP_AND_SET_WALLPAPER");
                iWall.setDataAndType(uri, "image/*");
                // A separate catch reports a missing cropping activity without reaching the
                // general error toast.
                try {
                    this.startActivity(iWall);
                } catch (Exception e) {
                    Toast.makeText(PagerActivity.this, "Erro: Setting Wallpaper \n Cropping activity not found", Toast.LENGTH_SHORT).show();
                }


            }else{
                myWallManager.setBitmap(bitmap);
            }


        } catch (Exception e) {
            Toast.makeText(PagerActivity.this, "Erro: Setting Wallpaper \n Try again later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    public void saveCurrentImageToGallery(){
        try {


            // The saved copy includes the current hue filter.
            Bitmap image = getCurrentBitmap(true);   // get the bitmap of currently displayed image
            MediaStore.Images.Media.insertImage(getContentResolver(), image, defaultImageTitle, defaultImageDescription);
            Toast.makeText(PagerActivity.this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();

        }catch (Exception e){
            // Any failure, permission or storage, is reported with the same toast and not logged.
            Toast.makeText(PagerActivity.this, "Error Saving Image", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Inserts the filtered image into the media store and parses the returned path into a Uri for
     * sharing.
     */
    public Uri getCurrentImageUri(){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap image = getCurrentBitmap(true);
        image.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), image, defaultImageTitle, defaultImageDescription);
        return  Uri.parse(path);

    }



    /**
     * Reads the bitmap behind the current photo view, which must hold a BitmapDrawable or the cast
     * throws. Without the filter that bitmap itself is returned; with it, a new RGB_565 bitmap of
     * the same size is drawn through the static filter, and a null filter draws the colors
     * unchanged.
     */
    public Bitmap getCurrentBitmap(Boolean withColorFilter) {

        final MyZoomablePagerAdapter pagerAdapter = (MyZoomablePagerAdapter) pager.getAdapter();
        Bitmap drawingCache = ((BitmapDrawable)pagerAdapter.mCurrentPhotoView.getDrawable()).getBitmap();

        if(withColorFilter==false)  return drawingCache;

            // RGB_565 stores no alpha, so any transparency in the source is lost in the filtered
            // copy.
            Bitmap myBitmap = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), Bitmap.Config.RGB_565 );

            Paint myPaint = new Paint();
            myPaint.setColorFilter(currentlyAppliedColorFilter);
            Canvas myCanvas = new Canvas(myBitmap);
            myCanvas.drawBitmap(drawingCache, 0, 0, myPaint);
            return myBitmap;

    }



    public void shareCurrentImage() {
        // Sharing stops silently without storage permission, because the image must first be
        // inserted into the media store.
        if(!MyPermissionsHelper.hasExternalStoragePermission(PagerActivity.this))   return;


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");   // may be all image types
        // The stream extra is the media store Uri created from the filtered current image.
        share.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
        startActivity(Intent.createChooser(share, "share"));
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pager, menu);

        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem finalItem) {

        switch (finalItem.getItemId()) {
            // Up closes this screen with the same transition as Back instead of restarting the
            // parent.
            case android.R.id.home:
                //For "Up" button behavior
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                return true;
            case R.id.share:
                // The share icon spins and shows a loading image while the work waits 250 ms, then
                // the share icon is restored; true is returned at once, before sharing runs.
                View viewToAnimate = findViewById(R.id.share);
                viewToAnimate.startAnimation(animRotate);
                Handler handler = new Handler();
                finalItem.setIcon(R.drawable.ic_loading);
                handler.postDelayed(new Runnable() {   @Override
                public void run() {
                    shareCurrentImage();
                    finalItem.setIcon(android.R.drawable.ic_menu_share);
                }
                }, 250);
            return true;


        }
        // Unknown items go to the superclass.
        return super.onOptionsItemSelected(finalItem);
    }





    //This runnable is called whenever the primary item in the MyZoomablePagerAdapter has changed
    public Runnable primaryItemChangedRunnable = new Runnable() {
        // Runs on each change of the adapter's primary item; minus means the wallpaper is already
        // a favorite and a tap removes it, plus means a tap adds it.
        public void run() {
            Wallpaper currentWallpaper = ((MyZoomablePagerAdapter) pager.getAdapter()).getCurrentWallpaper();


            if (WallpapersManager.getSharedInstance().isInFavorites(currentWallpaper))
            {
                favButton.setBackgroundResource(R.drawable.ic_favorite_minus);
            }
            else
            {
                favButton.setBackgroundResource(R.drawable.ic_favorite_plus);
            }


        }
    };
    /**
     * Hides or shows both bars together by animating them first and changing visibility once the
     * animation time has passed, so they stay drawn while animating.
     */
    public void toggleBarsVisibility(){
        if(mTopBar.getVisibility()==View.VISIBLE){


            mTopBar.startAnimation(animShrinkToMiddle);
            myToolbar.startAnimation(animShrinkToMiddle);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTopBar.setVisibility(View.GONE);
                    myToolbar.setVisibility(View.GONE);
                }
            }, animGrowFromMiddle.getDuration());

        }
        else
        {

            mTopBar.startAnimation(animGrowFromMiddle);
            myToolbar.startAnimation(animGrowFromMiddle);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTopBar.setVisibility(View.VISIBLE);
                    myToolbar.setVisibility(View.VISIBLE);
                }
            }, animGrowFromMiddle.getDuration());

        }
    }

    /*****************************************************/
    /********************* Timer *************************/
    /*****************************************************/

    public void startPlayTimer() {

        // Starting hides the bars and shows the pause image; the first page change comes after 100
        // ms and then every 3000 ms.
        playButton.setBackgroundResource(R.drawable.pause);
        toggleBarsVisibility();
        playTimer = new Timer();
        playTimerTask = new MyPlayTimerTask();
        playTimer.schedule(playTimerTask,100,3000);

    }
    /**
     * Does nothing when no slideshow runs, so onDestroy and the end of the list can call it
     * freely; otherwise it stops the timer, restores the play image and shows the bars again.
     */
    public void cancelPlayTimer() {
        if(playTimer!=null){
            playTimer.cancel();
            playTimer=null;
            playButton.setBackgroundResource(R.drawable.play);
            toggleBarsVisibility();
        }

    }

    /**
     * Fires on the Timer's own thread, so the page move is posted to the UI thread; when
     * moveToNextItem reports the last page it cancels the slideshow.
     */
    public class MyPlayTimerTask extends TimerTask{
        @Override
        public void run() {

            // We are on thread: Timer, avoid doing UI work here!!! run(runOnUiThread) and do the UI work there:
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(moveToNextItem()==false)
                        cancelPlayTimer();


                }
            });

        }
    }

}
