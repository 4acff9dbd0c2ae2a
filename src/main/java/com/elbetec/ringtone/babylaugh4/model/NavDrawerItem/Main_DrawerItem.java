/*
 * A main drawer entry: the title MainActivity shows, and the icon resource it switches on to
 * choose the action.
 */
package com.elbetec.ringtone.babylaugh4.model.NavDrawerItem;

public class Main_DrawerItem implements DrawerItem {

    public String title;
    public int imageResourceID;

    public Main_DrawerItem(String title, int imageResourceID) {
        this.title = title;
        this.imageResourceID = imageResourceID;
    }
}
