/*
 * Shows a swiping pager of detail pages filled from a swipe model, which is the wallet model or a
 * tag-filtered item model depending on the isWallet argument. newInstance stores the arguments;
 * onCreate reads the page settings, and onViewCreated builds the pager, adapter and model and
 * posts the start position found from key and transactionId. onResume copies the model's items
 * into the adapter and registers the update listener. onDestroyView unregisters the listener and
 * drops the adapter and pager. On each model update the listener refills the adapter and moves
 * back to the last detail key saved in user prefs.
 */
package app.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.navigation.ItemSwipeModel;
import app.navigation.SwipeListener;
import app.navigation.SwipeModel;
import app.navigation.WalletSwipeModel;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Pager of detail pages for one swipe model; the page to open is found by the key and
 * transactionId arguments. It issues the card a page's SAVE asks the navigator for.
 */
public class DetailFragment extends OfferIssueFragment {

    /**
     * Each argument key is the simple class name plus a suffix, e.g. "DetailFragment.key";
     * newInstance writes them and the lifecycle methods read them back.
     */
    public static final String KEY =
        DetailFragment.class.getSimpleName() + ".key";
    public static final String TRANSACTION_ID =
            DetailFragment.class.getSimpleName() + ".transactionId";
    public static final String TAG = DetailFragment.class.getSimpleName() + ".tag";

    public static final String TRANSITION_NAME = DetailFragment.class.getSimpleName() + ".transitionName";
    public static final String IS_WALLET= DetailFragment.class.getSimpleName()+".isWallet";
    public static final String DISPLAY_ATTRIBUTES= DetailFragment.class.getSimpleName()+".displayAttributes";

    /**
     * pager and pageAdapter exist only from onViewCreated to onDestroyView, which sets both to
     * null.
     */
    public ViewPager2 pager;
    public PageAdapter pageAdapter;
    public String transitionName;
    public String transactionId;
    public boolean isWallet;

    /**
     * Null after onDestroyView; onCreate and onViewCreated each make a new one, and onResume
     * registers it with the model.
     */
    @Nullable
    public SwipeUpdateListener updateListener;
    /**
     * Assigned in onViewCreated after the adapter is set; onResume, createFragment and the update
     * listener all read it.
     */
    public SwipeModel<DisplayableCard> swipeModel;

    /**
     * items is the adapter's own list, cleared and refilled from the model in onResume and
     * SwipeUpdateListener.onUpdate; the fragment is held only weakly.
     */
    public static final class PageAdapter extends FragmentStateAdapter {
        public final ArrayList<DisplayableCard> items = new ArrayList<>();
        public final WeakReference<DetailFragment> fragmentRef;

