/*
 * Drives the wallpaper screens, which open from the drawer: the thumbnail grid, and the pager
 * opened on a tapped cell with its favourite, slideshow, hue, save, set-as-wallpaper and share
 * buttons. It also covers the live wallpaper engine drawing the stored image, and the ad banners.
 * The helpers open a grid through a drawer entry, tap a cell, and build the pager from the intent
 * the main screen started. They then wait until the pager's current photo view shows the
 * 480-pixel-wide full image. Saved images are expected as row 1 of the external images table.
 */
package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.os.SystemClock;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;
import com.elbetec.ringtone.babylaugh4.activity.PagerActivity;
import com.elbetec.ringtone.babylaugh4.activity.RingtoneDetailActivity;
import com.elbetec.ringtone.babylaugh4.adapter.MyZoomablePagerAdapter;
import com.elbetec.ringtone.babylaugh4.livewallpaper.MyWallpaperService;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/** The wallpaper grid, the pager and its buttons, favourites, the live wallpaper and the banners. */
public class WallpaperTest extends AppTest {

    private static int width(Drawable drawable) {
        // Returns the bitmap width, or 0 for a null or non-bitmap drawable, so waits can tell a
        // placeholder or thumbnail from the full image.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    /** Opens the wallpaper grid (or the favorite one) from the drawer. */
    private static GridView grid(MainActivity main, boolean favorites) {
        // Drawer entry 2 opens the wallpaper grid and entry 3 the favourite grid; both show the
        // same grid view id.
        tapDrawerItem(main, R.id.mainRecycleView, favorites ? 3 : 2);
        return main.findViewById(R.id.thumbsGridView);
    }

    /** Taps a cell of the grid and opens the pager it starts, once its full image is there. */
    private static ActivityController<PagerActivity> tapCell(MainActivity main, GridView grid, int position) throws Exception {
        // The cell view comes from the adapter, so the click carries a real view with its position
        // and id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits both for the adapter to have a current photo view and for that view to hold the
        // 480-wide image.
        waitFor(() -> photo(pager.get()) != null && width(photo(pager.get()).getDrawable()) == 480);
        return pager;
    }

    private static PagerActivity openPager(int position) throws Exception {
        MainActivity main = launch();
        return tapCell(main, grid(main, false), position).get();
    }

    private static PhotoView photo(PagerActivity pager) {
        // The adapter's mCurrentPhotoView is the page on screen; it can be null before the pager
        // sets one, which is why the waits check for null.
        return ((MyZoomablePagerAdapter) ((ViewPager) pager.findViewById(R.id.pager)).getAdapter()).mCurrentPhotoView;
    }

    private static void tapPhoto(PagerActivity pager) {
        // Taps the centre of the photo, then runs the looper twice so work posted while the tap is
        // handled also runs.
        tap(photo(pager), photo(pager).getWidth() / 2f, photo(pager).getHeight() / 2f);
        idle();
        idle();
    }

    private static void click(PagerActivity pager, int id) {
        pager.findViewById(id).performClick();
        idle();
    }

    @Test
    public void gridShowsServedThumbnailsAndOpensThePagerAtTheTappedOne() throws Exception {
        MainActivity main = launch();
        GridView grid = grid(main, false);
        assertEquals(4, grid.getAdapter().getCount());
        ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid);
        // The thumbnail is 200 pixels wide, smaller than the 480-pixel image the pager loads.
        waitFor(() -> width(cell.getDrawable()) == 200);

        grid.performItemClick(cell, 1, 1);
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager intent carries the tapped position and false for the favourite flag; the
        // default of true makes a missing flag fail.
        assertEquals(1, pager.getIntExtra(MyConstants.key_position, -1));
        assertFalse(pager.getBooleanExtra(MyConstants.key_isfavorite, true));
    }

