/*
 * A suggested app from the stored suggestions: the name and icon address for its drawer row, and
 * the package whose store page a tap opens.
 */
package com.elbetec.ringtone.babylaugh4.model.NavDrawerItem;

public class SuggestedApp_DrawerItem implements DrawerItem {

    public String appName;
    public String appIconAddress;
    public String appPackageName;

    public SuggestedApp_DrawerItem(String appName, String appIconAddress, String appPackageName) {
        this.appName = appName;
        this.appIconAddress = appIconAddress;
        this.appPackageName = appPackageName;
    }
}
