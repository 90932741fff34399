/*
 * Callback given the child index that MyScrollLayout2.snapToScreen has just selected.
 */
package com.IxneRel.Common;

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
