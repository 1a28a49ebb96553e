/*
 * Wraps a prebuilt Dialog in a DialogFragment so a FragmentManager can show it. newInstance clears
 * the dialog's own cancel and dismiss listeners and keeps an optional cancel callback, which
 * onCancel forwards to. onCreateDialog hands back the stored dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.Checks;

public class ManagedDialogFragment
        extends DialogFragment {

    private Dialog dialog;

    private DialogInterface.OnCancelListener cancelListener;

    /**
     * A null dialog fails checkNotNull with the given message; a null listener simply leaves
     * cancelListener unset.
     */
    public static ManagedDialogFragment newInstance(@RecentlyNonNull Dialog dialog, DialogInterface.OnCancelListener listener) {
        ManagedDialogFragment fragment = new ManagedDialogFragment();
        Dialog dialog2 = Checks.checkNotNull(dialog, "Cannot display null dialog");
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        fragment.dialog = dialog2;
        if (listener != null) {
            fragment.cancelListener = listener;
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A fragment made without newInstance, for example one recreated by the framework through
        // the no-arg constructor, has no dialog, so showing as a dialog is switched off instead of
        // using a null dialog.
        if (this.dialog == null) {
            setShowsDialog(false);
        }
        return this.dialog;
    }

    @Override
    public void show(@RecentlyNonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onCancel(@RecentlyNonNull DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }
}
