package com.IxneRel.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.IxneRel.Main.MainActivity;

import net.bravevel.app.base.NoBarActivity;

public class ActivityCommon extends  NoBarActivity {

    /**
     * Carries the func from CreateNew to onCreate, because an Intent cannot hold it.
     */
    static ActivityCommonFunc sTmpFunc;

    ActivityCommonFunc That;

    public static void CreateNew(  ActivityCommonFunc f)
    {
        sTmpFunc = f;

        Intent i = new Intent(MainActivity.Instance().getActivity(), ActivityCommon.class);

        MainActivity.Instance().getActivity().startActivity(i);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Taken before super.onCreate so That is already set during base-class setup.
        That = sTmpFunc;

        // Cleared so the static does not keep the func once this screen owns it.
        sTmpFunc = null;

        super.onCreate(savedInstanceState);

        setContentView(That.GetLayoutId());

        That.Init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        That.onDestroy();
    }
}
