/*
 * Constructing this sets the shared CAutoApp.PhoneId to a random long if it is still zero.
 */
package com.RaldaTo;

import android.content.Context;

import java.util.Random;

class CSIMCardInfo 
{
	public CSIMCardInfo(Context context)
	{
		// Zero counts as unset, so an existing id is kept.
		if(0 == CAutoApp.PhoneId)
		{
			CAutoApp.PhoneId = new Random().nextLong();
		}
	}
}
