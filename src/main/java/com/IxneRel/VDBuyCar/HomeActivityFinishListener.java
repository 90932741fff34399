/*
 * Click listener that finishes the HomeActivity passed to its constructor.
 */
package com.IxneRel.VDBuyCar;

import android.view.View;

class HomeActivityFinishListener implements View.OnClickListener {
    final HomeActivity activity;

    HomeActivityFinishListener(HomeActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
