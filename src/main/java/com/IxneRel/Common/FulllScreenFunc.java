package com.IxneRel.Common;

/**
 * Supplies the layout and setup for a FullScreenCommon screen; Init runs after setContentView.
 */
public interface FulllScreenFunc {

    int GetLayoutId();

    void Init( FullScreenCommon That );

    void onDestroy();

    String getActionBarTitle();

    boolean haveSpinner();
}
