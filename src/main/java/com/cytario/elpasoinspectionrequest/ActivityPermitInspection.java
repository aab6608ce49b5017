/*
 * Hosts two fragments, permits and inspections, switched by the action bar tabs. setupFragments
 * adds each fragment once, or reuses one found by its tag, and leaves both hidden. showFragment
 * then hides whichever fragment mVisible points to and shows the chosen one. The first tab's
 * fragment is shown at start, and tab selections call showFragment with the matching fragment.
 */
package com.cytario.elpasoinspectionrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

public class ActivityPermitInspection extends Activity implements ActionBar.TabListener {

    private FragmentPermit fragmentPermit;
    /**
     * Static, so other classes can reach it as ActivityPermitInspection.fragmentInspection;
     * setupFragments reassigns it each time this screen is created.
     */
    public static FragmentInspection fragmentInspection;
    /**
     * Fragment currently shown, so the next showFragment call can hide it; null before the first
     * call.
     */
    private Fragment mVisible = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.txt_title_app));
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_permit_inspection);
        initialization();
    }

    private void initialization() {
        final ActionBar.Tab tab1 = getActionBar().newTab();
        tab1.setText(getString(R.string.txt_tab_permits));
        final ActionBar.Tab tab2 = getActionBar().newTab();
        tab2.setText(getString(R.string.txt_tab_inspections));
        tab1.setTabListener(this);
        tab2.setTabListener(this);
        getActionBar().addTab(tab1);
        getActionBar().addTab(tab2);
        setupFragments();
        showFragment(fragmentPermit);
    }

    private void setupFragments() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // A fragment found by its tag, as when the FragmentManager has restored it, is reused so a
        // second copy is not added to the same container.
        fragmentPermit = (FragmentPermit) getFragmentManager().findFragmentByTag("FragmentPermit");
        if (fragmentPermit == null) {
            fragmentPermit = new FragmentPermit();
            fragmentTransaction.add(R.id.relativeLayoutPermit, fragmentPermit, "FragmentPermit");
        }
        // Both fragments start hidden so only the one passed to showFragment appears.
        fragmentTransaction.hide(fragmentPermit);
        fragmentInspection = (FragmentInspection) getFragmentManager().findFragmentByTag("FragmentInspection");
        if (fragmentInspection == null) {
            fragmentInspection = new FragmentInspection();
            fragmentTransaction.add(R.id.relativeLayoutInspection, fragmentInspection, "FragmentInspection");
        }
        fragmentTransaction.hide(fragmentInspection);

        // Commit the transactions
        fragmentTransaction.commit();
    }

    public void showFragment(Fragment fragment) {
        // Ignoring null covers calls made before setupFragments has created the fragments.
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (mVisible != null) {
            fragmentTransaction.hide(mVisible);
        }
        fragmentTransaction.show(fragment).commit();
        mVisible = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab.getPosition() == 0) {
            showFragment(fragmentPermit);
        } else if (tab.getPosition() == 1) {
            // The inspection fragment's user-visible hint is set before it is shown.
            fragmentInspection.setUserVisibleHint(true);
            showFragment(fragmentInspection);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns false even after handling Up.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
