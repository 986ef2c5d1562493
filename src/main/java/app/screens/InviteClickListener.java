/*
 * Handles a tap on one row of the invite list and picks one of two flows by whether the row's
 * invite has a non-empty name. A named invite goes to the screen callbacks for cancel
 * confirmation. A row with no invite, or with an empty name, opens a dialog where the user types a
 * name; its confirm button starts disabled, and a text watcher reaches the dialog through a
 * holder.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.sdk.model.Invite;

import ref.ValueHolder;
import views.ShowKeyboardRunnable;

public final class InviteClickListener implements View.OnClickListener {
   public final InviteFragment.InviteAdapter adapter;
   public final Invite invite;

   public InviteClickListener(InviteFragment.InviteAdapter adapter, Invite invite) {
      this.adapter = adapter;
      this.invite = invite;
   }

   @Override
   public final void onClick(View v) {
      // A null fragment from the adapter's reference drops the click.
      InviteFragment fragment = this.adapter.fragmentRef.get();
      if(fragment != null) {
         String name;
         int length;
         // A null invite and a null name both count as length 0, so both open the create dialog.
         if(this.invite != null && (name = this.invite.getName()) != null) {
            length = name.length();
         } else {
            length = 0;
         }
         if(length > 0) {
            ((InviteFragment.InviteCallbacks)fragment.getScreenCallbacks()).onInviteCancelClicked(this.invite, new InviteCancelConfirmListener(fragment, this.invite));
         } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
            View dialogView = fragment.getLayoutInflater().inflate(R.layout.alert_invite_user, null);
            builder.setView(dialogView);
            builder.setTitle(fragment.getLocalizedString(R.string.EE_INVITE_CREATE_ALERT_TITLE));
            EditText editor = (EditText)dialogView.findViewById(R.id.editor);
            // 97 is InputType.TYPE_CLASS_TEXT (0x1) with TYPE_TEXT_VARIATION_PERSON_NAME (0x60).
            editor.setInputType(97);
            builder.setNegativeButton(fragment.getLocalizedString(R.string.EE_INVITE_CREATE_ALERT_BUTTON_NEG), (dialog, which) -> fragment.hideKeyboard());
            builder.setPositiveButton(fragment.getLocalizedString(R.string.EE_INVITE_CREATE_ALERT_BUTTON_POS), new InviteDialogConfirmListener(fragment, editor));
            // holds the dialog so the text watcher can toggle its positive button
            ValueHolder dialogRef = new ValueHolder<>();
            editor.addTextChangedListener(new InviteNameWatcher(dialogRef));
            // The holder is filled only here, after show(), because the watcher is built before
            // the dialog exists; the getButton calls below also need the shown dialog, since its
            // buttons are created on show.
            dialogRef.value = builder.show();
            // The keyboard request waits 100 ms on the main looper, after the dialog has been
            // shown.
            new Handler(Looper.getMainLooper()).postDelayed(new ShowKeyboardRunnable(editor), 100L);
            // Enabled text is black and disabled text light grey.
            int[][] states = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};
            int[] colors = {Color.BLACK, Color.LTGRAY};
            TextView positiveText = ((AlertDialog)dialogRef.value).getButton(DialogInterface.BUTTON_POSITIVE);
            if(positiveText != null) {
               positiveText.setTextColor(new ColorStateList(states, colors));
            }
            View positiveButton = ((AlertDialog)dialogRef.value).getButton(DialogInterface.BUTTON_POSITIVE);
            if(positiveButton != null) {
               // The confirm button starts disabled, so an empty name cannot be confirmed before
               // the user types.
               positiveButton.setEnabled(false);
            }
         }
      }
   }
}
