/*
 * Wallet screen with a single navigation button. onCreate reads display attributes from the
 * arguments, onCreateView inflates the layout, onViewCreated attaches a ScreenClickListener to the
 * button, and onResume marks the wallet entry as selected in the bottom menu.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.podifi.android.sdk.model.HeroImageScreen;

public class EmptyWalletFragment extends BaseFragment {

    /**
     * Key for the DisplayAttributes parcelable that onCreate reads; if the key is missing,
     * displayAttributes ends up null.
     */
    public static final String ARG_DISPLAY_ATTRIBUTES = EmptyWalletFragment.class.getName() + ".dispAttributes";

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils.orEmpty(getArguments());
        displayAttributes = arguments.getParcelable(ARG_DISPLAY_ATTRIBUTES);
    }

    @Override
    public final void onResume() {
        // After the superclass resume, the wallet entry is selected in the bottom menu; the cast
        // requires the host activity to be a WhiteLabelMainActivity.
        super.onResume();

        ((WhiteLabelMainActivity) activity).getBottomMenuOrDefault().selectScreen(HeroImageScreen.WALLET);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Button) view.findViewById(R.id.empty_wallet_navigate_to_welcome_button))
                .setOnClickListener(new ScreenClickListener(this, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_empty_wallet, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final String getTitle() {
        return getLocalizedString(R.string.EE_WALLET_TITLE);
    }

    /**
     * Interface for responding to events from this screen
     */
    public interface EmptyWalletListener {
        void onEmptyWalletGoToWelcomeClicked(DisplayAttributes displayAttributes);
    }
}
