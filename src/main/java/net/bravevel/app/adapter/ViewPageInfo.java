package net.bravevel.app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One page of ViewPageFragmentAdapter: its tab title and the fragment class made for it.
 */
public final class ViewPageInfo {

	public final String tag;
	public final Class<?> clss;
	public final Bundle args;
	public final String title;
	public Fragment fragment;

	public ViewPageInfo(String _title, String _tag, Class<?> _class, Bundle _args) {
		title = _title;
		tag = _tag;
		clss = _class;
		args = _args;
	}
}
