/*
 * Callbacks from ViewPagerLayoutManager; CRecyclerPlayer acts only on onPageSelected.
 */
package com.IxneRel.MediaPlayer;

public interface OnViewPagerListener {

    void onInitComplete();

    void onPageRelease(boolean isNext,int position);

    void onPageSelected(int position, boolean bottom);

}
