/*
 * Callback interface whose one method receives an array of strings.
 */
package com.IxneRel.Common;

public interface   ICallBackResultSN {

    void onCallback(String[] result);
}
