/*
 * Shows a full-screen about page whose version label is filled from the text passed to CreateNew
 * and whose OK button closes the page. CreateNew stores the version on a fresh instance before
 * handing it to ActivityFullScreenCommon, so the value is already set when Init reads it. The
 * lifecycle callbacks do nothing.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class AboutUsPopDialog implements ActivityFullScreenCommonFunc {
	String Version;
	/**
	 * Held weakly so this object does not keep a closed activity alive; the click handler checks
	 * for null before calling finish.
	 */
	WeakReference<ActivityFullScreenCommon> MyActivity;
	String CheckUrl = null;
	boolean IsFirstResume = true;

	@Override
	public int GetLayoutId() {
		return R.layout.aboutus;
	}

	static public void CreateNew(Activity Me, String Version) {
		AboutUsPopDialog obj = new AboutUsPopDialog();
   		obj.Version = Version;
		ActivityFullScreenCommon.CreateNew(obj);
	}

    @Override
    public void Init(final ActivityFullScreenCommon Me) {
		MyActivity = new WeakReference<>(Me);

		TextView TT = Me.findViewById(R.id.Version);
		TT.setText(Version);

		TT = Me.findViewById(R.id.BtnOK);
		if(TT!=null) {
			TT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyActivity.get()==null) return;
					MyActivity.get().finish();
				}
			});
		}
    }

    @Override public void onResume() {
    }
    @Override public void onPause() {
    }
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    }
    @Override public void onDestroy() {}
}
