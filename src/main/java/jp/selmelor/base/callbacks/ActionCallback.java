/*
 * Callback with no arguments, run when an action has finished.
 */
package jp.selmelor.base.callbacks;

public interface ActionCallback {

    void onDone();

}
