/*
 * Shows the navigation drawer as three lists: fixed main entries, fixed support entries, and
 * suggested apps from a shared manager in a two-column grid. onCreate builds the item lists and
 * subscribes to the suggestion-updated notification. onCreateView binds each list to a
 * RecyclerView whose touch listener turns a tap into onDrawerItemSelected with the section type
 * and the tapped item, then closes the drawer. The host must call setDrawerListener and setUp
 * before any tap, because the click handlers use drawerListener, mDrawerLayout and containerView
 * directly. onDestroy unsubscribes the same runnable.
 */
package com.elbetec.ringtone.babylaugh4.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.MyConstants;
import com.elbetec.ringtone.babylaugh4.R;
import com.elbetec.ringtone.babylaugh4.adapter.NavDrawerAdapter.Main_DrawerAdapter;
import com.elbetec.ringtone.babylaugh4.adapter.NavDrawerAdapter.SuggestedApps_DrawerAdapter;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.Main_DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.SuggestedApp_DrawerItem;
import com.elbetec.ringtone.babylaugh4.model.NavDrawerItem.SuggestedAppsManager;
import com.elbetec.ringtone.babylaugh4.utils.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();

    private RecyclerView mainRecyclerView;
    private RecyclerView supportRecyclerView;
    private RecyclerView suggestedAppsRecyclerView;

    private Main_DrawerAdapter mainDrawerAdapter;
    private Main_DrawerAdapter supportDrawerAdapter;
    private SuggestedApps_DrawerAdapter suggestedAppsDrawerAdapter;

    private List<Main_DrawerItem> mainItems;
    private List<Main_DrawerItem> supportItems;
    private List<SuggestedApp_DrawerItem> suggestedApps;

    private View containerView;
    private FragmentDrawerListener drawerListener;


    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }




    /**
     * The order of each list is the order its rows appear, so a tapped position indexes straight
     * into it. The listener receives the item object, not the index.
     */
    public void initializeData() {

        mainItems=new ArrayList<>() ;
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_home),R.drawable.ic_ringtones));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_favorite_ringtones),R.drawable.ic_fav_ringtones));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_wallpapers),R.drawable.ic_wallpapers));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_favorite_wallpapers),R.drawable.ic_fav_wallpapers));
        mainItems.add(new Main_DrawerItem(getString(R.string.nav_item_settings),R.drawable.ic_settings));


        supportItems=new ArrayList<>() ;
        supportItems.add(new Main_DrawerItem(getString(R.string.nav_item_support_stars),R.drawable.ic_1star));
        supportItems.add(new Main_DrawerItem(getString(R.string.nav_item_support_invite),R.drawable.ic_friends));

        suggestedApps=SuggestedAppsManager.defaultManager().getSuggestedApps();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeData();
        // The same runnable field is passed to removeFunctionForNotification in onDestroy, pairing
        // subscription with the fragment's lifetime.
        NotificationCenter.defaultCenter().addFunctionForNotification(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences,updateSuggestedAppsRunnable);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter().removeFunctionForNotification(MyConstants.Notification_SuggestionEntriesUpdatedInPreferences,updateSuggestedAppsRunnable);
        super.onDestroy();
    }



    /**
     * Clears and refills the same list object handed to the suggested-apps adapter, then asks the
     * adapter to redraw. The adapter is still null if the notification arrives before
     * onCreateView, hence the check.
     */
    private Runnable updateSuggestedAppsRunnable = new Runnable() {
        @Override
        public void run() {
            suggestedApps.clear();
            suggestedApps.addAll(SuggestedAppsManager.defaultManager().getSuggestedApps());
            if (null!=suggestedAppsDrawerAdapter) suggestedAppsDrawerAdapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        View layout=inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setupAllRecycleViews(layout);

        return layout;
    }

    public void setupAllRecycleViews(View layout) {

        mainRecyclerView=layout.findViewById(R.id.mainRecycleView);
        mainDrawerAdapter=new Main_DrawerAdapter(getActivity(),mainItems);
        mainRecyclerView.setAdapter(mainDrawerAdapter);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mainRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position comes from the touch listener and indexes mainItems. It would throw if
                // drawerListener or setUp had not been provided yet.
                drawerListener.onDrawerItemSelected(DrawerItemType.Main,mainItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        supportRecyclerView=layout.findViewById(R.id.supportRecycleView);
        supportDrawerAdapter=new Main_DrawerAdapter(getActivity(),supportItems);
        supportRecyclerView.setAdapter(supportDrawerAdapter);
        supportRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        supportRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                supportRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.Support,supportItems.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        suggestedAppsRecyclerView=layout.findViewById(R.id.suggestedAppsRecycleView);
        suggestedAppsDrawerAdapter=new SuggestedApps_DrawerAdapter(getActivity(),suggestedApps);
        suggestedAppsRecyclerView.setAdapter(suggestedAppsDrawerAdapter);



        // Suggested apps are laid out two per row, while the other two lists are single-column.
        suggestedAppsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        suggestedAppsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                suggestedAppsRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                drawerListener.onDrawerItemSelected(DrawerItemType.SuggestedApp,suggestedApps.get(position));
                mDrawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }



    public interface ClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }

    /**
     * Watches item touches without taking them over. It feeds events to a GestureDetector and
     * calls onClick only when the detector reports a completed single tap. Long presses arrive
     * separately through the detector's onLongPress callback.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a tap, which is the signal used to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child=recycleView.findChildViewUnder(e.getX(),e.getY());
                    if (child!=null&&clickListener!=null) {
                        clickListener.onLongClick(child,recycleView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child=rv.findChildViewUnder(e.getX(),e.getY());
            // Because of short-circuiting, the detector only sees events that land on a child. A
            // tap starting in empty space between rows is never tracked.
            if (child!=null&&clickListener!=null&&gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child,rv.getChildPosition(child));
            }
            // Always returning false leaves the gesture to the RecyclerView, so lists still scroll
            // and onTouchEvent here is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * fragmentId locates this drawer's container view in the activity, which the click handlers
     * later pass to closeDrawer. The activity's layout must already be inflated.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbarMain) {
        containerView=getActivity().findViewById(fragmentId);
        mDrawerLayout=drawerLayout;
        mDrawerToggle=new ActionBarDrawerToggle(getActivity(),drawerLayout,toolbarMain,
                R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Dims the toolbar to half opacity at most. For example, offset 0 (closed) gives
                // alpha 1, 0.5 gives 0.75, and 1 (fully open) gives 0.5.
                toolbarMain.setAlpha(1-slideOffset/2);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs on the UI thread after setUp returns, once the drawer
        // layout has settled its open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }


    /**
     * Tells the listener which of the three lists the selected item came from.
     */
    public static enum DrawerItemType {
        Main,
        Support,
        SuggestedApp
    }


    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected (DrawerItemType type/*where the select item is on the drawer*/, DrawerItem drawerItem);
    }
}
