/*
 * Reveals the main activity's top notification card when run. It is a Runnable that keeps the card
 * text, the button labels and the confirmation listener given at construction. run makes the
 * container visible, animates its height up to the activity's topCardHeight, fills in the text and
 * wires both buttons to listener classes that get the activity and the confirmation listener. If
 * the activity has no card container, the task only logs.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.NotificationAnimatorListener;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.NotificationLeftButtonListener;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.NotificationRightButtonListener;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import timber.log.Timber;

public final class ShowNotificationTask implements Runnable {

    public final AlertManager host;
    public final ConfirmationListener listener;
    public final String cardText;
    public final String leftButtonText;
    public final String rightButtonText;

    @Override
    public final void run() {
        // Fields are copied to locals once, and every read below uses these copies.
        AlertManager host = this.host;
        ConfirmationListener listener = this.listener;
        String cardText = this.cardText;
        String leftButtonText = this.leftButtonText;
        String rightButtonText = this.rightButtonText;
        WhiteLabelMainActivity activity = host.activity;
        // A null container means the card cannot be shown. Nothing is animated or bound, and only
        // a debug message is logged.
        View container = activity.topCardContainer;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            Timber.d("Animating to :" + activity.topCardHeight, new Object[0]);
            // The container is made visible before the animation starts at height 0, so the panel
            // visibly grows to topCardHeight.
            ValueAnimator animator = activity.createHeightAnimator(0, activity.topCardHeight);
            animator.addListener(new NotificationAnimatorListener());
            animator.start();
            // The text and buttons are found inside the container and filled after the animation
            // has started. A missing view is skipped without error.
            TextView cardTextView = activity.topCardContainer.findViewById(R.id.act_main_card_text);
            if (cardTextView != null) {
                cardTextView.setText(cardText);
            }
            Button leftButton = activity.topCardContainer.findViewById(R.id.act_main_button_left);
            if (leftButton != null) {
                // A null left label hides the left button entirely, which leaves a card with a
                // single button.
                if (leftButtonText != null) {
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setText(leftButtonText);
                    leftButton.setOnClickListener(new NotificationLeftButtonListener(activity, listener));
                } else {
                    leftButton.setVisibility(View.GONE);
                }
            }
            Button rightButton = activity.topCardContainer.findViewById(R.id.act_main_button_right);
            if (rightButton != null) {
                // The right button's visibility is never changed here, so it keeps its layout
                // state and always gets a click listener. A null label leaves it without text.
                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(new NotificationRightButtonListener(activity, listener));
            }
        } else {
            Timber.d("Cannot show notification as notification container is null!", new Object[0]);
        }
    }

    /**
     * The arguments are stored as given. Only the left label's null value is treated specially,
     * when run binds it.
     */
    public ShowNotificationTask(AlertManager host, ConfirmationListener listener, String cardText, String leftButtonText, String rightButtonText) {
        this.host = host;
        this.listener = listener;
        this.cardText = cardText;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
    }

}