    @Test
    public void pagerShowsTheFullImageSwipesTogglesBarsAndZooms() throws Exception {
        PagerActivity pager = openPager(1);
        ViewPager viewPager = pager.findViewById(R.id.pager);
        MyZoomablePagerAdapter adapter = (MyZoomablePagerAdapter) viewPager.getAdapter();
        assertEquals(WallpapersManager.getSharedInstance().getWallpapers().get(1), adapter.getCurrentWallpaper());

        // The first tap hides the top bar and the toolbar, and the second tap brings the toolbar
        // back.
        tapPhoto(pager);
        assertEquals(View.GONE, pager.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.myToolbar).getVisibility());
        tapPhoto(pager);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.myToolbar).getVisibility());

        // Moving to page 2 must update the adapter's current position and load that page's full
        // image into the current photo view.
        viewPager.setCurrentItem(2);
        idle();
        assertEquals(2, adapter.getCurrentPosition());
        waitFor(() -> width(photo(pager).getDrawable()) == 480);

        PhotoView photo = photo(pager);
        // Two taps 150 ms apart at the same spot count as a double tap, which must zoom to the
        // attacher's maximum scale.
        long now = SystemClock.uptimeMillis();
        tap(photo, 100, 100, now);
        tap(photo, 100, 100, now + 150);
        idle();
        assertEquals(((PhotoViewAttacher) photo.getIPhotoViewImplementation()).getMaximumScale(), photo.getScale(), 0.01);
    }

    @Test
    public void favoritesAreKeptAndTheFavoriteGridRefreshesOnRemoval() throws Exception {
        MainActivity main = launch();
        ActivityController<PagerActivity> pager = tapCell(main, grid(main, false), 0);
        // Keeps the first wallpaper's name so the favourite pager can be checked against it later.
        String favorite = WallpapersManager.getSharedInstance().getWallpapers().get(0).name;
        click(pager.get(), R.id.favButton);
        // The favourite button shows its state through its background, not an image drawable.
        assertEquals(R.drawable.ic_favorite_minus, drawableId(pager.get().findViewById(R.id.favButton).getBackground()));
        ((ViewPager) pager.get().findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        click(pager.get(), R.id.favButton);
        // Both pages are favourited and the pager paused before newProcess, so the favourite grid
        // is read from kept state.
        pager.pause();

        newProcess();
        GridView favorites = grid(main, true);
        // Both favourites must be in the grid, and its first cell must open on the first
        // favourited wallpaper.
        assertEquals(2, favorites.getAdapter().getCount());
        ActivityController<PagerActivity> favoriteController = tapCell(main, favorites, 0);
        PagerActivity favoritePager = favoriteController.get();
        assertEquals(favorite, ((MyZoomablePagerAdapter) ((ViewPager) favoritePager.findViewById(R.id.pager)).getAdapter()).getCurrentWallpaper().name);
        // Removing the favourite inside the favourite pager must shrink the favourite grid's
        // adapter at once.
        click(favoritePager, R.id.favButton);
        assertEquals(1, favorites.getAdapter().getCount());
        // The next favorite takes the page: the icon and the photo view are its own.
        assertEquals(R.drawable.ic_favorite_minus, drawableId(favoritePager.findViewById(R.id.favButton).getBackground()));
        assertTrue(photo(favoritePager).isAttachedToWindow());
        favoriteController.pause().stop().destroy();
    }

    @Test
    public void slideshowMovesOnStopsOnATapAtTheLastPageAndWithTheScreen() throws Exception {
        MainActivity main = launch();
        ActivityController<PagerActivity> controller = tapCell(main, grid(main, false), 1);
        PagerActivity pager = controller.get();
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // Play starts a slideshow from page 1 that moves to page 2 on its own.
        click(pager, R.id.playButton);
        assertEquals(R.drawable.pause, drawableId(pager.findViewById(R.id.playButton).getBackground()));
        waitFor(() -> viewPager.getCurrentItem() == 2);
        waitFor(() -> width(photo(pager).getDrawable()) == 480);
        // Tapping the photo stops the slideshow, clearing the timer field and restoring the play
        // icon.
        tapPhoto(pager);
        assertNull(pager.playTimer);
        assertEquals(R.drawable.play, drawableId(pager.findViewById(R.id.playButton).getBackground()));

        // Restarted from page 2, the slideshow reaches page 3, the last of the four wallpapers,
        // then clears its timer by itself with the toolbar visible.
        click(pager, R.id.playButton);
        waitFor(() -> viewPager.getCurrentItem() == 3);
        waitFor(() -> pager.playTimer == null);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.myToolbar).getVisibility());

        // A slideshow started from page 0 must be stopped when the activity is destroyed.
        viewPager.setCurrentItem(0);
        idle();
        click(pager, R.id.playButton);
        controller.pause().stop().destroy();
        assertNull(pager.playTimer);
    }

    @Test
    public void colorButtonPutsAHueFilterOnTheImage() throws Exception {
        PagerActivity pager = openPager(0);
        click(pager, R.id.colorButton);
        // The filter is kept in a static field, and the current photo view must carry that same
        // filter.
        assertNotNull(PagerActivity.currentlyAppliedColorFilter);
        assertEquals(PagerActivity.currentlyAppliedColorFilter, photo(pager).getColorFilter());
    }

    @Test
    public void saveToGalleryStoresTheImageInMediaStore() throws Exception {
        grantStorage();
        PagerActivity pager = openPager(0);
        // Saving must toast, insert an images row with the display name, and leave a JPEG in the
        // cache file media1 that decodes to the full 480-pixel width.
        click(pager, R.id.saveToGalleryButton);
        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), DeviceMediaStore.rows.get(0).getAsString("table"));
        assertEquals("Baby Laugh Ringtones", DeviceMediaStore.rows.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        byte[] jpeg = Files.readAllBytes(new java.io.File(pager.getCacheDir(), "media1").toPath());
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** Chooses an entry of the set-as-wallpaper popup. */
    private static Intent setWallpaper(PagerActivity pager, int entry) {
        // Opens the popup from the wallpaper button, fires the chosen item through the popup's
        // listener, and returns the next activity the pager started.
        click(pager, R.id.wallpaperButton);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        return shadowOf(pager).getNextStartedActivity();
    }

    @Test
    public void setAsSimpleOrLiveWallpaper() throws Exception {
        grantStorage();
        PagerActivity pager = openPager(0);
        // The simple entry starts the crop-and-set action on the saved image's uri.
        Intent crop = setWallpaper(pager, R.id.simple_wallpaper);
        assertEquals("android.service.wallpaper.CROP_AND_SET_WALLPAPER", crop.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", crop.getDataString());

        // The live entry opens the live wallpaper picker on this app's service and sets the reload
        // preference to true.
        Intent live = setWallpaper(pager, R.id.live_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        assertEquals(new ComponentName(pager, MyWallpaperService.class), live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pager).getBoolean("reload", false));
    }

    @Test
    public void liveWallpaperDrawsTheStoredImage() throws Exception {
        grantStorage();
        PagerActivity pager = openPager(0);
        setWallpaper(pager, R.id.live_wallpaper);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pager);
        // The live entry stores the image as Base64 in the background preference, decoded here to
        // learn the expected size.
        byte[] png = Base64.decode(preferences.getString("background", ""), Base64.DEFAULT);
        Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);

        List<Bitmap> drawn = new ArrayList<>();
        // The canvas records each bitmap drawn into a rectangle, and the proxy holder hands out
        // that canvas and a 320 by 480 frame, returning null for every other call.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        };
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas
                        : method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 320, 480) : null);
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        // Creating the surface must draw the stored bitmap once at its stored size and set the
        // reload flag back to false.
        engine.onSurfaceCreated(surface);

        assertEquals(1, drawn.size());
        assertEquals(stored.getWidth(), drawn.get(0).getWidth());
        assertEquals(stored.getHeight(), drawn.get(0).getHeight());
        assertFalse(preferences.getBoolean("reload", true));
    }

    @Test
    public void shareMenuItemSendsTheCurrentImage() throws Exception {
        grantStorage();
        PagerActivity pager = openPager(0);
        click(pager, R.id.share);
        // The send intent arrives wrapped in EXTRA_INTENT, and its stream must be the saved JPEG's
        // images uri.
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void pagerAndDetailShowBanners() throws Exception {
        PagerActivity pager = openPager(0);
        // The first child of the banner layout must be an ad view.
        assertTrue(((android.view.ViewGroup) pager.findViewById(R.id.bannerLayout)).getChildAt(0) instanceof AdView);
        View bar = pager.findViewById(R.id.myToolbar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The toolbar must be laid out with some height and end inside the root view.
        assertTrue(bar.getHeight() > 0 && at[1] + bar.getHeight() <= bar.getRootView().getHeight());
        // The detail screen for item 1 must also hold an ad view.
        Intent detail = new Intent(pager, RingtoneDetailActivity.class).putExtra(RingtoneDetailActivity.ARG_ITEM_ID, 1L);
        assertTrue(Robolectric.buildActivity(RingtoneDetailActivity.class, detail).setup().get().findViewById(R.id.admobMRView) instanceof AdView);
    }
}
