/*
 * Callback that receives one boolean result.
 */
package jp.selmelor.base.callbacks;

public interface BooleanCallback {

    void onResult(boolean result);

}
