/*
 * Shows a notification card that slides up from below over a tinted backdrop, with either one
 * button or a left/right pair of buttons. A caller fills a Bundle under the class-name-prefixed
 * keys: putArguments covers the shared ones, and the dialog type and button texts go in under
 * their own keys. onCreate copies the arguments into fields, and onViewCreated fills in the title,
 * content, backdrop and buttons, then posts the slide animation. Closing goes through dismiss,
 * which passes the fragment tag to the AlertDismissHandler set by setAlertManager. isDismissLocked
 * and the backdrop touch listener both follow the cancellable flag.
 */
package app.screens;

import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertDismissHandler;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertListener;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import androidx.core.content.ContextCompat;

public class LowerNotificationCardFragment extends Fragment implements DismissableFragment {
    /**
     * Each key is prefixed with the full class name, so these entries stay apart from other
     * classes' keys in the same Bundle.
     */
    public static final String titleKey = LowerNotificationCardFragment.class.getName() + ".title";
    public static final String contentKey = LowerNotificationCardFragment.class.getName() + ".content";
    public static final String singleButtonTextKey = LowerNotificationCardFragment.class.getName() + ".singleButtonText";
    public static final String leftButtonTextKey = LowerNotificationCardFragment.class.getName() + ".leftButtonText";
    public static final String rightButtonTextKey = LowerNotificationCardFragment.class.getName() + ".rightButtonText";
    public static final String dialogTypeKey = LowerNotificationCardFragment.class.getName() + ".dialogType";
    public static final String cancellableKey = LowerNotificationCardFragment.class.getName() + ".isCancellable";
    public static final String outerContainerHeightKey = LowerNotificationCardFragment.class.getName() + ".outerContainerHeight";
    public static final String fragmentTagKey = LowerNotificationCardFragment.class.getName() + ".fragmentTag";
    public static final String backdropColourKey = LowerNotificationCardFragment.class.getName() + ".backdropColour";
    public static final String identifierKey = LowerNotificationCardFragment.class.getName() + ".identifier";

    public enum DialogType {
        SINGLE_CHOICE, MULTIPLE_CHOICE
    }

    /**
     * Defaults to true, and onCreate also falls back to true when the argument is absent. When
     * false, dismissal is locked and the backdrop gets no touch listener.
     */
    public boolean cancellable = true;
    /**
     * Screen height in pixels, read from the display metrics in onCreate; animateContainerY slides
     * the card to a quarter of it.
     */
    public int screenHeight;
    public int outerContainerHeight;
    //Texts
    public String title;
    public String content;
    public String singleButtonText;
    public String leftButtonText;
    public String rightButtonText;
    public String fragmentTag;
    public String identifier;
    public DialogType dialogType;
    public AlertListener appSettings;
    public AppPreferences prefs;
    public UiHelper uiUtils;
    public FrameLayout dialogContainer;
    public TextView contentView;
    /**
     * Holds a colour resource id that is passed to ContextCompat.getColor, not a packed colour
     * value. getInt gives 0 when the argument is absent.
     */
    public int backdropColour;
    /** The single button's action (single choice). */
    public AlertListener listener;
    /** The left (cancel) and right (confirm) buttons' listener (multiple choice). */
    public ConfirmationListener confirmationListener;
    /** Told when the card closes, so the manager removes it and shows the content again. */
    public AlertDismissHandler managerCallback;

    public void setListener(ConfirmationListener listener) {
        this.confirmationListener = listener;
    }

