package com.IxneRel.Common;

/**
 * Supplies the layout and setup for an ActivityCommon screen; Init runs after setContentView.
 */
public interface ActivityCommonFunc {

    int GetLayoutId();

    void Init( ActivityCommon That );

    void onDestroy();

    String getActionBarTitle();

    boolean haveSpinner();
}
