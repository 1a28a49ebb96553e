/*
 * Hosts a ready-made Dialog inside a DialogFragment so the fragment manager shows it, and forwards
 * cancel events to an optional listener. Instances come from newInstance, which hands the fragment
 * the dialog that onCreateDialog later returns.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import common.Checks;

public class CancelableDialogFragment extends DialogFragment
{
    private Dialog mDialog;
    private DialogInterface.OnCancelListener mCancelListener;

    public static CancelableDialogFragment newInstance(@RecentlyNonNull Dialog dialog, DialogInterface.OnCancelListener listener)
    {
        CancelableDialogFragment dialogFragment = new CancelableDialogFragment();
        Dialog checked = Checks.checkNotNull(dialog, "Cannot display null dialog");
        // The dialog's own cancel and dismiss listeners are cleared, so a cancel reaches the
        // caller only through this fragment's onCancel.
        checked.setOnCancelListener(null);
        checked.setOnDismissListener(null);
        dialogFragment.mDialog = checked;
        if (listener != null)
        {
            dialogFragment.mCancelListener = listener;
        }
        return dialogFragment;
    }

    @Override
    public void onCancel(@RecentlyNonNull DialogInterface dialogInterface)
    {
        if (this.mCancelListener != null)
        {
            this.mCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Without a dialog the fragment turns off dialog mode instead of asking the framework to
        // show nothing.
        if (this.mDialog == null)
        {
            this.setShowsDialog(false);
        }

        return this.mDialog;
    }

    @Override
    public void show(@RecentlyNonNull FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }
}
