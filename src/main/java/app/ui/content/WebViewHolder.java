/*
 * Holds the views of a web page tile, each found once by id: the container that binding tags with
 * its HeroImage, the WebView, a placeholder image sized to match it, and a verification view bound
 * through UiHelper.
 */
package app.ui.content;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.imocarwash.belux.R;

public final class WebViewHolder extends HeroImageViewHolder {
    public ViewGroup container;
    public WebView webView;
    // placeholder for the web view
    public ImageView placeholder;
    public View verificationView;

    public WebViewHolder(View view) {
        super(view);

        this.container = (ViewGroup) view.findViewById(R.id.fragment_heroimages_grid_webview_item);
        this.webView = (WebView) view.findViewById(R.id.fragment_heroimages_webview_tile);
        this.placeholder = (ImageView) view.findViewById(R.id.fragment_heroimages_webview_tile_placeholder);
        this.verificationView = view.findViewById(R.id.verification_view);
    }
}
