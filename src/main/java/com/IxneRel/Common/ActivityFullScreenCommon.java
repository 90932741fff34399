/*
 * Hosts a caller-supplied ActivityFullScreenCommonFunc in one generic activity. CreateNew stores
 * the func in a static slot and starts the activity. onCreate takes the func over, clears the
 * slot, sets the func's layout and calls Init. The lifecycle, focus and key events are then
 * forwarded to the func or to listeners set by the hosted code. A screenshot listener, once set,
 * stops listening in onPause and starts again in onResume.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Main.MainActivity;

import net.bravevel.app.base.ScreenshotListener;

public class ActivityFullScreenCommon extends AppCompatActivity
{
	ActivityFullScreenCommonFunc That ;
	// Handed over to the next created activity in onCreate
	static ActivityFullScreenCommonFunc sTmpFunc  ;
	/**
	 * Starts from the MainActivity instance when one exists, else from CAutoApp.MyContext.
	 */
	public static void CreateNew(ActivityFullScreenCommonFunc tmpClassBase)
	{
		// The slot holds one func, so two CreateNew calls before the first onCreate give the
		// second func to the first activity, and the second activity finds null and finishes.
		sTmpFunc = tmpClassBase ;
		Context ctx = MainActivity.Instance() ;
		if(ctx==null) ctx = CAutoApp.MyContext ;
		Intent ai = new Intent(ctx, ActivityFullScreenCommon.class) ;
		ctx.startActivity(ai) ;
	}

	public static void CreateNew(Context ctx,ActivityFullScreenCommonFunc tmpClassBase)
	{
		sTmpFunc = tmpClassBase ;
		Intent ai = new Intent(ctx, ActivityFullScreenCommon.class) ;
		ctx.startActivity(ai) ;
	}

	/// 截屏通知
	ScreenshotListener screenshotListener;
	public boolean NotFinishOnKeyBack = false;

	/**
	 * Listening starts as soon as a non-null listener is set, not only at the next onResume.
	 */
	public void SetScreenshotListener(ScreenshotListener screenshotListener)
	{
		this.screenshotListener = screenshotListener ;
		if(this.screenshotListener != null) this.screenshotListener.startListening() ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		That = sTmpFunc ;
		// Clearing the slot means an activity created without a CreateNew call, such as one the
		// system recreates, finds null and finishes.
		sTmpFunc = null ;
		super.onCreate(savedInstanceState);
		if(That==null) { finish(); return; }
		// The content view is set before Init, so Init receives the activity with its layout
		// already inflated.
		setContentView(That.GetLayoutId()) ;
		That.Init(this) ;

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(That==null) return ;
		That.onDestroy();
		// Dropping the func after its onDestroy stops any later callback on this activity from
		// reaching it.
		That = null ;

	}

	public OnKeyDownListener onKeyDownListener;
	public void setOnKeyDownListener(OnKeyDownListener _onKeyDownListener)
	{
		onKeyDownListener = _onKeyDownListener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (onKeyDownListener != null) return onKeyDownListener.onKeyDown(keyCode, event);
		// A listener, when set, alone decides the result. Otherwise back is consumed only when
		// NotFinishOnKeyBack is set, and every other case goes to super.onKeyDown.
		if (NotFinishOnKeyBack && keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(screenshotListener != null) screenshotListener.stopListening() ;
		if(That==null) return ;
		That.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(screenshotListener != null) screenshotListener.startListening() ;
		if(That==null) return ;
		That.onResume() ;
	}


	/**
	 * Assigned by hosted code; it is called after super.onActivityResult, and results are ignored
	 * while it is null.
	 */
	public IActivityResult onActivityResult;
	public interface IActivityResult
	{
		void onCallback(int requestCode, int resultCode, Intent data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(That==null) return ;
		That.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResult != null)
		{
			onActivityResult.onCallback(requestCode, resultCode, data);
		}
	}
}
