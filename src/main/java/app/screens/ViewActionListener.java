/*
 * One click listener with two behaviours chosen by mode: 0 saves the register form, and any other
 * value copies text to the clipboard. target and payload are untyped and cast in onClick, so
 * callers must pair them with the mode: a RegisterFragment and ContextHelper for 0, a View and a
 * String otherwise.
 */
package app.screens;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;

public final class ViewActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object payload;

    public ViewActionListener(Object actionTarget, Object actionPayload, int mode) {
        this.mode = mode;
        this.target = actionTarget;
        this.payload = actionPayload;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                RegisterFragment registerFragment = (RegisterFragment) target;
                ContextHelper contextHelper = (ContextHelper) payload;
                // The toolbar and bottom menu hidden for profile completion are restored first.
                contextHelper.attachToolbar(registerFragment.toolbar, true);
                ((WhiteLabelMainActivity) registerFragment.activity).showBottomMenu();
                // Before submitting, state restoring is requested, the pending consumer is dropped
                // so later prefills use the current one, and the fragment is told to finish once
                // the update completes.
                RegisterFragment.shouldRestoreState = true;
                RegisterFragment.pendingConsumer = null;
                registerFragment.finishAfterUpdate = true;
                registerFragment.submitRegistration();
                break;
            default:
                // Copies the text payload to the clipboard
                final View currentView = (View) target;
                String content = (String) payload;

                Context context = currentView.getContext();
                // Nothing is copied or shown when the view has no context; otherwise the text
                // serves as both the clip label and its content, and a confirmation message
                // follows.
                if (context != null) {
                    ((ClipboardManager) currentView.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(content, content));
                    UiHelper.showMessage(StringUtils.getString(context, R.string.EE_COPIED), currentView.getContext());
                }
                break;

        }

    }
}
