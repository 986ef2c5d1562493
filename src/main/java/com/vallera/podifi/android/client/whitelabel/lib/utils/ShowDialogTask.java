/*
 * Shows a non-cancelable confirmation dialog when run. It is a Runnable that keeps the title,
 * text, button labels and listener given at construction, and it uses the host alert manager's
 * fragment manager and context. run swaps any dialog already shown under the shared tag for a new
 * GenericDialogFragment in one transaction, so it must run where fragment transactions are
 * allowed.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.imocarwash.belux.R;

import java.lang.ref.WeakReference;

import dialogs.GenericDialogFragment;

public final class ShowDialogTask implements Runnable {

    public final AlertManager host;
    public final ConfirmationListener listener;
    public final String title;
    public final String text;
    public final String negButton;
    public final String posButton;

    @Override
    public final void run() {
        AlertManager host = this.host;
        ConfirmationListener listener = this.listener;
        String title = this.title;
        String text = this.text;
        String negButton = this.negButton;
        String posButton = this.posButton;
        FragmentManager fragmentManager = host.fragmentManager;
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = AlertManager.DIALOG_TAG;
        // Only one dialog lives under DIALOG_TAG. An earlier dialog with that tag is removed in
        // the same transaction that adds the new one.
        Fragment previous = host.fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        // Putting the transaction on the back stack lets a back press pop it and bring back the
        // state from before this dialog.
        transaction.addToBackStack(tag);
        int style = host.context.getResources().getInteger(R.integer.generic_dialog_style_num);
        GenericDialogFragment dialogFragment = new GenericDialogFragment();
        // The listener is held weakly, so the dialog fragment does not keep it alive.
        dialogFragment.listener = new WeakReference<>(listener);
        // The texts and the style integer go into the fragment's arguments bundle under these
        // string keys.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("text", text);
        bundle.putString("posButton", posButton);
        bundle.putString("negButton", negButton);
        bundle.putInt("style", style);
        dialogFragment.setArguments(bundle);
        // A non-cancelable dialog ignores the back key and taps outside it, so it can only close
        // through its buttons.
        dialogFragment.setCancelable(false);
        // getDialog returns null until the fragment has created its dialog, so this is guarded.
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
        // Shown through the prepared transaction, which removes the previous dialog, adds this one
        // and puts both on the back stack in one commit.
        dialogFragment.show(transaction, tag);
    }

    public ShowDialogTask(AlertManager host, ConfirmationListener listener, String title, String text, String negButton, String posButton) {
        this.host = host;
        this.listener = listener;
        this.title = title;
        this.text = text;
        this.negButton = negButton;
        this.posButton = posButton;
    }

}
