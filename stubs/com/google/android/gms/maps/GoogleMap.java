// Stand-in for the Google Maps SDK GoogleMap (the map behind a MapView). The real renderer cannot
// run here: this plain map keeps a camera and a set of markers, draws each marker as a coloured
// pin on its MapView, moves the camera, and calls back the code's marker-click, camera-idle and
// map-loaded listeners. The code also calls the map's delegate (the SDK's internal map calls)
// directly. See README "Stand-ins".
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.internal.CameraIdleWrapper;
import com.google.android.gms.maps.internal.MarkerClickWrapper;
import com.google.android.gms.maps.internal.UiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int PIN_DP = 20;

    /** The map's own calls (the SDK's delegate); each may throw RemoteException. */
    public final Delegate delegate = new Delegate();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapView view;
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0f, 0f);
    private UiSettings uiSettings;
    private OnMapLoadedCallback mapLoadedCallback;
    private CameraIdleWrapper cameraIdleListener;
    private MarkerClickWrapper markerClickListener;
    private final UiSettingsDelegate uiSettingsDelegate = new UiSettingsDelegate();
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;

    public GoogleMap(MapView view) {
        this.view = view;
    }

    /** Builds the window shown over a tapped marker: the whole window, or only its contents. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public final class Delegate {
        /** Removes every marker from the map. */
        public void clear() throws RemoteException {
            for (Marker marker : new ArrayList<>(markers.keySet())) {
                removeMarker(marker);
            }
        }

        public void setOnCameraIdleListener(CameraIdleWrapper listener) throws RemoteException {
            cameraIdleListener = listener;
        }

        public void setOnMarkerClickListener(MarkerClickWrapper listener) throws RemoteException {
            markerClickListener = listener;
        }

        /** Turns on the my-location layer, which the plain map does not have. */
        public void enableMyLocation() throws RemoteException {
        }

        /** Puts the map's UI settings back to their defaults. */
        public void applyDefaults() throws RemoteException {
            uiSettingsDelegate.applyDefaults();
        }

        public UiSettingsDelegate getUiSettings() throws RemoteException {
            return uiSettingsDelegate;
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setUiSettings(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    /** The adapter that builds the window shown over a tapped marker. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Calls the callback once, when the map view has been laid out. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view != null && view.getWidth() > 0) {
            mainHandler.post(this::fireMapLoaded);
        }
    }

    /** Moves the camera to a position, or so that a box of points fills the map's frame. */
    public void animateCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            LatLngBounds bounds = update.bounds;
            camera = new CameraPosition(bounds.getCenter(), zoomToFit(bounds, update.padding), 0f, 0f);
        }
        layoutMarkers();
        mainHandler.post(this::fireCameraIdle);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        if (view != null) {
            View pin = new View(view.getContext());
            int size = pinSize();
            pin.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            pin.setContentDescription(marker.getTitle());
            pin.setClickable(true);
            pin.setOnClickListener(v -> onMarkerClicked(marker));
            markers.put(marker, pin);
            paint(marker, pin);
            view.addView(pin);
            place(marker, pin);
        } else {
            markers.put(marker, null);
        }
        return marker;
    }

    public void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        View pin = markers.remove(marker);
        if (pin != null && view != null) {
            view.removeView(pin);
        }
    }

    /** Redraws a marker whose icon changed. */
    public void redraw(Marker marker) {
        View pin = markers.get(marker);
        if (pin != null) {
            paint(marker, pin);
        }
    }

    /** Called by the MapView after each layout pass. */
    public void onViewLaidOut() {
        layoutMarkers();
        if (mapLoadedCallback != null && view != null && view.getWidth() > 0) {
            mainHandler.post(this::fireMapLoaded);
        }
    }

    public void layoutMarkers() {
        for (Map.Entry<Marker, View> entry : markers.entrySet()) {
            if (entry.getValue() != null) {
                place(entry.getKey(), entry.getValue());
            }
        }
        placeInfoWindow();
    }

    /** Restores a camera saved by the MapView. */
    public void restoreCamera(double latitude, double longitude, float zoom) {
        camera = new CameraPosition(new LatLng(latitude, longitude), zoom, 0f, 0f);
    }

    /** Detaches the map from its destroyed view; later calls draw nothing. */
    public void release() {
        hideInfoWindow();
        markers.clear();
        mapLoadedCallback = null;
        view = null;
    }

    private void onMarkerClicked(Marker marker) {
        MarkerClickWrapper listener = markerClickListener;
        boolean handled = listener != null && listener.onMarkerClick(marker);
        if (!handled && marker.getPosition() != null) {
            // As the SDK does for an unhandled click, the marker's info window opens and the
            // camera centres on the marker.
            showInfoWindow(marker);
            animateCamera(new CameraUpdate(new CameraPosition(marker.getPosition(), camera.zoom, 0f, 0f), null));
        }
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        if (view == null || infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            return;
        }
        window.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        window.setOnClickListener(v -> hideInfoWindow());
        infoWindow = window;
        infoWindowMarker = marker;
        view.addView(window);
        window.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeInfoWindow());
    }

    private void hideInfoWindow() {
        if (infoWindow != null && view != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    private void placeInfoWindow() {
        View pin = infoWindowMarker != null ? markers.get(infoWindowMarker) : null;
        if (infoWindow == null || pin == null) {
            return;
        }
        infoWindow.setTranslationX(pin.getTranslationX() + pinSize() / 2f - infoWindow.getWidth() / 2f);
        infoWindow.setTranslationY(pin.getTranslationY() - infoWindow.getHeight());
    }

    private void fireMapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null && view != null) {
            callback.onMapLoaded();
            fireCameraIdle();
        }
    }

    private void fireCameraIdle() {
        CameraIdleWrapper listener = cameraIdleListener;
        if (listener != null && view != null) {
            listener.onCameraIdle();
        }
    }

    private int pinSize() {
        return (int) (PIN_DP * view.getResources().getDisplayMetrics().density);
    }

    private void paint(Marker marker, View pin) {
        float hue = marker.getIcon() != null ? marker.getIcon().hue : 0f;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
        shape.setStroke(Math.max(1, pinSize() / 10), Color.WHITE);
        pin.setBackground(shape);
    }

    private void place(Marker marker, View pin) {
        if (view == null || marker.getPosition() == null) {
            return;
        }
        double world = worldSize(camera.zoom);
        double x = (projectX(marker.getPosition().longitude) - projectX(camera.target.longitude)) * world;
        double y = (projectY(marker.getPosition().latitude) - projectY(camera.target.latitude)) * world;
        int size = pinSize();
        pin.setTranslationX((float) (view.getWidth() / 2.0 + x - size / 2.0));
        pin.setTranslationY((float) (view.getHeight() / 2.0 + y - size));
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        int width = Math.max(1, (view != null && view.getWidth() > 0 ? view.getWidth() : 256) - 2 * padding);
        int height = Math.max(1, (view != null && view.getHeight() > 0 ? view.getHeight() : 256) - 2 * padding);
        double dx = Math.abs(projectX(bounds.northeast.longitude) - projectX(bounds.southwest.longitude));
        double dy = Math.abs(projectY(bounds.southwest.latitude) - projectY(bounds.northeast.latitude));
        double base = worldSize(0f);
        double zx = dx > 0 ? Math.log(width / (dx * base)) / Math.log(2) : MAX_ZOOM;
        double zy = dy > 0 ? Math.log(height / (dy * base)) / Math.log(2) : MAX_ZOOM;
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
    }

    private double worldSize(float zoom) {
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    private static double projectX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double projectY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
