/*
 * Full-screen interstitial activity whose layout and view ids are looked up by name at runtime
 * through getResourceIdByName. On a fresh start, onCreate reads the HTML and pHash extras and
 * hands them to an OLWebViewFragment, which loads the page and later adds itself to the container.
 * onResume hides the dismiss image, and the fragment shows it again from its own onResume.
 * dismissInterstitial closes only after the fragment reports loading finished, and then records a
 * Close event with the pHash.
 */
package com.pribelix.interstitials;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taltatia.mortar.PribeLixManager;
import com.pribelix.android.sdk.OlAndroidLibrary;

public class OLInterstitialActivity extends FragmentActivity {


        String mPackageName;
        String mPhash;
        String mAppKey;
        OLWebViewFragment mWebViewFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageName = getPackageName();
        mAppKey = OlAndroidLibrary.getInstance(this).getAppKey();

		int ol_interstitial_activity_id = getResourceIdByName(getApplicationContext(),mPackageName, "layout", "ol_interstitial_activity");

		setContentView(ol_interstitial_activity_id);

		// Only a fresh creation reads the extras and builds the fragment.
		if (savedInstanceState == null) {

			String unescaped = null;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				unescaped = extras.getString("htmlContent");

				mPhash = extras.getString("pHash");
                PribeLixManager.SetPhash(mPhash);
			}

			mWebViewFragment = new OLWebViewFragment();
            
			int fragment_container_id = getResourceIdByName(getApplicationContext(), mPackageName, "id", "fragment_container");
            ViewGroup mViewGroup = (ViewGroup) findViewById(fragment_container_id);
            mWebViewFragment.preloadWebView(getApplicationContext(), getLayoutInflater(), mViewGroup, unescaped, mPhash, getSupportFragmentManager(), mAppKey, mPackageName);

		}
	}
	
	public void dismissInterstitial(View v){
		// Taps are ignored until the fragment's onResume has set its loading flag.
		if(mWebViewFragment.isLoadingFinished()){
			finish();
			OlAndroidLibrary.getInstance(this).registerAppEvent("Close", "", mPhash);
		}
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        int dismissInterstitialImg = getResourceIdByName(getApplicationContext(), mPackageName, "id", "dismissInterstitialImage");
		
		findViewById(dismissInterstitialImg).setVisibility(View.INVISIBLE);
		
		OlAndroidLibrary.getInstance(this).registerResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
		OlAndroidLibrary.getInstance(this).registerPause(this);
	}
	
	public static int getResourceIdByName(Context context, String packageName, String defType, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        int id = resources.getIdentifier(name, defType, packageName);
        return id;
    }
		
}
