package net.bravevel.app.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A BaseActivity without the window's action bar; subclasses set up their views in initView and
 * initData and handle their clicks in onClick.
 */
public abstract class NoBarActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
		initData();
	}

	public abstract void initView();

	public abstract void initData();
}
