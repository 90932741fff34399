/*
 * Activity for the ranking screen, started through CreateNew from MainActivity's current activity.
 * onCreate keeps the display on, sets the layout and status bar, then Initialize sets the title,
 * hides the setup button and hands the views to CVDRankActivityMenu, which loads and shows the
 * ranks.
 */
package com.IxneRel.VDBuyCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;

public class VDRankActivity extends Activity {
    public static void CreateNew(){
        // Requires MainActivity.Instance().getActivity() to return a live activity, since it is
        // both the intent's context and the launcher.
        Intent intent = new Intent(MainActivity.Instance().getActivity(),VDRankActivity.class);
        MainActivity.Instance().getActivity().startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vd_rank_activity);

        CFuncCommon.InitTransStatusBar(this,"#ECECEC",true);

        Initialize();
    }
    public void Initialize() {
        TextView MainTitle = (TextView) findViewById(R.id.main_title);
        // This title is later replaced by CVDRankActivityMenu when a rank reply arrives.
        MainTitle.setText(String.format("%s排行榜",CAutoApp.AppName));

        View btr_main_setup = findViewById(R.id.btr_main_setup);
        btr_main_setup.setVisibility(View.GONE);

        // Runs after setContentView, because InitView looks up the tab and rank views in this
        // activity.
        CVDRankActivityMenu.Instance().InitView(this);
    }
}
