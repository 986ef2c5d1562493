/*
 * Shows confirmation alerts for the main activity and keeps track of the card fragments it stacks
 * there. showDialog picks a presentation from a string resource read once at construction and
 * posts the work to the current view. The lower-card path builds a LowerNotificationCardFragment
 * under a fresh numbered tag, records that tag in dialogTags and on the back stack, and hides main
 * content when an accessibility service is on. removeDialog undoes this by tag, and
 * isDialogShowing scans the recorded tags. Alert text waits in pendingAlert until speakAlert gives
 * it to the screen reader once.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.screens.LowerNotificationCardFragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;


public final class AlertManager {
    public static final String DIALOG_TAG = AlertManager.class.getName() + ".dialog_tag";

    /**
     * Tags of cards added by showLowerDialog, in order, until removeDialog drops them; being
     * copy-on-write, the iteration in isDialogShowing works on a snapshot.
     */
    public final CopyOnWriteArrayList<String> dialogTags;
    public final android.content.Context context;
    public final WhiteLabelMainActivity activity;
    public final FragmentManager fragmentManager;
    public final WhiteLabelApplication application;
    /**
     * Compared case-insensitively in showDialog to choose the alert style.
     */
    public final String displayType;
    /**
     * Only nextDialogTag changes this, so tags in one manager are unique while the int does not
     * overflow.
     */
    public int dialogCounter = 0;
    /** The text of the alert last shown, until a screen reader has read it out. */
    public String pendingAlert;


    public AlertManager(WhiteLabelMainActivity activity, FragmentManager fragmentManager, WhiteLabelApplication application) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.application = application;
        displayType = application.getResources().getString(R.string.dialog_display_type);
        dialogTags = new CopyOnWriteArrayList<String>();
        context = activity;
    }

    /**
     * Increments before use, so the first tag is DIALOG_TAG followed by "1", then "2", and so on.
     */
    public final String nextDialogTag(){
        dialogCounter++;
        return DIALOG_TAG + dialogCounter;
    }
    /**
     * Prefers whatever sits in the lower dialog container and falls back to the fragment tagged
     * with the bare DIALOG_TAG; a fragment that is found but not visible counts as no dialog.
     */
    public final Fragment currentLowerDialog() {
        Fragment lowerDialogFragment = fragmentManager.findFragmentById(R.id.act_main_lower_dialog_container);
        if(lowerDialogFragment == null){
            lowerDialogFragment = fragmentManager.findFragmentByTag(DIALOG_TAG);
        }
        if(lowerDialogFragment != null && !lowerDialogFragment.isVisible()){
            lowerDialogFragment = null;
        }
        return lowerDialogFragment;
    }

    /**
     * TODO: consider moving into a different class
     */
    public final void hideMainContent() {
        // Only hides when the startup helper reports an accessibility service, whereas
        // showMainContent restores without that check.
        if(application.getStartupHelper().isAccessibilityServiceEnabled())
            application.getStartupHelper().hideMainContent(activity);
    }

    /**
     * Checks if the dialog with the specified identifier text is currently being shown.
     *
     * @param identifier the identifier of the showing dialog.
     * 
     * @return true if a dialog with the specified identifier is currently being shown, false otherwise.
     */
    public final boolean isDialogShowing(String identifier, boolean hideCurrentContent) {
        boolean result = false;
        if (identifier != null) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Iterator<String> it = dialogTags.iterator();
                while(it.hasNext()){
                    String tag = it.next();
                    Fragment dialog = fragmentManager.findFragmentByTag(tag);
                    if (dialog != null && LowerNotificationCardFragment.class.isAssignableFrom(dialog.getClass())) {
                        final LowerNotificationCardFragment lowerCard = (LowerNotificationCardFragment) dialog;
                        // Match needs the card still added, the same identifier, and
                        // isCancellable() equal to hideCurrentContent; one match is enough, though
                        // the loop still visits every tag.
                        if (lowerCard.isAdded() && lowerCard.isCancellable() == hideCurrentContent && identifier.equals(lowerCard.getIdentifier())) {
                            result = true;
                        }
                    }
                }
                ft.commit();
            } catch (IllegalStateException e) {
                // On this exception the result stays false.
                Timber.e(e, "Exception when trying to check if dialog is showing");
            }
        }
        return result;
    }

    /**
     * Removes dialog
     * @param dialogTag Tag of the dialog we want to remove
     */
    public final void removeDialog(String dialogTag) {
        if (!StringUtils.isEmpty(dialogTag)) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment dialog = fragmentManager.findFragmentByTag(dialogTag);
                if (dialog != null) {
                    // The card was added to the back stack under its own tag, so popping that name
                    // inclusively removes its entry and any entries above it.
                    fragmentManager.popBackStackImmediate(dialogTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ft.remove(dialog);
                    ft.commit();
                    // Runs the removal now instead of on the next frame.
                    fragmentManager.executePendingTransactions();
                }
                // Reached even when no fragment has that tag, so stale tags are still cleared from
                // the list.
                dialogTags.remove(dialogTag);
            } catch (Exception e) {
                Timber.e(e, "Failed to remove dialog");
            }
        }
    }

    public final void showDialog(final ConfirmationListener listener, final String titleText, final String contentText, final String leftButtonText, final String rightButtonText, final boolean hideCurrentContent, final String identifier) {
        Activity act = this.activity;
        // A missing or finishing activity means the alert is silently dropped.
        if (act != null && !act.isFinishing()) {
            try {
                // Matching ignores case, and an unrecognised value falls back to the lower dialog.
                // The top dialog drops the title, and neither top nor standard uses
                // hideCurrentContent or identifier.
                if(displayType.equalsIgnoreCase("lower_dialog")) {
                    // View.post queues the work on the UI thread's message queue, so the card is
                    // built after this call returns.
                    activity.getCurrentView().post(() -> showLowerDialog(listener, titleText, contentText, leftButtonText, rightButtonText, hideCurrentContent, identifier));
                } else if (displayType.equalsIgnoreCase("top_dialog")){
                    activity.getCurrentView().post(new ShowNotificationTask(this, listener, contentText, leftButtonText, rightButtonText));
                } else if (displayType.equalsIgnoreCase("standard_dialog")){
                    activity.getCurrentView().post(new ShowDialogTask(this, listener, titleText, contentText, leftButtonText, rightButtonText));
                } else {
                    activity.getCurrentView().post(() -> showLowerDialog(listener, titleText, contentText, leftButtonText, rightButtonText, hideCurrentContent, identifier));
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to show dialog alert");
            }
        }
    }

    public final void showLowerDialog(ConfirmationListener listener, String titleText, String contentText,
                                 String leftButtonText, String rightButtonText,
                                 boolean hideCurrentContent, String identifier) {

        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // The card's offset below a quarter of the screen: an action bar's height.
        final int ACTIONBAR_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

        String dialogTag = nextDialogTag();
        // Checked before this card is added: only a card opened with nothing visible below gets
        // the backdrop colour, and cards stacked on top are transparent.
        boolean firstDialog = currentLowerDialog() == null;
        int backdropColorIdx = firstDialog ? R.color.notification_overlay_backdrop_color : R.color.transparent;

        dialogTags.add(dialogTag);
        // Back-stack entry named by the tag, which lets removeDialog pop it by name.
        ft.addToBackStack(dialogTag);

        LowerNotificationCardFragment lnc = new LowerNotificationCardFragment();
        // Stores "title. content" for a later speakAlert call.
        setPendingAlert(titleText, contentText);
        Bundle b = new Bundle();
        b.putString(LowerNotificationCardFragment.leftButtonTextKey, leftButtonText);
        b.putString(LowerNotificationCardFragment.rightButtonTextKey, rightButtonText);
        b.putSerializable(LowerNotificationCardFragment.dialogTypeKey, LowerNotificationCardFragment.DialogType.MULTIPLE_CHOICE);
        LowerNotificationCardFragment.putArguments(b, titleText, contentText, hideCurrentContent, ACTIONBAR_HEIGHT, dialogTag, backdropColorIdx, identifier);
        lnc.setArguments(b);

        lnc.setListener(listener);
        lnc.setAlertManager(new AlertDismissHandler(this));

        // Runs before the commit, so a failed commit must undo it, as the catch below does.
        hideMainContent();

        ft.add(R.id.act_main_lower_dialog_container, lnc, dialogTag);
        try {
            // Commit throws IllegalStateException once the activity's state has been saved.
            ft.commit();
        } catch(IllegalStateException e) {
            Timber.e(e, "Failed to commit transaction due to illegal state");
            showMainContent();
        }
    }

    // TODO: consider moving into a different class
    public final void showMainContent() {
        application.getStartupHelper().showMainContent(activity);
    }

    /**
     * Each call uses up a counter value, so the next card shown gets a later number.
     */
    public final String createAlertTag() {
        return nextDialogTag();
    }

    public final Fragment getCurrentDialog() {
        return currentLowerDialog();
    }

    public final Fragment getCurrentAlert() {
        return currentLowerDialog();
    }

    public final void beforeAlertShown() {
        hideMainContent();
    }

    /** Keeps the alert's text for the screen reader (see speakAlert). */
    public final void setPendingAlert(String title, String text) {
        // Joins the non-empty parts: title "Saved" and text "Done" give "Saved. Done", an empty
        // title gives "Done", and two empty parts leave null.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(title)) {
            sb.append(title);
        }
        if (!StringUtils.isEmpty(text)) {
            sb.append(sb.length() > 0 ? ". " : "").append(text);
        }
        pendingAlert = sb.length() > 0 ? sb.toString() : null;
    }

    public final boolean hasPendingAlert() {
        return pendingAlert != null;
    }

    /** After the delay (ms), the screen reader reads the pending alert out once. */
    public final void speakAlert(WhiteLabelApplication app, long delayMs) {
        final String text = pendingAlert;
        // Cleared before posting, so a second call reads nothing and the alert is lost if there is
        // no current view.
        pendingAlert = null;
        android.view.View view = activity.getCurrentView();
        if (text != null && view != null) {
            // A negative delay is treated as zero.
            view.postDelayed(() -> view.announceForAccessibility(text), Math.max(delayMs, 0L));
        }
    }
}
