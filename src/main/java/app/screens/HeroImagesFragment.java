/*
 * Shows hero images in a RecyclerView whose layout style, border and content follow the AppCache
 * settings and its cached hero image list. A search started in clearRefreshIndicator returns to
 * searchCallback, which stores a non-empty result in AppCache. onHeroImagesUpdated and onResume
 * copy the cached list into heroImages, the same list object HeroAdapter reads. HeroAdapter hands
 * counting, view types, holder creation and binding to a per-style HeroImageAdapter, and
 * UpdateHandler applies refreshes on the main thread. onViewCreated must run before onResume,
 * updateHeroImages or the listener callbacks, because it creates the adapter, handler and
 * RecyclerView they use.
 */
package app.screens;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.navigation.NavigatorCallbacks;
import app.settings.SettingsStore;
import app.ui.content.EmptyHeroImageAdapter;
import app.ui.content.FullSpanHeroImageAdapter;
import app.ui.content.ListHeroImageAdapter;
import app.ui.content.HalfSpanHeroImageAdapter;
import app.ui.content.GridHeroImageAdapter;
import app.ui.content.HeroBorderDecoration;
import app.ui.content.HeroImageAdapter;
import app.ui.content.HeroImageViewHolder;
import app.ui.content.ImageCarouselViewHolder;
import app.ui.content.ModuloHeroImageAdapter;
import app.verification.VerificationCallback;
import com.google.android.material.tabs.TabLayoutMediator;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomGridLayoutManager;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayAttributes;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResultCallback;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImagesAdapter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.PagerAutoScroller;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.HeroImageScreen;
import com.vallera.podifi.android.sdk.model.Search;
import com.vallera.podifi.android.sdk.model.SearchResourceTypes;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class HeroImagesFragment extends BaseFragment {
	/**
	 * Argument key made from the class name plus ".dispAttributes". onCreate reads the
	 * DisplayAttributes parcelable stored under it.
	 */
	public static final String ARG_DISPLAY_ATTRIBUTES = (HeroImagesFragment.class.getName() + ".dispAttributes");

	/**
	 * Created in onViewCreated. Message 0 refreshes the whole adapter and message 1 rebuilds the
	 * border decoration, both on the main looper.
	 */
	public UpdateHandler updateHandler;

	/**
	 * Null before onViewCreated and again after onDestroyView.
	 */
	public HeroAdapter adapter;
	/**
	 * onViewCreated replaces this with a CopyOnWriteArrayList and passes that same instance to
	 * HeroAdapter. It is later changed only in place (clear and addAll), so the adapter always
	 * sees the current content.
	 */
	public List<HeroImage> heroImages = new ArrayList<>();
	public CustomGridLayoutManager gridLayoutManager;
	public HeroClickListener clickListener;
	/**
	 * Last style parsed from settings. Style changes are detected by comparing against it in
	 * onConfigurationUpdated, onResume and onViewCreated.
	 */
	public HeroImageStyle heroStyle;
	public double heroBorder;
	/**
	 * Kept so updateDecoration can remove the previous decoration before adding a new one;
	 * otherwise borders from each update would stack.
	 */
	public HeroBorderDecoration itemDecoration;
	public RecyclerView recyclerView;
	public ResultCallback searchCallback;
	public final VerificationCallback verifyCallback = new VerificationCallback(this, 1);

	/**
	 * Registered in onResume and removed in onPause, so these callbacks only arrive while the
	 * fragment is resumed.
	 */
	public final AppCache.AppStateListener configurationListener = new AppCache.AppStateListener() {
		@Override
		public final void onPagesUpdated() {
			final AppCache appCache = getWhiteLabelApplication().appCache;
			final WhiteLabelMainActivity mainActivity = (WhiteLabelMainActivity) activity;
			// The bottom menu is shown only when AppCache has menu items, and only while an
			// activity is set and the fragment is added.
			if (mainActivity != null) {
				if (isAdded()) {
					if (appCache.menuItems().isEmpty()) {
						mainActivity.hideBottomMenu();
					} else {
						mainActivity.showBottomMenu();
					}
				}
			}
		}

		@Override
		public final void onConfigurationUpdated() {
			// Compares the current settings with the cached heroStyle and heroBorder, and posts a
			// handler message only for the part that changed.
			SettingsStore currentSettings = getWhiteLabelApplication().appCache.getSettings();
			String heroStyle = currentSettings.getHeroStyleKey();
			double heroBorder = currentSettings.getHeroBorder();
			Timber.i("Configuration updated, home screen layout: %s border: %s", new Object[]{
					heroStyle, HeroImagesFragment.this.getWhiteLabelApplication().appCache.getSettings().getHeroBorder()
			});
			HeroImageStyle parsed = HeroImagesFragment.this.parseStyle(heroStyle);
			if (HeroImagesFragment.this.heroStyle != parsed) {
				HeroImagesFragment.this.heroStyle = parsed;
				// A failure in setStyle is logged but not rethrown. heroStyle is already updated
				// and the refresh message is still sent.
				try {
					HeroImagesFragment.this.adapter.setStyle(parsed);
				} catch (Exception e) {
					Timber.e(e, "Could not set style to adapter", new Object[0]);
				}
				Timber.i("Hero style has changed to: %s", new Object[]{HeroImagesFragment.this.heroStyle});
				HeroImagesFragment.this.updateHandler.sendMessage(HeroImagesFragment.this.updateHandler.obtainMessage(0));
			}
			// BigDecimal.compareTo ignores scale, so 2.0 and 2.00 count as equal. For example, a
			// cached 0.0 and a new 4.5 compare unequal, so the field becomes 4.5 and message 1
			// rebuilds the decoration.
			if (BigDecimal.valueOf(HeroImagesFragment.this.heroBorder).compareTo(BigDecimal.valueOf(heroBorder)) != 0) {
				HeroImagesFragment.this.heroBorder = heroBorder;
				Timber.i("Hero style border has changed to: %s", new Object[]{HeroImagesFragment.this.heroBorder});
				HeroImagesFragment.this.updateHandler.sendMessage(HeroImagesFragment.this.updateHandler.obtainMessage(1));
			}
		}

		@Override
		public final void onHeroImagesUpdated() {
			Timber.i("OnHeroImagesUpdated()!", new Object[0]);
			// updateHeroImages ignores a null or empty list, so an empty cache leaves the current
			// images on screen.
			List<HeroImage> images = HeroImagesFragment.this.getWhiteLabelApplication().appCache.getHeroImages();
			HeroImagesFragment.this.updateHeroImages(images);
		}
	};

	@Override
	public final void clearRefreshIndicator() {
		// Shows the swipe refresh indicator, then builds a search limited to the hero image
		// resource type.
		startSwipeRefreshing();
		Timber.i("Executing search for hero images!", new Object[0]);
		final Search.Builder builder = new Search.Builder();
		builder.addType(SearchResourceTypes.heroImageType());
		final Location location = getWhiteLabelApplication().getLastLocation();
		final AppCache cache = getWhiteLabelApplication().appCache;
		// The search runs only if a location is known or the cache is configured. When the cache
		// is configured, a null location is passed on as is; otherwise the indicator stops.
		if (location == null && !cache.hasConfiguration()) {
			Timber.i("Location is null and configuration null, app not intialised, cancelling search");
			stopRefreshing();
			return;
		}
		builder.setLocation(location);
		// The result arrives in searchCallback, which onCreate assigns, so this must not run
		// before onCreate.
		getPodifiSdk().search(this.searchCallback, builder.build());
	}

	public final void updateDecoration() {
		// Does nothing when recyclerView is null, which is the case before onViewCreated and after
		// onDestroyView. The border width is read from the settings, not from the heroBorder
		// field.
		if (recyclerView != null) {
			if (itemDecoration != null) {
				recyclerView.removeItemDecoration(itemDecoration);
			}
			itemDecoration = new HeroBorderDecoration(getWhiteLabelApplication(), getWhiteLabelApplication().appCache.getSettings().getHeroBorder());
			recyclerView.addItemDecoration(itemDecoration);
		}
	}

	/**
	 * Maps a settings key to a style in two steps, first key to index and then index to enum.
	 * Unknown keys keep index -1 and fall through to HERO_IMAGE_STYLE_LIST. A null key throws in
	 * the string switch, which is caught and logged, and LIST is returned. Example: "1plus2" gives
	 * index 1 and then HERO_IMAGE_STYLE_1PLUS2; "carousel" gives LIST.
	 */
	public final HeroImageStyle parseStyle(final String styleKey) {
		HeroImageStyle heroImageStyle = HeroImageStyle.HERO_IMAGE_STYLE_LIST;
		try {
			byte styleIndex = -1;
			switch (styleKey) {
				case "grid":
					styleIndex = 3;
					break;
				case "1fullsizesquare":
					styleIndex = 2;
					break;
				case "1plus2":
					styleIndex = 1;
					break;
				case "1fullsize":
					styleIndex = 0;
					break;
			}
			switch (styleIndex) {
				case 0:
					heroImageStyle = HeroImageStyle.HERO_IMAGE_STYLE_1FULLSIZE;
					return heroImageStyle;
				case 1:
					heroImageStyle = HeroImageStyle.HERO_IMAGE_STYLE_1PLUS2;
					return heroImageStyle;
				case 2:
					heroImageStyle = HeroImageStyle.HERO_IMAGE_STYLE_1FULLSIZE_SQUARE;
					return heroImageStyle;
				case 3:
					heroImageStyle = HeroImageStyle.HERO_IMAGE_STYLE_GRID;
					return heroImageStyle;
			}
		} catch (Exception cause) {
			Timber.w(cause, "Could not update home screen layout", new Object[0]);
		}
		return heroImageStyle;
	}

	@Override
	public final boolean hasToggleToolbar() {
		return false;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Arguments must hold DisplayAttributes under ARG_DISPLAY_ATTRIBUTES.
		this.openingAttributes = (DisplayAttributes) BundleUtils.requireNonNull(getArguments()).getParcelable(ARG_DISPLAY_ATTRIBUTES);
		// The click listener holds the fragment only weakly, so it does not keep the fragment from
		// being collected.
		this.clickListener = new HeroClickListener(this);
		this.searchCallback = new ResultCallback(this) {
			@Override
			public final void onResult(final Object result) {
				final SearchResultMessage searchResultMessage = (SearchResultMessage) result;
				Timber.i("search hero images msg:%s", new Object[]{searchResultMessage.getType()});
				// The indicator is reset before the type is checked, so every result type stops
				// refreshing. Only FAILED_NO_CONNECTION then calls updateSwipeRefresh again, with
				// true.
				HeroImagesFragment.this.resetSwipeRefresh();
				HeroImagesFragment.this.updateSwipeRefresh(false);
				switch (searchResultMessage.getType()) {
					// Result types not listed here only stop the indicator.
					default:
						return;
					// Only a non-empty result is stored, under the key "list.heroimages", while
					// holding the AppCache lock. An empty or null result leaves the cached list as
					// it was. heroImages is not changed here; it is filled from the cache by
					// onHeroImagesUpdated or onResume.
					case SUCCESS:
						final List<HeroImage> heroImages = searchResultMessage.getResult().getHeroImages();
						if (heroImages != null && !heroImages.isEmpty()) {
							Timber.i("Successfully fetched hero images count:%s", new Object[]{heroImages.size()});
							final AppCache appCache = HeroImagesFragment.this.getWhiteLabelApplication().appCache;
							synchronized (appCache) {
								appCache.putList("list.heroimages", heroImages);
								return;
							}
						} else {
							Timber.i("Fetched hero images is empty");
							return;
						}
					case FAILED_NO_CONNECTION:
						Timber.i("Failed to fetch hero images!");
						UiHelper.showMessageResource(R.string.EE_HERO_IMAGES_REFRESH_FAILED, HeroImagesFragment.this.getContext());
						HeroImagesFragment.this.updateSwipeRefresh(true);
						return;
					case FAILED:
						Timber.i("Failed to fetch hero images");
						return;
				}
			}
		};
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container. All view setup happens in onViewCreated.
		return layoutInflater.inflate(R.layout.fragment_heroimages, container, false);
	}

	@Override
	public final void onDestroyView() {
		Timber.i("onDestroyView()", new Object[0]);
		// Teardown runs in order: stop the carousel auto-scroller, detach the carousel pager
		// adapter, drop HeroAdapter, remove the decoration, detach the RecyclerView adapter and
		// clear the references. Any exception is logged, so view destruction always completes.
		super.onDestroyView();
		try {
			if (this.adapter != null && this.adapter.currentStyle != null) {
				try {
					HeroImageAdapter heroImageAdapter = this.adapter.currentStyle;
					// A stop message is sent to the auto-scroller's handler before the reference is
					// cleared, so no later lifecycle call reaches it through this adapter.
					if (heroImageAdapter.autoScroller != null && heroImageAdapter.autoScroller.handler != null) {
						heroImageAdapter.autoScroller.handler.sendEmptyMessage(PagerAutoScroller.MSG_STOP);
						heroImageAdapter.autoScroller.handler = null;
					}
					if (heroImageAdapter.pager != null && heroImageAdapter.carouselAdapter != null) {
						ViewPager2 carouselPager = heroImageAdapter.pager;
						carouselPager.setAdapter(null);
					}
				} catch (Exception cause) {
					Timber.w(cause, "Failed to destroy hero adapters", new Object[0]);
				}
			}
			this.adapter = null;
			if (this.recyclerView != null) {
				if (this.itemDecoration != null) {
					this.recyclerView.removeItemDecoration(this.itemDecoration);
				}
				this.recyclerView.setAdapter(null);
				this.recyclerView = null;
			}
			this.gridLayoutManager = null;
		} catch (Exception cause) {
			Timber.w(cause, "Exception when destroying / cleaning hero images fragment", new Object[0]);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		Timber.i("onPause()", new Object[0]);
		// Removing the listener here means settings changes made while paused are picked up by the
		// re-sync in onResume instead.
		this.getWhiteLabelApplication().appCache.removeListener(this.configurationListener);
		List<HeroImage> list = this.heroImages;
		if (list != null) {
			final int size = list.size();
			// Clearing the list makes onResume reload from the cache, since it only reloads when
			// heroImages is empty. Example: 6 images give notifyItemRangeRemoved(0, 6); an empty
			// list sends no notification.
			this.heroImages.clear();
			if (size > 0) {
				this.adapter.notifyItemRangeRemoved(0, size);
			}
		}
		final HeroAdapter adapter = this.adapter;
		if (adapter != null) {
			Timber.i("onPause()");
			final HeroImageAdapter activeStyle = adapter.currentStyle;
			if (activeStyle != null) {
				final PagerAutoScroller scroller = activeStyle.autoScroller;
				if (scroller != null) {
					final Handler scrollHandler = scroller.handler;
					if (scrollHandler != null) {
						// Pairs with the resume message, which is sent to the same handler in onResume.
						scrollHandler.sendEmptyMessage(PagerAutoScroller.MSG_PAUSE);
					}
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		final HeroAdapter adapter = this.adapter;
		if (adapter != null) {
			// Reattaches the adapter and rebuilds the style delegate before the resume message.
			// The delegate it builds depends on whether heroImages is empty at this point.
			this.recyclerView.setAdapter(adapter);
			this.adapter.setStyle(this.heroStyle);
			final HeroImageAdapter currentStyle = this.adapter.currentStyle;
			if (currentStyle != null) {
				final PagerAutoScroller scroller = currentStyle.autoScroller;
				if (scroller != null) {
					final Handler scrollHandler = scroller.handler;
					if (scrollHandler != null) {
						scrollHandler.sendEmptyMessage(PagerAutoScroller.MSG_RESUME);
					}
				}
			}
		}
		Timber.i("onResume()", new Object[0]);
		// Registered after the adapter is restored, so callbacks that run from now on find it in
		// place.
		this.getWhiteLabelApplication().appCache.addListener(this.configurationListener);
		if (this.getWhiteLabelApplication().appCache.hasConfiguration()) {
			((WhiteLabelMainActivity) this.activity).logBackStack();
		}
		final List<HeroImage> heroImages = this.getWhiteLabelApplication().appCache.getHeroImages();
		// Reloads from the cache only when the local list is empty, as it is after onPause, so a
		// resume with images already shown does not copy them again.
		if (heroImages != null && !heroImages.isEmpty() && this.heroImages.isEmpty()) {
			this.updateHeroImages(heroImages);
			this.updateSwipeRefresh(false);
		}
		// Re-syncs style and border with the settings, because changes made while the listener was
		// removed would otherwise be missed.
		final SettingsStore settings = this.getWhiteLabelApplication().appCache.getSettings();
		final HeroImageStyle parsed = this.parseStyle(settings.getHeroStyleKey());
		if (parsed != this.heroStyle) {
			this.heroStyle = parsed;
			this.adapter.setStyle(parsed);
			this.updateHandler.sendMessage(this.updateHandler.obtainMessage(0));
		}
		final double heroBorder = settings.getHeroBorder();
		if (BigDecimal.valueOf(heroBorder).compareTo(BigDecimal.valueOf(this.heroBorder)) != 0) {
			this.heroBorder = heroBorder;
			this.updateHandler.sendMessage(this.updateHandler.obtainMessage(1));
		}
		// If a default hero image key exists for the HOME screen, it is marked as selected in the
		// bottom menu.
		final String defaultHeroImageKey = HeroImageUtils.getDefaultHeroImageKey(HeroImageScreen.HOME, this.getWhiteLabelApplication());
		if (defaultHeroImageKey != null && !defaultHeroImageKey.isEmpty()) {
			((WhiteLabelMainActivity) this.activity).getBottomMenuOrDefault().setSelectedKey(defaultHeroImageKey);
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Timber.i("onViewCreated()", new Object[0]);
		// A CopyOnWriteArrayList iterates over a snapshot, so clear or addAll during an iteration
		// does not throw ConcurrentModificationException.
		this.heroImages = new CopyOnWriteArrayList<>();
		SettingsStore settings = this.getWhiteLabelApplication().appCache.getSettings();
		HeroImageStyle parsed = this.parseStyle(settings.getHeroStyleKey());
		if (this.heroStyle != parsed) {
			this.heroStyle = parsed;
		}
		double heroBorder = settings.getHeroBorder();
		if (BigDecimal.valueOf(this.heroBorder).compareTo(BigDecimal.valueOf(heroBorder)) != 0) {
			this.heroBorder = heroBorder;
		}
		// Number of grid columns taken from an integer resource and given to the layout manager.
		int total = this.getResources().getInteger(R.integer.hero_image_total_span);
		this.recyclerView = (RecyclerView) view.findViewById(R.id.fragment_heroimages_grid);
		// The layout manager must exist before HeroAdapter is built, because the constructor calls
		// setStyle, then updateStyle, which installs a span lookup on the fragment's
		// gridLayoutManager.
		this.gridLayoutManager = new CustomGridLayoutManager((WhiteLabelMainActivity) this.activity, total);
		this.recyclerView.setLayoutManager(this.gridLayoutManager);
		this.adapter = new HeroAdapter((WhiteLabelMainActivity) this.activity, this.heroImages, this.heroStyle, this.clickListener, this, this.getWhiteLabelApplication().appCache);
		// Created after the adapter, since it keeps a weak reference to that instance.
		this.updateHandler = new UpdateHandler(this.adapter, this);
		this.recyclerView.setAdapter(this.adapter);
		this.updateDecoration();
	}

	public final void updateHeroImages(List<? extends HeroImage> images) {
		// A null or empty list is ignored, so existing images stay. The content is replaced in
		// place because HeroAdapter holds the same list. updateStyle then moves from the empty
		// placeholder to the configured style, and message 0 refreshes the views.
		if (images != null && !images.isEmpty()) {
			this.heroImages.clear();
			this.heroImages.addAll(images);
			Timber.i("New hero images size:%s", new Object[]{this.heroImages.size()});
			final HeroAdapter adapter = this.adapter;
			Timber.i("Updating hero images updateStyle!");
			adapter.updateStyle();
			this.updateHandler.sendMessage(this.updateHandler.obtainMessage(0));
		}
	}

	/**
	 * Delegating RecyclerView adapter. currentStyle answers item count, view types, holder
	 * creation and binding, and this class adds the carousel row for images with negative order.
	 */
	public static final class HeroAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public final Context context;
		public final AppCache appCache;
		public final List<HeroImage> items;
		public final LayoutInflater inflater;
		/**
		 * Delegate built by setStyle for the configured style. It becomes currentStyle once items
		 * is non-empty.
		 */
		public HeroImageAdapter fixedStyle;
		public final WeakReference<HeroImagesFragment> fragmentRef;
		public final WeakReference<View.OnClickListener> listenerRef;
		/**
		 * Active delegate: either fixedStyle or an EmptyHeroImageAdapter while there are no items.
		 */
		public HeroImageAdapter currentStyle;

		public HeroAdapter(final Context context, final List<HeroImage> items, final HeroImageStyle heroImageStyle, final View.OnClickListener onClickListener, final HeroImagesFragment heroImagesFragment, final AppCache appCache) {
			this.context = context;
			this.listenerRef = new WeakReference<>(onClickListener);
			this.items = items;
			this.inflater = LayoutInflater.from(context);
			this.fragmentRef = new WeakReference<>(heroImagesFragment);
			this.appCache = appCache;
			this.setStyle(heroImageStyle);
			// Stable ids are off, matching getItemId returning -1 for every position.
			this.setHasStableIds(false);
		}

		@Override
		public final int getItemCount() {
			int count;
			if (this.currentStyle != null && this.items != null) {
				// The count comes from the style's layout of the items, not from items.size(). It
				// is 0 when no style or list is set.
				count = this.currentStyle.getItemCount(this.items);
			} else {
				count = 0;
			}
			Timber.i("adapter item count: %s", new Object[]{count});
			return count;
		}

		@Override
		public final long getItemId(int position) {
			return -1L;
		}

		@Override
		public final int getItemViewType(int position) {
			// onCreateViewHolder passes these view types back to the same style, so both must use
			// the same currentStyle.
			return this.currentStyle.getItemViewType(position);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			final HeroImageViewHolder holder = (HeroImageViewHolder) viewHolder;
			final HeroImageAdapter style = this.currentStyle;
			final List<HeroImage> items = this.items;
			final View.OnClickListener listener = this.listenerRef.get();
			// Throws at once if no style is set, before any binding work.
			Objects.requireNonNull(style);
			// When any image has a negative order, row 0 is a carousel of those images and later
			// rows bind only images with order 0 or more. Example: orders -2, -1, 0, 3 put two
			// images in the carousel and bind the rest from the list holding orders 0 and 3. The
			// position is passed on unchanged together with the flag.
			final boolean hasNegativeOrder = HeroImageUtils.hasNegativeOrder(items);
			if (hasNegativeOrder) {
				if (position == 0) {
					// The first row shows the carousel pager
					try {
						final ImageCarouselViewHolder carouselHolder = (ImageCarouselViewHolder) holder;
						final List<HeroImage> carouselImages = HeroImageUtils.filterNegativeOrder(items);
						// The carousel height is the configured value scaled to this display, and
						// the width is the full display width in pixels.
						final Display defaultDisplay = ((WindowManager) style.inflater.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
						final DisplayMetrics metrics = style.getDisplayMetrics(defaultDisplay);
						final int height = (int) UiHelper.scaleToDisplay(style.appCache.getSettings().getCarouselHeight(), defaultDisplay);
						final int widthPixels = metrics.widthPixels;
						final ViewPager2 pager = carouselHolder.viewPager;
						// Stored on the style so onDestroyView can detach the pager adapter later.
						style.pager = pager;
						if (pager != null) {
							pager.getLayoutParams().height = height;
							style.pager.getLayoutParams().width = widthPixels;
						}
						final HeroImagesAdapter carouselAdapter = style.carouselAdapter;
						// Records whether a new carousel adapter was made, so the auto-scroller is
						// rebuilt to drive it. A new adapter is made when none exists yet, or when
						// the number of carousel images has changed. Example: 3 images before and
						// 4 now means a rebuild; 3 and 3 keeps the existing adapter.
						boolean rebuilt = true;
						if (carouselAdapter == null) {
							if (style.fragmentRef.get() != null && style.pager != null) {
								style.carouselImages.clear();
								if (!carouselImages.isEmpty()) {
									style.carouselImages.addAll(carouselImages);
								}
								style.carouselAdapter = new HeroImagesAdapter(style.context, style.fragmentRef.get(), style.carouselImages, height, widthPixels, listener, style.imageBaseUrl, style.appCache);
								style.pager.setAdapter(style.carouselAdapter);
								// The tab indicator is attached only when there is more than one
								// page. The tab lambda leaves each tab as created.
								if (style.carouselAdapter.getItemCount() > 1) {
									new TabLayoutMediator(carouselHolder.tabLayout, style.pager, (tab, tabPosition) -> {
									}).attach();
								}
							} else {
								rebuilt = false;
							}
						} else if (carouselImages.size() != style.carouselImages.size() && style.pager != null) {
							style.carouselImages.clear();
							if (!carouselImages.isEmpty()) {
								style.carouselImages.addAll(carouselImages);
							}
							style.carouselAdapter = new HeroImagesAdapter(style.context, style.fragmentRef.get(), style.carouselImages, height, widthPixels, listener, style.imageBaseUrl, style.appCache);
							style.pager.setAdapter(style.carouselAdapter);
						} else {
							rebuilt = false;
						}
						if (style.autoScroller == null || rebuilt) {
							// Page interval in milliseconds, taken from an integer resource.
							final int interval = style.context.getResources().getInteger(R.integer.hero_1fullsize_scroll_interval_ms);
							style.autoScroller = new PagerAutoScroller(style.pager, style.carouselAdapter, interval);
						}
						for (HeroImage image : carouselImages) {
							HeroImageUtils.applyContentDescription(image, holder.itemView, style.appCache);
						}
					} catch (Exception cause) {
						Timber.e(cause, "Exception while setting up viewholder", new Object[0]);
					}
				} else {
					final ArrayList<HeroImage> ordered = new ArrayList<>();
					for (HeroImage image : items) {
						if (image.getOrder().intValue() >= 0) {
							ordered.add(image);
						}
					}
					style.bindItem(holder, position, ordered, listener, hasNegativeOrder);
				}
			} else {
				style.bindItem(holder, position, items, listener, hasNegativeOrder);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return this.currentStyle.createViewHolder(viewGroup, viewType, this.items);
		}

		public final void updateStyle() {
			// The empty placeholder is used only when there are no items and the fragment still
			// exists. Each call installs a new span lookup that reads this adapter, so span sizes
			// follow the new delegate.
			if (!this.items.isEmpty() || this.fragmentRef.get() == null) {
				this.currentStyle = this.fixedStyle;
			} else {
				final String imageBaseUrl = this.fragmentRef.get().getWhiteLabelApplication().getImageBaseUrl();
				this.currentStyle = new EmptyHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl);
			}
			final GridLayoutManager gridLayoutManager = fragmentRef.get().gridLayoutManager;
			if (gridLayoutManager != null) {
				gridLayoutManager.setSpanSizeLookup(new HeroSpanSizeLookup(this));
			}
		}

		public final void setStyle(HeroImageStyle style) {
			// A null style or a collected fragment leaves the current delegates unchanged.
			if (style == null || this.fragmentRef.get() == null) {
				return;
			}

			String imageBaseUrl = this.fragmentRef.get().getWhiteLabelApplication().getImageBaseUrl();
			// Selects the delegate by enum ordinal in declaration order: LIST to List, 1PLUS2 to
			// Modulo, 1FULLSIZE to HalfSpan, 1FULLSIZE_SQUARE to FullSpan, GRID to Grid. Each call
			// builds a new delegate, even for an unchanged style.
			switch (style.ordinal()) {
				case 0:
					this.fixedStyle = new ListHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl, this.items);
					break;
				case 1:
					this.fixedStyle = new ModuloHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl, this.items);
					break;
				case 2:
					this.fixedStyle = new HalfSpanHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl, this.items);
					break;
				case 3:
					this.fixedStyle = new FullSpanHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl, this.items);
					break;
				case 4:
					this.fixedStyle = new GridHeroImageAdapter(this.fragmentRef.get(), this.inflater, this, this.appCache, this.context, imageBaseUrl, this.items);
					break;
			}
			Timber.i("New configured style! %s", new Object[]{this.fixedStyle});
			this.updateStyle();
		}
	}

	/**
	 * Reads the HeroImage stored as the clicked view's tag. An image that needs SMS or email
	 * verification opens the verify dialog when there is no consumer or the consumer is not
	 * verified that way; the first dialog argument is true for email and false for SMS. Otherwise
	 * the click goes to the screen callbacks, which must implement OnHeroClickListener.
	 */
	public static final class HeroClickListener implements View.OnClickListener {
		public final WeakReference<HeroImagesFragment> fragment;

		public HeroClickListener(final HeroImagesFragment heroImagesFragment) {
			this.fragment = new WeakReference<>(heroImagesFragment);
		}

		@Override
		public final void onClick(final View view) {
			final HeroImagesFragment fragment = this.fragment.get();
			if (fragment != null) {
				Timber.i("Clicked!", new Object[0]);
				final HeroImage heroImage = (HeroImage) view.getTag();
				Timber.i("Hero image:%s", new Object[]{heroImage});
				if (heroImage != null) {
					Timber.i("HeroImage screen:%s", new Object[]{heroImage.getScreen()});
					final Consumer currentConsumer = fragment.getWhiteLabelApplication().getConsumer();
					if (heroImage.getVerificationMethod() == HeroImage.HeroVerificationMethod.SMS && (currentConsumer == null || !currentConsumer.getSmsVerified())) {
						UiHelper.showVerifyDialog(false, (NavigatorCallbacks) fragment.getScreenCallbacks(), fragment.getWhiteLabelApplication(), fragment, fragment.getPodifiSdk(), fragment.verifyCallback);
					} else if (heroImage.getVerificationMethod() == HeroImage.HeroVerificationMethod.EMAIL && (currentConsumer == null || !currentConsumer.getEmailVerified())) {
						UiHelper.showVerifyDialog(true, (NavigatorCallbacks) fragment.getScreenCallbacks(), fragment.getWhiteLabelApplication(), fragment, fragment.getPodifiSdk(), fragment.verifyCallback);
					} else {
						((OnHeroClickListener) fragment.getScreenCallbacks()).onHeroClicked(heroImage, view);
					}
				} else {
					Timber.i("Hero image is null, not propagating click event!");
				}
			}
		}
	}

	public enum HeroImageStyle {
		/**
		 * setStyle switches on these ordinals, so reordering the constants changes which delegate
		 * each style gets.
		 */
		HERO_IMAGE_STYLE_LIST, HERO_IMAGE_STYLE_1PLUS2, HERO_IMAGE_STYLE_1FULLSIZE, HERO_IMAGE_STYLE_1FULLSIZE_SQUARE, HERO_IMAGE_STYLE_GRID
	}

	/**
	 * Implemented by the screen callbacks, which HeroClickListener casts to this type to deliver
	 * clicks.
	 */
	public interface OnHeroClickListener {
		void onHeroClicked(HeroImage heroImage, View view);
	}

	public static final class UpdateHandler extends Handler {
		public WeakReference<HeroAdapter> adapterRef;
		public WeakReference<HeroImagesFragment> fragmentRef;

		public UpdateHandler(final HeroAdapter adapter, final HeroImagesFragment fragment) {
			// Bound to the main looper, so messages run on the UI thread from whatever thread
			// sends them. Both references are weak, so a pending message does not keep the adapter
			// or fragment alive.
			super(Looper.getMainLooper());
			this.adapterRef = new WeakReference<>(adapter);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public final void handleMessage(final Message message) {
			switch (message.what) {
				case 0: {
					final HeroAdapter heroAdapter = this.adapterRef.get();
					if (heroAdapter != null) {
						Timber.i("Calling notify dataset changed!", new Object[0]);
						// An IllegalStateException from the notification is logged instead of
						// thrown.
						try {
							heroAdapter.notifyDataSetChanged();
						} catch (IllegalStateException cause) {
							Timber.e(cause, "Illegal state when trying to update hero grid");
						}
						return;
					}
					Timber.i("Cannot notify adapter as it is null!", new Object[0]);
					return;
				}
				case 1: {
					// Rebuilds the border only if the fragment still exists; updateDecoration
					// itself does nothing without a RecyclerView.
					if (this.fragmentRef != null) {
						final HeroImagesFragment heroImagesFragment = this.fragmentRef.get();
						if (heroImagesFragment != null) {
							heroImagesFragment.updateDecoration();
						}
					}
				}
			}
		}
	}
}
