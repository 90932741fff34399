/*
 * Click listener that finishes the VDRankActivity passed to its constructor.
 */
package com.IxneRel.VDBuyCar;

import android.view.View;

class VDRankActivityFinishListener implements View.OnClickListener {
    final VDRankActivity activity;

    VDRankActivityFinishListener(VDRankActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
