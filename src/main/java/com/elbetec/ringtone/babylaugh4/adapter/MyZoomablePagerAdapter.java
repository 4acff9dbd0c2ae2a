/*
 * Supplies the pages of a ViewPager, one per wallpaper, reading either the favorites list or the
 * full list from the shared WallpapersManager, as fixed by the constructor flag. Each page
 * inflates a layout holding a zoomable PhotoView and a spinner, and loads the thumbnail first,
 * then the full image. When a page becomes primary, the adapter records its position and
 * PhotoView, posts a notification, and attaches tap and double-tap listeners that call back into
 * the hosting PagerActivity. In favorites mode every page reports POSITION_NONE, so a data change
 * rebuilds all pages.
 */
package com.elbetec.ringtone.babylaugh4.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.activity.PagerActivity;
import com.elbetec.ringtone.babylaugh4.model.Wallpaper;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;
import com.elbetec.ringtone.babylaugh4.utils.NotificationCenter;

import java.util.ArrayList;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyZoomablePagerAdapter extends PagerAdapter {

    protected final Context mContext;
    /**
     * Stays -1 until the first setPrimaryItem, so getCurrentWallpaper called before then asks the
     * list for index -1.
     */
    protected int mCurrentPosition = -1;
    public PhotoView mCurrentPhotoView;
    /**
     * Chooses which list allWallpapers reads and whether getItemPosition forces pages to be
     * rebuilt.
     */
    private boolean isFavorite = false;


    private LayoutInflater mInflater;

    /**
     * Leaves mContext and mInflater null, so instantiateItem and the tap listener need the
     * two-argument constructor.
     */
    public MyZoomablePagerAdapter() {
        mContext = null;
    }

    public MyZoomablePagerAdapter(final Context context, boolean _isFavorite) {
        mContext = context;
        this.isFavorite = _isFavorite;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return allWallpapers().size();
    }

    /**
     * The list is fetched again on every call, so getCount, getWallpaper and getCurrentWallpaper
     * all see the manager's current list.
     */
    public ArrayList<Wallpaper> allWallpapers() {
        ArrayList<Wallpaper> allWallpapers;

        if (this.isFavorite) {
            allWallpapers =  WallpapersManager.getSharedInstance().getFavoriteWallpapers();
        } else {
            allWallpapers =  WallpapersManager.getSharedInstance().getWallpapers();
        }

        return allWallpapers;

    }

    public Wallpaper getWallpaper(int position) {
        return this.allWallpapers().get(position);
    }


    public Wallpaper getCurrentWallpaper() {
        return this.allWallpapers().get(mCurrentPosition);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching, because the view is added to the container explicitly below.
        View imageLayout = mInflater.inflate(R.layout.item_pager_image, container, false);
        final PhotoView imageView = imageLayout.findViewById(R.id.pagerImage);
        final ProgressBar spinner = imageLayout.findViewById(R.id.loading);

        final Wallpaper currentWallpaper = getWallpaper(position);
        // The spinner stays up until the full image loads or either request fails; a failed
        // thumbnail means the full image is never requested.
        spinner.setVisibility(View.VISIBLE);
        // load the thumbnail first, then the full image over it
        Picasso.with(mContext).load(currentWallpaper.thumb_url).placeholder(R.drawable.ic_loadingimage).error(R.drawable.ic_errorimage).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // noPlaceholder keeps the thumbnail on screen while the full-size image loads over
                // it.
                Picasso.with(mContext).load(currentWallpaper.url).noPlaceholder().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        spinner.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onError() {
                spinner.setVisibility(View.INVISIBLE);
            }
        });
        container.addView(imageLayout, 0);
        // The view itself is the page key, which isViewFromObject matches by identity.
        return imageLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }

        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem again for the page that is already current, so this
        // return limits the notification and listener setup to once per page change. A page
        // rebuilt at the same position (after a favorite is removed) is a new page.
        if (mCurrentPosition == position && ((FrameLayout) object).findViewById(R.id.pagerImage) == mCurrentPhotoView) {
            return;
        }

        // Assumes the root of item_pager_image is a FrameLayout.
        mCurrentPhotoView = ((FrameLayout) object).findViewById(R.id.pagerImage);

        mCurrentPosition = position;

        NotificationCenter.defaultCenter().postNotification(MyConstants.Notification_PagerAdapterPrimaryItemChanged);


        mCurrentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Requires the adapter to be built with a PagerActivity context. While a play
                // timer runs, a tap only cancels it; otherwise it shows or hides the bars.
                PagerActivity pagerActivity = (PagerActivity) mContext;
                if (pagerActivity.playTimer != null) {
                    pagerActivity.cancelPlayTimer();
                } else {
                    pagerActivity.toggleBarsVisibility();
                }
            }

            public void onOutsidePhotoTap() {

            }
        });


        mCurrentPhotoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation()) {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                PhotoViewAttacher attacher = (PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation();
                if (null == attacher) {
                    return false;
                }
                try {
                    final float scale = attacher.getScale();
                    final float x = e.getX();
                    final float y = e.getY();
                    // Example with minimum 1 and maximum 3: at scale 1.5 a double tap zooms to 3
                    // around the tapped point, and at 3 it returns to 1.
                    if (scale < attacher.getMaximumScale()) {
                        attacher.setScale(attacher.getMaximumScale(), x, y, true);
                    } else {
                        attacher.setScale(attacher.getMinimumScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException e1) {
                    // Can sometimes happen when getX() and getY() is called
                }

                // Returns true even when the exception was caught, so the double tap is always
                // consumed.
                return true;
            }

        });


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int getCurrentPosition() {
        return this.mCurrentPosition;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so a removed favorite vanishes; the full list keeps the default
        // POSITION_UNCHANGED.
        if (this.isFavorite == true ) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem.
        container.removeView((View) object);
    }

}
