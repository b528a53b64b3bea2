// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.CustomTabEntity (the library is not on
// Maven Central). Only what CommonTabLayout reads from a tab entry.
package com.flyco.tablayout.listener;

/**
 * One tab of a CommonTabLayout: its title and the icons shown when it is selected or not
 * (0 means no icon).
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
