package com.elbetec.ringtone.babylaugh4.model.NavDrawerItem;

/**
 * An entry of the navigation drawer, as handed to FragmentDrawer.FragmentDrawerListener.
 */
public interface DrawerItem {
}
