package app.accessibility;

import android.view.View;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;

/**
 * What the app asks of its accessibility helper: spoken card descriptions, hiding the main
 * content from screen readers while a dialog covers it, and whether confirmation dialogs are
 * skipped.
 */
public interface CardRenderer {
    Object buildRenderer();

    /** True when confirmation dialogs are answered yes without asking (automated runs). */
    boolean shouldSkipDialogs();

    void hideMainContent(WhiteLabelMainActivity activity);

    void showMainContent(WhiteLabelMainActivity activity);

    /** Sets the view's spoken description from the card's wallet state and the login state. */
    void bind(View view, DisplayableCard card, boolean isLoggedIn);
}