        public PageAdapter(DetailFragment fragment) {
            super(fragment);
            fragmentRef = new WeakReference<>(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // If the fragment has been collected there is nothing to build a page from, so this
            // throws rather than returning an empty page.
            final DetailFragment fragment = fragmentRef.get();
            if (fragment == null) {
                throw new IllegalArgumentException("Expected valid instance");
            }

            // This assert is checked only when assertions are enabled; items stays empty until
            // onResume, which runs after onViewCreated has set swipeModel.
            assert fragment.swipeModel != null;
            final DisplayableCard displayable = items.get(position);
            // The key of the page on screen is stored by onViewCreated and PageChangeCallback, not
            // here: offscreen neighbours are created too.
            Timber.d("Creating detail page for bundle key:'%s'", fragment.swipeModel.indexOf(displayable.getKey(),fragment.transactionId));

            // The page gets its card's key, name and id plus the pager-wide transition name,
            // display attributes and wallet flag, and is passed through BundleHelper.bundle.
            return BundleHelper.bundle(
                    DetailFragmentItem.newInstance(
                            displayable.getKey(),
                            displayable.getName(),
                            displayable.getId(),
                            fragment.transitionName,
                            fragment.displayAttributes,
                            fragment.isWallet
                    ));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * key and transactionId pick the start page, tag selects the item model's contents, and
     * isWallet chooses the wallet model instead; displayAttributes travels as a Parcelable.
     */
    @NonNull
    public static DetailFragment newInstance(
            @NonNull final String key,
            @NonNull final String transactionId,
            @NonNull final String tag,
            final String transitionName,
            final boolean isWallet,
            final DisplayAttributes displayAttributes) {
        final Bundle bundle = new Bundle();

        bundle.putString(KEY, key);
        bundle.putString(TRANSACTION_ID, transactionId);
        bundle.putString(TAG, tag);
        bundle.putString(TRANSITION_NAME, transitionName);
        bundle.putBoolean(IS_WALLET, isWallet);
        bundle.putParcelable(DISPLAY_ATTRIBUTES, displayAttributes);


        Timber.d("Creating detail fragment with key: %s", key);
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Reads the arguments that createFragment needs before any page exists. The listener is made
     * here and again with each new view (onDestroyView drops it), and only registered in onResume.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        updateListener = new SwipeUpdateListener(this);
        transitionName = BundleUtils.orEmpty(getArguments()).getString(TRANSITION_NAME);
        isWallet = BundleUtils.orEmpty(getArguments()).getBoolean(IS_WALLET);
        // displayAttributes is not declared in this class; it is read here so createFragment can
        // hand it to each page.
        displayAttributes = (DisplayAttributes) BundleUtils.orEmpty(getArguments()).getParcelable(DISPLAY_ATTRIBUTES);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_pager, container, false);
        Timber.d("onCreateView()");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Timber.d("onViewCreated()");

        pager = view.findViewById(R.id.fragment_detail_pager);
        // Keeps up to five pages alive on each side of the current one, which is why
        // createFragment also runs for offscreen neighbours.
        pager.setOffscreenPageLimit(5);

        pager.registerOnPageChangeCallback(new PageChangeCallback(this));
        ViewCompat.setOnApplyWindowInsetsListener(pager, this :: onApplyWindowInsets);

        // A new adapter is needed for each view because onDestroyView discards the old one.
        pageAdapter = new PageAdapter(this);
        pager.setAdapter(pageAdapter);
        // Recreated because onDestroyView set it to null; it is registered only in onResume.
        updateListener = new SwipeUpdateListener(this);

        transactionId = BundleUtils.orEmpty(getArguments()).getString(TRANSACTION_ID);

        String key = BundleUtils.orEmpty(getArguments()).getString(KEY);

        String tag = BundleUtils.orEmpty(getArguments()).getString(TAG);

        if(!isWallet) {
            swipeModel = new ItemSwipeModel(getWhiteLabelApplication(), tag);
        } else {
            swipeModel = new WalletSwipeModel((getWhiteLabelApplication()));
        }
        // indexOf returns -1 when no card matches key and transactionId, and then the pager keeps
        // its first page.
        int position = swipeModel.indexOf(key, transactionId );
        if (position > -1) {
            // The position is not applied here but posted to the main thread inside a
            // PositionRunnable.
            new Handler(Looper.getMainLooper()).post(new PositionRunnable(this, position));
            Timber.d("Set elected position to view pager now");
            // Saved so SwipeUpdateListener can return the pager to this card after the model's
            // list changes.
            getWhiteLabelApplication().userPrefs.setLastDetailKey(key);
        } else {
            Timber.w("Ignoring selection update as position was not found, was -1");
        }
    }

    /**
     * If the pager holds fragment_detail_item_holder, its top margin takes the status-bar inset
     * and its bottom margin takes the bottom inset plus the bottom toolbar height, and the pager
     * gets the same bottom margin and the side insets as side margins. Example: top 24, bottom 48,
     * toolbar 56 gives content margins 24 and 104 and a pager bottom margin of 104. The top inset
     * is then zeroed in the insets passed on, which are consumed before being returned.
     */
    private WindowInsetsCompat onApplyWindowInsets(final View view,
                                                   final WindowInsetsCompat insets) {
        assert pager != null;
        final View content = view.findViewById(R.id.fragment_detail_item_holder);
        final WindowInsetsCompat result;
        Insets systemBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars());
        // getDimension returns pixels as a float; the cast truncates the fraction.
        int bottomBarHeight = (int) getResources().getDimension(R.dimen.bottom_toolbar_height);
        if (content != null) {
            final ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) content.getLayoutParams();
            params.topMargin = systemBarInsets.top;
            params.bottomMargin = systemBarInsets.bottom + bottomBarHeight;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
            marginLayoutParams.bottomMargin = systemBarInsets.bottom + bottomBarHeight;
            marginLayoutParams.leftMargin = systemBarInsets.left;
            marginLayoutParams.rightMargin = systemBarInsets.right;

            result = new WindowInsetsCompat.Builder(insets)
                    .setInsets(
                            WindowInsetsCompat.Type.systemBars(),
                            Insets.of(
                                    systemBarInsets.left,
                                    0,
                                    systemBarInsets.right,
                                    systemBarInsets.bottom))
                    .build();
        } else {
            result = insets;
        }
        return result.consumeSystemWindowInsets();
    }

