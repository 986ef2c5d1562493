package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;

/**
 * Lets the user push the top notification card up and away. A drag of more than a third of the
 * card's height dismisses it; a shorter one lets it fall back into place.
 */
public final class TouchDragHelper {

    /** Told when the card was dragged away; by default the card is hidden. */
    public interface Callback {
        default void onDismissed(View card) {
            card.setVisibility(View.GONE);
            card.setTranslationY(0f);
        }
    }

    public final CardView card;
    public final Callback callback;
    private float downY;

    public TouchDragHelper(CardView card, Callback callback) {
        this.card = card;
        this.callback = callback;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                card.setTranslationY(Math.min(0f, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (-card.getTranslationY() > card.getHeight() / 3f) {
                    card.animate().translationY(-card.getHeight())
                            .withEndAction(() -> callback.onDismissed(card)).start();
                } else {
                    card.animate().translationY(0f).start();
                }
                return true;
            default:
                return false;
        }
    }
}
