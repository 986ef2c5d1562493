/*
 * When run, adds a single-choice LowerNotificationCardFragment to the lower dialog container,
 * unless the AlertManager reports that the alert with this dialogId is already showing. The whole
 * run holds the manager's monitor, so the showing check, the tag registration and the commit
 * happen as one step against any other code that locks the same manager. The task reads the
 * manager's fragment manager, activity resources and current alert. It records the new tag in
 * dialogTags and calls setPendingAlert and beforeAlertShown before committing. It then runs the
 * transaction at once.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.imocarwash.belux.R;

import app.screens.LowerNotificationCardFragment;

import timber.log.Timber;

public final class AlertDialogTask implements Runnable {
    public final AlertManager dialogManager;
    public final AlertListener listener;
    public final String header;
    public final String subheading;
    public final String singleButtonText;
    /**
     * Passed both to isDialogShowing and into the fragment's arguments.
     */
    public final boolean blockOtherTransactions;
    public final String dialogId;

    public AlertDialogTask(AlertManager dialogManager, AlertListener listener, String header, String subheading,
            String singleButtonText, boolean blockOtherTransactions, String dialogId) {

        this.dialogManager = dialogManager;
        this.listener = listener;
        this.header = header;
        this.subheading = subheading;
        this.singleButtonText = singleButtonText;
        this.blockOtherTransactions = blockOtherTransactions;
        this.dialogId = dialogId;
    }

    @Override
    public final void run() {
        synchronized (dialogManager) {
            if (dialogManager.isDialogShowing(dialogId, blockOtherTransactions)) {
                Timber.w("Already showing, not showing again alert with identifier: %s", dialogId);
            } else {
                FragmentManager fragmentManager = dialogManager.fragmentManager;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                int height = dialogManager.activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
                String tag = dialogManager.createAlertTag();
                // The first alert gets the backdrop colour; an alert shown while another is
                // current gets a transparent background, so the backdrop is not layered twice.
                int backgroundColor = dialogManager.getCurrentAlert() == null
                        ? R.color.notification_overlay_backdrop_color : R.color.transparent;
                // The same tag names the alert in dialogTags, in the back stack and as the fragment
                // tag.
                dialogManager.dialogTags.add(tag);
                transaction.addToBackStack(tag);
                LowerNotificationCardFragment fragment = new LowerNotificationCardFragment();
                Bundle bundle = new Bundle();
                bundle.putString(LowerNotificationCardFragment.singleButtonTextKey, singleButtonText);
                bundle.putSerializable(LowerNotificationCardFragment.dialogTypeKey,
                        LowerNotificationCardFragment.DialogType.SINGLE_CHOICE);
                // Argument order must match LowerNotificationCardFragment.putArguments.
                LowerNotificationCardFragment.putArguments(bundle, header, subheading, blockOtherTransactions,
                        height, tag, backgroundColor, dialogId);
                fragment.setArguments(bundle);
                fragment.listener = listener;
                // The fragment reports its dismissal through a handler bound to this same manager.
                fragment.managerCallback = new AlertDismissHandler(dialogManager);
                // Pending-alert state and beforeAlertShown are set before the fragment is added,
                // so they are in place when it attaches.
                dialogManager.setPendingAlert(header, subheading);
                dialogManager.beforeAlertShown();
                transaction.add(R.id.act_main_lower_dialog_container, fragment, tag);
                transaction.commit();
                // Runs the commit now rather than on a later main-loop pass, so the fragment is
                // attached before the lock is released.
                dialogManager.fragmentManager.executePendingTransactions();
            }
        }
    }
}
