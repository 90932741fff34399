/*
 * Callback interface whose one method receives an integer result.
 */
package com.IxneRel.Common;

public interface  ICallBackResult {

    void onCallback( int result );
}