    @Nullable
    @Override
    public Integer getThemeStatusBarColor() {
        return ContextCompat.getColor(((WhiteLabelMainActivity) activity), R.color.transparent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume()");

        // The key is read only for the log line below.
        String key = BundleUtils.orEmpty(getArguments()).getString(KEY);

        List<DisplayableCard> displayables = swipeModel.getItems();
        // The adapter's copy is replaced with the model's current items, and notifyDataSetChanged
        // rebinds every page.
        pageAdapter.items.clear();
        pageAdapter.items.addAll(displayables);
        pageAdapter.notifyDataSetChanged();
        // Registered after the adapter has been filled, so the first update finds the list already
        // in place.
        swipeModel.register(updateListener);
        Timber.d("Swiping model position for key: " + key + " is:" + swipeModel.indexOf(key, transactionId));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((WhiteLabelMainActivity)activity).cancelTick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listener is unregistered and then dropped, so the model stops calling onUpdate once
        // there is no view; the pager's adapter is detached before the pager reference is cleared.
        pageAdapter = null;

        if(swipeModel != null) {
            swipeModel.unregister();
        }
        updateListener = null;

        if (pager != null) {
            pager.setAdapter(null);
            pager = null;
        }
    }

    // END LIFECYCLE

    /**
     * A page's SAVE issued its card: a points card's page shows it saved (a stamp card's page
     * follows the wallet itself).
     */
    @Override
    public void onItemIssued(DisplayableCard card) {
        // Pages are this fragment's child fragments; each page's own children are searched for
        // LoyaltyCardFragment instances, and each one found gets the issued card.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            for (Fragment detail : page.getChildFragmentManager().getFragments()) {
                if (detail instanceof LoyaltyCardFragment) {
                    ((LoyaltyCardFragment) detail).onCardUpdated(card);
                }
            }
        }
    }

    /**
     * Deletions need no handling on this screen.
     */
    @Override
    public void onItemDeleted(DisplayableCard card) {
    }

    /**
     * Inner (non-static) listener; besides the weak reference it reads transactionId from the
     * enclosing fragment.
     */
    public final class SwipeUpdateListener implements SwipeListener {
        public final WeakReference<DetailFragment> fragmentRef;

        public SwipeUpdateListener(final DetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onUpdate() {
            try {
                final DetailFragment fragment = fragmentRef.get();
                // Updates that arrive while the fragment is not added are only logged.
                if (fragment != null && fragment.isAdded()) {
                    List<DisplayableCard> displayables = fragment.swipeModel.getItems();

                    for(DisplayableCard displayable: displayables) {
                        Timber.d("Displayable for update: %s", displayable.getName());
                    }
                    final PageAdapter adapter = fragment.pageAdapter;
                    // Same refill as onResume: clear, add the model's items, then rebind every
                    // page.
                    adapter.items.clear();
                    adapter.items.addAll(displayables);
                    adapter.notifyDataSetChanged();
                    // The key saved by onViewCreated when the start page was found; if none is
                    // saved the pager stays where it is.
                    final String key = fragment.getWhiteLabelApplication()
                            .userPrefs.getLastDetailKey();
                    if (key != null && fragment.swipeModel != null) {
                        Timber.d("Setting selection back to :%s", key);
                        int position  = fragment.swipeModel.indexOf(key, transactionId);
                        Timber.d("Position for key:%s", position);
                        if (position > -1) {
                            // false moves to the page at once, without a smooth-scroll animation.
                            fragment.pager.setCurrentItem(position, false);
                        } else {
                            Timber.w("No position was found, not setting new value for view pager item");
                        }
                    }
                } else {
                    Timber.w("not handling update as fragment reference is null!");
                }
            } catch (Exception e) {
                Timber.e("Exception when handling swiping model update");
            }
        }
    }
    //END SWIPE UPDATE LISTENER
}
