package com.IxneRel.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;

import net.bravevel.app.base.NoBarActivity;
import net.bravevel.app.base.ScreenshotListener;

public class ActivityCommon extends  NoBarActivity {

    /**
     * Carries the func from CreateNew to onCreate, because an Intent cannot hold it.
     */
    static ActivityCommonFunc sTmpFunc;

    ActivityCommonFunc That;

    // The bar of activity_common: back, title, a text share menu and an image button menu; both
    // menus stay hidden until a func asks for them.
    TextView TvTitle;
    TextView ShareMenu;
    ImageView BtnMenu;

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

        // The func cannot be carried over when the activity is recreated, so the screen closes.
        if (That == null) {
            finish();
            return;
        }

        // The func's layout goes under the bar; its views are still found through findViewById.
        setContentView(R.layout.activity_common);
        getLayoutInflater().inflate(That.GetLayoutId(), (ViewGroup) findViewById(R.id.activity_common_content), true);
        InitActionBar();

        That.Init(this);
    }

    void InitActionBar()
    {
        TvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        ShareMenu = (TextView) findViewById(R.id.share_menu);
        BtnMenu = (ImageView) findViewById(R.id.btn_menu);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setActionBarTitle(That.getActionBarTitle());
    }

    @Override
    public void setActionBarTitle(String title) {
        TvTitle.setText(title);
    }

    public View getShareMenu() {
        return ShareMenu;
    }

    public ImageView getBtnMenu() {
        return BtnMenu;
    }

    /**
     * Shows the share menu with the given text; a click runs l.
     */
    public void ShareTo2(String title, View.OnClickListener l) {
        ShareMenu.setText(title);
        ShareMenu.setOnClickListener(l);
        ShareMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the share menu with its own text "分享"; a click runs l.
     */
    public void ShareTo3(View.OnClickListener l) {
        ShareTo2("分享", l);
    }

    /// 截屏通知
    ScreenshotListener screenshotListener;

    public void SetScreenshotListener(ScreenshotListener screenshotListener)
    {
        this.screenshotListener = screenshotListener ;
        if(this.screenshotListener != null) this.screenshotListener.startListening() ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(screenshotListener != null) screenshotListener.startListening() ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listens only while this screen is in the foreground, as ActivityFullScreenCommon does.
        if(screenshotListener != null) screenshotListener.stopListening() ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (That != null) That.onDestroy();
    }
}
