/*
 * Callback interface that reports a single yes-or-no outcome to its caller.
 */
package com.galleto.components;

public interface BooleanCallback {

   void onResult(boolean positiveFeedback);
}
