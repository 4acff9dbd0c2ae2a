/*
 * Shows wallpaper thumbnails in a grid filled by ThumbGridViewAdapter, which gets the favorite
 * flag from the arguments and the layout's progress view. A tap starts PagerActivity with the
 * tapped position and the same flag, so the pager is told which set the grid showed. Each view
 * creation also sets the static thumbsWidth from the screen width, so any reader sees the value
 * from the latest grid.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.adapter.ThumbGridViewAdapter;

/**
 * The wallpaper grid, or the favorite wallpapers when its argument says so. A tap opens the pager
 * at that position.
 */
public class ThumbFragment extends Fragment {

    /**
     * Used both for the grid's column count and to divide the screen width, so the cell width and
     * the columns stay in step.
     */
    private static final int COLUMNS = 2;

    /**
     * A cell's width in pixels.
     */
    public static int thumbsWidth;
    public ThumbGridViewAdapter mGridAdapter;

    public static ThumbFragment newInstance(boolean isFavorite) {
        ThumbFragment fragment = new ThumbFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(MyConstants.key_isfavorite, isFavorite);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so that the click listener below can capture it.
        final boolean isFavorite = requireArguments().getBoolean(MyConstants.key_isfavorite);
        View layout = inflater.inflate(R.layout.fragment_thumbs, container, false);

        // Integer division: a screen 1080 pixels wide gives 540, and one 1081 pixels wide also
        // gives 540.
        thumbsWidth = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView gridView = layout.findViewById(R.id.thumbsGridView);
        gridView.setNumColumns(COLUMNS);
        mGridAdapter = new ThumbGridViewAdapter(getActivity(), R.layout.grid_item_thumb, isFavorite,
                layout.findViewById(R.id.progressLayout));
        gridView.setAdapter(mGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PagerActivity.class);
                // The position is the tapped cell's index in this grid's adapter.
                intent.putExtra(MyConstants.key_position, position);
                intent.putExtra(MyConstants.key_isfavorite, isFavorite);
                startActivity(intent);
            }
        });
        return layout;
    }
}
