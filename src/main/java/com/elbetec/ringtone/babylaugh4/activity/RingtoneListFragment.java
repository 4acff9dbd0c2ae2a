/*
 * Shows ringtones in a RecyclerView that is the fragment's whole view, filled by a
 * RingtoneRecyclerViewAdapter that is handed this fragment. newInstance puts the favorite flag in
 * the arguments, and onCreate reads it back before any view or adapter exists. When the view is
 * destroyed, the adapter's player is released and the adapter is detached.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.adapter.RingtoneRecyclerViewAdapter;

/**
 * The ringtone list, or the favorite ringtones when isFavoriteFragment is set.
 */
public class RingtoneListFragment extends Fragment {

    public boolean isFavoriteFragment = false;
    private RingtoneRecyclerViewAdapter adapter;

    public static RingtoneListFragment newInstance(boolean isFavoriteFragment) {
        RingtoneListFragment fragment = new RingtoneListFragment();
        // Kept in the arguments, so a re-created fragment shows the same list.
        Bundle arguments = new Bundle();
        arguments.putBoolean(MyConstants.key_isfavorite, isFavoriteFragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws for a fragment made without newInstance. onCreate runs before
        // onCreateView, so the flag is set before the adapter is built.
        isFavoriteFragment = requireArguments().getBoolean(MyConstants.key_isfavorite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is the root view, which the cast in onDestroyView depends on.
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RingtoneRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        adapter.releaseMediaPlayer();
        // Detaching lets the adapter unregister what it registered.
        ((RecyclerView) getView()).setAdapter(null);
        super.onDestroyView();
    }
}
