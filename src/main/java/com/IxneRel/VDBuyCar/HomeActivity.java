/*
 * Activity hosting the main vehicle screen. onCreate keeps the display on, sets the layout,
 * creates the service command helper for this activity, styles the status bar and then runs
 * Initialize. The back key is offered to CVehicleDynamic first, and the activity finishes only
 * when no working session is running.
 */
package com.IxneRel.VDBuyCar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.NorteTix.CAutoMgrServiceCmd;
import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CProjectConfig;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class HomeActivity extends Activity {
	/**
	 * Starts the activity from the given context; cfgExt is not put into the intent.
	 */
	public static void CreateNew(Context instance,JSONObject cfgExt){
            Intent intent=new Intent(instance, HomeActivity.class);
            instance.startActivity(intent);
	}
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.buy_newcar_activity);
        CAutoMgrServiceCmd.CreateNew(this);

        CFuncCommon.InitTransStatusBar(this,"#ECECEC",true);
        Initialize();
	}
	public void Initialize() {
        // The app name is set before MainActivity initializes from this activity, and set again in
        // onDestroy.
        CProjectConfig.SetAPPName("新车神器");
		MainActivity.Instance().Init(this);
        CVehicleDynamic.Instance().InitView(this);

        TextView MainTitle = (TextView) findViewById(R.id.main_title);
        // The title is set after CVehicleDynamic.InitView and before the popup menu is built.
        MainTitle.setText(CFuncCommon.ProjectName);

        MainActivity.Instance().InitPopupMenu();
	}

    protected void onDestroy()
    {
        super.onDestroy();
        CProjectConfig.SetAPPName("新车神器");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK){
            boolean ret = CVehicleDynamic.Instance().onExitKeyDown();
            if(ret){
                return true;
            }
            // While the service is working, exit is refused with a tip, and false is returned
            // without finishing.
            if(CAutoMgrServiceCmd.Instance().IsWorking()){
                CAutoApp.Tips("请停止工作再退出");
                return false;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
