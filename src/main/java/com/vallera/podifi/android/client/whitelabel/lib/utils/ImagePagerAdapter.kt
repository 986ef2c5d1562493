/*
 * Adapter with one full-size, center-cropped picture per URL; each page is a bare ImageView that
 * fills its parent. Loads go through ImageLoader with the given user agent and are tied to the
 * fragment.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * Pages of full-size pictures (the welcome screen's carousel), loaded from their URLs.
 */
class ImagePagerAdapter(
    fragment: Fragment,
    val images: ArrayList<String>,
    private val userAgent: String
) : RecyclerView.Adapter<ImagePagerAdapter.PageHolder>() {
  /**
   * A weak reference, so the adapter does not keep a destroyed fragment alive.
   */
  private val fragmentRef = java.lang.ref.WeakReference(fragment)

  class PageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
    val imageView = ImageView(parent.context)
    imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
    return PageHolder(imageView)
  }

  override fun onBindViewHolder(holder: PageHolder, position: Int) {
    // No load is started once the fragment is gone or no longer added.
    val fragment = fragmentRef.get() ?: return
    if (!fragment.isAdded) return
    ImageLoader.loadUrlImageForFragment(fragment, ImageLoader.createGlideUrl(userAgent, images[position]), holder.imageView)
  }

  override fun getItemCount(): Int = images.size
}
