/*
 * Fills grid cells with wallpaper thumbnails from the shared WallpapersManager. The isFavorite
 * flag, fixed at construction, chooses between the favorites list and the full list. The
 * constructor gives the chosen list to ArrayAdapter, which then supplies the count. getView
 * fetches the same kind of list again from the manager, reuses or inflates a cell sized from
 * ThumbFragment.thumbsWidth, and has Picasso load the thumbnail. The constructor also prepares a
 * text-colour animator on the progress text and shrink and grow animations.
 */
package com.elbetec.ringtone.babylaugh4.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.activity.ThumbFragment;
import com.elbetec.ringtone.babylaugh4.model.Wallpaper;
import com.elbetec.ringtone.babylaugh4.model.WallpapersManager;

import java.util.ArrayList;

public class ThumbGridViewAdapter extends ArrayAdapter<Wallpaper> {
    Animation animShrinkToMiddle;
    Animation animGrowFromMiddle;
    private boolean isFavorite = false;
    private WallpapersManager sharedWallpaperManager;
    private Context mContext;
    private int layoutResourceId;
    private RelativeLayout progressLayout;
    private TextView ptv;
    private AnimatorSet ptv_textcolor_animator;

    public ThumbGridViewAdapter(Context mContext, int layoutResourceId, boolean isFavorite, RelativeLayout progressLayout) {
        // ArrayAdapter bases its count on this list, and getView indexes whichever list the
        // manager returns at that moment. The two must therefore hold the same entries, or a
        // position can fall out of range.
        super(mContext, layoutResourceId, isFavorite ? WallpapersManager.getSharedInstance().getFavoriteWallpapers() : WallpapersManager.getSharedInstance().getWallpapers());
        this.isFavorite = isFavorite;
        this.sharedWallpaperManager = WallpapersManager.getSharedInstance();
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.progressLayout = progressLayout;
        // progressLayout must contain a progressTextView. That view becomes the target of the
        // colour animator.
        this.ptv = progressLayout.findViewById(R.id.progressTextView);

        // The cast requires the textcolor_animator resource to define an animator set.
        ptv_textcolor_animator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.textcolor_animator);

        //Applying Textview Animation...
        ptv_textcolor_animator.setTarget(ptv);

        animShrinkToMiddle = AnimationUtils.loadAnimation(mContext, R.anim.shrink_to_middle);
        animGrowFromMiddle = AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ArrayList<Wallpaper> wallpaperList = isFavorite ? this.sharedWallpaperManager.getFavoriteWallpapers() : this.sharedWallpaperManager.getWallpapers();

        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // mContext must be an Activity, or the first new cell throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

            row = inflater.inflate(layoutResourceId, parent, false);

            // The cell height is three quarters of the width. A width of 201 gives 150.75, which
            // the int cast truncates to 150.
            row.setLayoutParams(new ViewGroup.LayoutParams(ThumbFragment.thumbsWidth, (int) (ThumbFragment.thumbsWidth * .75)));

            holder = new ViewHolder();

            holder.imageView = row.findViewById(R.id.thumb_imageview);

            // Storing the holder in the tag lets recycled cells skip findViewById.
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        Wallpaper wallpaper = wallpaperList.get(position);

        // The placeholder shows while the image loads and the error drawable shows on failure. A
        // new request cancels any pending one on the same ImageView.
        Picasso.with(mContext).load(wallpaper.thumb_url)
                .placeholder(R.drawable.ic_loadingimage)
                .error(R.drawable.ic_errorimage)
                .into(holder.imageView);

        return row;
    }

    static class ViewHolder {

        ImageView imageView;

    }
}
