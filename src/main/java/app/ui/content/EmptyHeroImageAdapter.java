/*
 * Supplies the single placeholder tile shown in the hero grid when there are no hero images. The
 * superclass gets an empty list, getItemCount always reports one item and getItemViewType always
 * 0, and createViewHolder inflates the empty layout into an EmptyHeroViewHolder whatever type it
 * is asked for. bindItem then loads a loading-icon drawable into that holder's image, and the tile
 * spans the full configured grid width.
 */
package app.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.screens.HeroImagesFragment;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader;
import com.vallera.podifi.android.sdk.model.HeroImage;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public final class EmptyHeroImageAdapter extends HeroImageAdapter {
    //this will handle the case where no hero images are found
    public EmptyHeroImageAdapter(HeroImagesFragment hostFragment, LayoutInflater inflater,
                                 RecyclerView.Adapter<?> adapter, AppCache appCache, Context context,
                                 String imageBaseUrl) {
        super(hostFragment, inflater, adapter, appCache, context, imageBaseUrl, Collections.emptyList());
    }

    @Override
    public void bindItem(HeroImageViewHolder holder,
                               int position, List<HeroImage> heroImages, View.OnClickListener onClickListener, boolean hasHeader) {
        try {
            // The cast holds because createViewHolder here only builds EmptyHeroViewHolder; any
            // other holder throws, and the catch below logs it and leaves the view untouched.
            EmptyHeroViewHolder heroViewHolder = (EmptyHeroViewHolder) holder;
            if (heroViewHolder.image != null) {
                // The fragment is held weakly and may be gone, in which case loading falls back to
                // the stored context.
                if(fragmentRef.get()!=null){
                    ImageLoader.loadResourceImageForFragment(fragmentRef.get(), R.drawable.homescreen_loading_icon,
                            heroViewHolder.image);
                }else {
                    ImageLoader.loadResourceImageFromContext(context, R.drawable.homescreen_loading_icon,
                            heroViewHolder.image);
                }

            }
        } catch (Exception e) {
			Timber.w(e, "Exception while setting up viewholder");
        }
    }

    @Override
    public int getSpanCount(int position) {
        return context.getResources().getInteger(R.integer.hero_image_total_span);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public HeroImageViewHolder createViewHolder(ViewGroup viewGroup, int itemType, List<HeroImage> heroImages) {
		// With a null parent, the root's layout_ attributes in the XML are ignored at inflation.
		View v = inflater.inflate(R.layout.empty_hero_screen, null);
        return new EmptyHeroViewHolder(v);
    }

    @Override
    public int getItemCount(List<HeroImage> heroImages) {
        return 1;
    }
}
