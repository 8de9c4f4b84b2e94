/*
 * Callback that receives a dialog's result along with its context and operation.
 */
package jp.selmelor.base.callbacks;

import android.app.Dialog;
import android.content.Context;

public interface DialogAction {

    void onDialogResult(Context context, Dialog dialog, long operation, int result);

}
