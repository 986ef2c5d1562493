/*
 * Builds an AlertDialog from the fragment's arguments and routes its button taps to a listener
 * held by weak reference. Each button is added only when its label argument is present. The
 * listener is looked up at tap time, so an unset or collected listener leaves the tap with no
 * effect beyond closing the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener;

import java.lang.ref.WeakReference;

/**
 * A standard two-button dialog: title, text, and the positive and negative buttons from its
 * arguments ("title", "text", "posButton", "negButton"); the answer goes to the listener.
 */
public class GenericDialogFragment extends DialogFragment {
    /**
     * Held weakly so the dialog does not keep its receiver alive; the caller sets it, and a null
     * field or cleared reference means taps reach no one.
     */
    public WeakReference<ConfirmationListener> listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so every lookup returns null and the dialog
        // has no title, text or buttons.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text"));
        String positive = args.getString("posButton");
        // A missing label leaves that button out; for example, only "posButton" gives a one-button
        // dialog.
        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                ConfirmationListener l = listener == null ? null : listener.get();
                if (l != null) {
                    l.onConfirm();
                }
            });
        }
        String negative = args.getString("negButton");
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                ConfirmationListener l = listener == null ? null : listener.get();
                if (l != null) {
                    l.onCancel();
                }
            });
        }
        return builder.create();
    }
}
