/*
 * Listens to a DrawerLayout and rotates the static mIconView between 0 and 90 degrees as the start
 * drawer slides. When the drawer opens or closes it snaps the rotation and sets the icon's content
 * description from the matching string. onOptionsItemSelected toggles the start drawer. syncState
 * aligns the icon with the drawer's current state, for example once mIconView has been assigned.
 */
package com.lorvalio.ui.maininterface;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Ties the main screen's menu button to the drawer: the button opens and closes the drawer and
 * turns with the drawer's slide.
 */
public class CustomActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    /** The menu button that turns with the drawer. */
    public static View mIconView;

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Matches the button to the drawer's current state. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        // Open maps to offset 1, a 90-degree turn; closed maps to 0.
        setIconPosition(open ? 1f : 0f);
        if (mIconView != null) {
            // The description names the next action: the close string while the drawer is open,
            // the open string while it is closed.
            mIconView.setContentDescription(activity.getString(open ? closeDrawerContentDescRes : openDrawerContentDescRes));
        }
    }

    /** The menu button was tapped: opens the drawer, or closes it when open. */
    public boolean onOptionsItemSelected() {
        // isDrawerVisible is also true while the drawer is partly slid out, so a tap during a
        // slide closes it.
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        // Always reports the tap as handled.
        return true;
    }

    public int getDrawerImageRes() {
        return drawerImageRes;
    }

    private void setIconPosition(float offset) {
        if (mIconView != null) {
            // The slide offset from 0 to 1 maps linearly to 0 to 90 degrees; for example, half
            // open gives 45.
            mIconView.setRotation(90f * offset);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        setIconPosition(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // At the end of a slide, this snaps the rotation to exactly 90 and updates the
        // description.
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
