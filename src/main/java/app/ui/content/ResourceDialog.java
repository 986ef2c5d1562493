/*
 * Shows a screen resource in a dialog. show() wraps this transparent frame in an AlertDialog and
 * puts the resource's title and screen title into the inflated big picture layout. It then loads
 * the payload's big picture with Glide, as an animated GIF or as a bitmap depending on the URL. A
 * tap anywhere on the layout dismisses the dialog. The layout root is made invisible before the
 * dialog shows, and this class never makes it visible again; the image targets receive it along
 * with the image view.
 */
package app.ui.content;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.push.PushStylePayload;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertListener;
import com.vallera.podifi.android.client.whitelabel.lib.utils.BitmapImageTarget;
import com.vallera.podifi.android.client.whitelabel.lib.utils.GifImageTarget;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;

import model.ScreenResource;

import timber.log.Timber;

public final class ResourceDialog extends FrameLayout {

    public TextView titleView;
    public TextView subtitleView;
    public ImageView imageView;
    public AlertDialog dialog;
    public AlertListener controller;
    public View rootView;

    /**
     * The layout is inflated with this frame as parent, for its layout params, and then attached
     * with addView. The click listener reads the dialog field, which only show() assigns.
     */
    public ResourceDialog(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.big_picture_notification, this, false);
        rootView.setOnClickListener(v -> this.dialog.dismiss());
        titleView = (TextView) rootView.findViewById(R.id.notification_big_picture_title);
        subtitleView = (TextView) rootView.findViewById(R.id.notification_big_picture_subtitle);
        imageView = (ImageView) rootView.findViewById(R.id.notification_big_picture_image);
        Timber.d("Adding view root", new Object[0]);
        addView(rootView);
    }

    /**
     * Uses the GIF loader when StringUtils.isGifUrl accepts the URL and the bitmap loader
     * otherwise, including for the null URL that show() passes when there is no payload.
     */
    private void setImage(String url) {
        if(StringUtils.isGifUrl(url)) {
            this.loadGifImage(url);
        } else {
            this.loadImage(url);
        }
    }

    /**
     * dontTransform loads the image without Glide's scaling transformations. The target gets the
     * layout root, this frame's parent and the image view.
     */
    private void loadImage(String url) {
        Context context = this.getContext();
        RequestBuilder request = Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().dontTransform());
        request.into(new BitmapImageTarget(url, this.rootView, (View) this.getParent(), this.imageView));
    }

    private void loadGifImage(String url) {
        Context context = this.getContext();
        RequestBuilder request = Glide.with(context)
                .asGif()
                .load(url)
                .apply(new RequestOptions().dontTransform());
        request.into(new GifImageTarget(url, this.rootView, (View) this.getParent(), this.imageView));
    }

    /**
     * The dialog is shown before its window background is cleared and before the image loads, so
     * this frame is already in the dialog's window and getParent() gives the image targets its
     * container.
     */
    public final void show(ScreenResource resource, AlertListener controller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        this.rootView.setVisibility(INVISIBLE);
        builder.setView(this);
        AlertDialog dialog = builder.create();
        this.controller = controller;
        this.dialog = dialog;
        this.dialog.show();
        if(this.dialog.getWindow() != null) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.setTitle(resource.title);
        this.setSubtitle(resource.screenTitle);
        PushStylePayload payload = resource.payload;
        // A missing payload passes a null URL to setImage.
        this.setImage(payload != null ? payload.getBigPicture() : null);
    }

    private void setTitle(String title) {
        this.titleView.setText(title);
    }

    private void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
    }

}
