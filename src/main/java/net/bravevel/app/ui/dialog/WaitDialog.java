package net.bravevel.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.bravevel.app.R;

/**
 * A progress spinner with a message. A touch outside does not close it unless the caller allows
 * it; the back key does.
 */
public class WaitDialog extends Dialog {

	private final TextView mMessage;

	public WaitDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wait);
		mMessage = (TextView) findViewById(R.id.wait_message);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
