/*
 * Feeds a horizontal list of hero images for the welcome screen. The constructor copies the image
 * keys; each bound row URL-encodes its key, combines it with the base URL, and loads it through
 * ImageLoader. Loading is tied to the fragment while it is still reachable and falls back to the
 * inflater's context otherwise.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.WelcomeFragment;

import urls.UrlUtils;

import com.imocarwash.belux.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;


/**
 * Adapter for the list of hero images.
 *
 */
public final class HeroImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public LayoutInflater inflater;

    public final String baseUrl;

    /**
     * Weak, so the adapter does not by itself keep the fragment from being garbage-collected.
     */
    public final WeakReference<WelcomeFragment> fragmentRef;

    /**
     * Private copy, so later changes to the caller's list do not affect the adapter.
     */
    public final ArrayList<String> imageKeys;

    public HeroImageAdapter(WelcomeFragment welcomeFragment, List<String> imageKeys, final String baseUrl) {
        fragmentRef = new WeakReference<>(welcomeFragment);
        this.inflater = LayoutInflater.from(welcomeFragment.getContext());
        this.imageKeys = new ArrayList<>();
        this.baseUrl = baseUrl;
        synchronized (this) {
            this.imageKeys.clear();
            this.imageKeys.addAll(imageKeys);
            notifyDataSetChanged();
        }
    }

    /**
     * Cast is sound because onCreateViewHolder only ever makes HeroImageViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeroImageViewHolder heroHolder = (HeroImageViewHolder) holder;
        String key = imageKeys.get(position);
        // Loading through the fragment when it still exists; otherwise the context captured at
        // construction is used.
        Fragment frag = fragmentRef.get();
        if (frag != null) {
            ImageLoader.loadUrlImageForFragment(frag, ImageLoader.createGlideUrl(this.baseUrl, UrlUtils.encode(key)), heroHolder.image);
        } else {
            ImageLoader.loadUrlImageFromContext(inflater.getContext(), ImageLoader.createGlideUrl(this.baseUrl, UrlUtils.encode(key)), heroHolder.image);
        }
        Timber.d("Adding view to welcome image adapter container");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = inflater.inflate(R.layout.fragment_heroimages_item_1fullsize_item1_scroller_item, parent, false);
        return new HeroImageViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return imageKeys.size();
    }
}
