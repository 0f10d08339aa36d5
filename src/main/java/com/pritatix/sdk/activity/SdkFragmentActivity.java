/*
 * Builds its page from two intent extras in onCreate: a layout resource looked up by name, and a
 * fragment class instantiated by name and added into that layout.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * Hosts one page fragment: shows the layout named in the "layout" extra and puts the
 * android.app.Fragment named in "fragmentName" into its fragment_placeholder. Back goes to the
 * previous page of the fragment's back stack before it leaves the activity.
 */
public class SdkFragmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a view with id fragment_placeholder, or adding the fragment
        // fails.
        setContentView(ResUtil.getLayoutId(this, getIntent().getStringExtra("layout")));
        String fragmentName = getIntent().getStringExtra("fragmentName");
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState != null || TextUtils.isEmpty(fragmentName)) {
            return;
        }
        try {
            // newInstance needs a public no-argument constructor; on failure the error is logged
            // and the placeholder stays empty.
            Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
            getFragmentManager().beginTransaction()
                    .add(ResUtil.getId(this, "fragment_placeholder"), fragment)
                    .commit();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "SdkFragmentActivity: no fragment " + fragmentName, e);
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