    public void setAlertManager(AlertDismissHandler alertManager) {
        this.managerCallback = alertManager;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Closes the card through its manager. */
    public void dismiss() {
        // With no manager set, dismiss does nothing and the card stays on screen.
        if (managerCallback != null) {
            managerCallback.onDismissed(fragmentTag);
        }
    }

    /**
     * Writes only the shared arguments. The dialog type and the button texts are not set here, so
     * a caller adds them under dialogTypeKey and the button text keys. Without a dialog type,
     * onCreate treats the card as multiple choice.
     */
    public static void putArguments(Bundle args, String title, String content, boolean cancellable, int outerContainerHeight, String fragmentTag, int backdropColour, String identifier) {
        args.putString(LowerNotificationCardFragment.titleKey, title);
        args.putString(LowerNotificationCardFragment.contentKey, content);
        args.putBoolean(LowerNotificationCardFragment.cancellableKey, cancellable);
        args.putInt(LowerNotificationCardFragment.outerContainerHeightKey, outerContainerHeight);
        args.putString(LowerNotificationCardFragment.fragmentTagKey, fragmentTag);
        args.putInt(LowerNotificationCardFragment.backdropColourKey, backdropColour);
        args.putString(LowerNotificationCardFragment.identifierKey, identifier);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = BundleUtils.orEmpty(getArguments());
        title = args.getString(titleKey, "");
        content = args.getString(contentKey, "");
        // A missing type gives null. Null fails the SINGLE_CHOICE test below, so the left/right
        // buttons are used, both here and in onViewCreated.
        dialogType = (DialogType) args.getSerializable(dialogTypeKey);
        cancellable = args.getBoolean(cancellableKey, true);
        // Only the texts for the chosen layout are read; the other button fields stay null.
        if (dialogType == DialogType.SINGLE_CHOICE)
            singleButtonText = args.getString(singleButtonTextKey, "");
        else {
            leftButtonText = args.getString(leftButtonTextKey, "");
            rightButtonText = args.getString(rightButtonTextKey, "");
        }
        outerContainerHeight = args.getInt(outerContainerHeightKey, 0);
        // Read once per creation; animateContainerY uses this stored value rather than reading the
        // display again.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        fragmentTag = args.getString(fragmentTagKey, "");
        backdropColour = args.getInt(backdropColourKey);
        // Unlike the other strings, the identifier has no default and stays null when it is
        // absent.
        identifier = args.getString(identifierKey);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both references keeps the fragment from holding views after they are gone.
        dialogContainer = null;
        contentView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        WhiteLabelApplication app = AppUtils.getApplication(getContext());
        View view = getView();
        // Acts only when the alert manager reports a pending alert and the view exists. One second
        // later, speakAlert is called with the app settings' alert speech delay.
        if (app != null && view != null && app.getAlertManager().hasPendingAlert()) {
            view.postDelayed(() -> app.getAlertManager().speakAlert(app, app.getAppSettings().getAlertSpeechDelay()), 1000);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.notification_card_lower, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.notification_card_lower_title_textview);
        // An empty title or content hides its TextView with GONE, so it takes no space in the
        // card.
        if (StringUtils.isEmpty(title)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(title);
        }
        contentView = (TextView) view.findViewById(R.id.notification_card_lower_content_textview);
        if (StringUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }
        // runs once the container has been laid out
        dialogContainer = (FrameLayout) view.findViewById(R.id.lower_card_dialog_container);
        // Posting delays the slide until the container has been laid out.
        // A card closed before then has no container left (onDestroyView) and does not slide.
        dialogContainer.post(() -> { if (dialogContainer != null) animateContainerY(LowerNotificationCardFragment.this, null); });
        // hide the backdrop from accessibility services
        FrameLayout backdrop = (FrameLayout) view.findViewById(R.id.lower_card_dialog_backdrop);
        if (backdrop != null) {
            // Screen readers skip the backdrop.
            backdrop.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            if (getActivity() != null) {
                // The colour is resolved against the activity, so without an activity the backdrop
                // keeps the layout's background.
                backdrop.setBackgroundColor(ContextCompat.getColor(getActivity(), backdropColour));
            }
            if (cancellable) {
                // Only cancellable cards respond to backdrop touches; BackdropTouchListener is
                // given this fragment.
                backdrop.setOnTouchListener(new BackdropTouchListener(this));
            }
        }
        if (dialogType == DialogType.SINGLE_CHOICE) { //need to set up the single button
            Button singleButton = (Button) view.findViewById(R.id.notification_card_lower_single_button);
            singleButton.setText(singleButtonText);
            singleButton.setVisibility(View.VISIBLE);
            singleButton.setOnClickListener(new SingleButtonClickListener(this));
            singleButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            singleButton.setClickable(true);
        } else { //need to set up left/right buttons
            // The two-button row is made visible only in this branch, and the single button keeps
            // the visibility set in the layout.
            LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.notification_card_multi_buttons_layout);
            buttonsLayout.setVisibility(View.VISIBLE);
            Button leftButton = (Button) view.findViewById(R.id.notification_card_lower_left_button);
            leftButton.setText(leftButtonText);
            leftButton.setOnClickListener(new LeftButtonClickListener(this));
            Button rightButton = (Button) view.findViewById(R.id.notification_card_lower_right_button);
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new RightButtonClickListener(this));
            leftButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            leftButton.setClickable(true);
            rightButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            rightButton.setClickable(true);
        }
    }

    @Override
    public boolean isDismissLocked() {
        // The inverse of cancellable, so a card created as non-cancellable reports its dismissal
        // as locked.
        return !cancellable;
    }

    /**
     * Slides the container to a quarter of screenHeight (the screen's height) plus
     * outerContainerHeight (an action bar's height, from the caller). For example, a height of 2000
     * and an offset of 200 give a target y of 700, reached in 300 ms.
     * dialogContainer must still be set, so call this only while the view exists. A null
     * listenerAdapter clears any earlier listener.
     */
    public static void animateContainerY(final LowerNotificationCardFragment lowerCard, final AnimatorListenerAdapter listenerAdapter) {
        // Integer division drops any remainder, so a height of 2001 also gives 500.
        int screenTopPos = lowerCard.screenHeight / 4;
        int slideToY = screenTopPos + lowerCard.outerContainerHeight;
        // y() sets an absolute position, so the slide ends at the same place wherever the
        // container starts.
        lowerCard.dialogContainer
                .animate()
                .y(slideToY)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator(1f))
                .setListener(listenerAdapter);
    }
}
