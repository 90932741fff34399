package net.bravevel.app.base;

import androidx.appcompat.app.AppCompatActivity;

import net.bravevel.app.ui.dialog.WaitDialog;

/**
 * Activity base with one reusable wait dialog and a settable title.
 */
public class BaseActivity extends AppCompatActivity {

	private WaitDialog mWaitDialog;

	public void showWaitDialog(int resId) {
		showWaitDialog(getString(resId));
	}

	/**
	 * Shows the wait dialog, or updates its message when it is already up.
	 */
	public void showWaitDialog(String message) {
		if (mWaitDialog == null)
			mWaitDialog = new WaitDialog(this);
		mWaitDialog.setMessage(message);
		mWaitDialog.show();
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	public void setActionBarTitle(String title) {
		setTitle(title);
	}
}
