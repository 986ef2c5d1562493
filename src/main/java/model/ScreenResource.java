package model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallera.podifi.android.client.whitelabel.lib.push.PushStylePayload;

/**
 * A screen the server asks the app to open, with what it needs: the screen type, the resource
 * (an item key, a URL, a code) and, for pushes and redemption actions, the message to show
 * first. Pushes, beacon notifications and redemption actions all carry one; it travels to the
 * main activity as an intent extra.
 */
public class ScreenResource implements Parcelable {

    public final String screen;
    public String action;
    public final String title;
    public final String screenTitle;
    public final String resource;
    public final String message;
    public final String siteKey;
    public final boolean isPost;
    /** When set, the message is shown in a dialog and the screen opens from its button. */
    public boolean dialogRequired;
    /** The number a push sets the wallet badge to, or null. */
    public Integer badgeCount;
    /** A push's style: the big picture shown in the notification and the rich dialog. */
    public PushStylePayload payload;

    /**
     * @param kind   where it came from (0 a redemption action, 3 a beacon); not stored
     * @param unused kept for the callers' argument lists
     */
    public ScreenResource(String screen, String action, String title, String screenTitle, String resource,
                          String message, String siteKey, boolean isPost, int kind, int unused) {
        this(screen, action, title, screenTitle, resource, message, siteKey, isPost, false);
    }

    protected ScreenResource(String screen, String action, String title, String screenTitle, String resource,
                             String message, String siteKey, boolean isPost, boolean dialogRequired) {
        this.screen = screen;
        this.action = action;
        this.title = title;
        this.screenTitle = screenTitle;
        this.resource = resource;
        this.message = message;
        this.siteKey = siteKey;
        this.isPost = isPost;
        this.dialogRequired = dialogRequired;
    }

    /** A copy that asks for the dialog, or not; the other arguments are kept for the callers. */
    public static ScreenResource copyOf(ScreenResource source, String unusedA, String unusedB,
                                        boolean dialogRequired, int unusedMask) {
        ScreenResource copy = new ScreenResource(source.screen, source.action, source.title, source.screenTitle,
                source.resource, source.message, source.siteKey, source.isPost, dialogRequired);
        copy.badgeCount = source.badgeCount;
        copy.payload = source.payload;
        return copy;
    }

    public boolean isDialogRequired() {
        return dialogRequired;
    }

    public boolean hasBigPicture() {
        return payload != null && payload.getBigPicture() != null && !payload.getBigPicture().isEmpty();
    }

    /** Whether the message comes with a picture to show in a rich dialog. */
    public boolean hasRichContent() {
        return hasBigPicture();
    }

    @Override
    public String toString() {
        return "ScreenResource{screen=" + screen + ", resource=" + resource + ", title=" + title + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(screen);
        dest.writeString(action);
        dest.writeString(title);
        dest.writeString(screenTitle);
        dest.writeString(resource);
        dest.writeString(message);
        dest.writeString(siteKey);
        dest.writeInt(isPost ? 1 : 0);
        dest.writeInt(dialogRequired ? 1 : 0);
        dest.writeValue(badgeCount);
        dest.writeString(payload == null ? null : payload.getBigPicture());
    }

    public static final Creator<ScreenResource> CREATOR = new Creator<ScreenResource>() {
        @Override
        public ScreenResource createFromParcel(Parcel in) {
            ScreenResource resource = new ScreenResource(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1,
                    in.readInt() == 1);
            resource.badgeCount = (Integer) in.readValue(Integer.class.getClassLoader());
            String bigPicture = in.readString();
            if (bigPicture != null) {
                resource.payload = new PushStylePayload();
                resource.payload.setBigPicture(bigPicture);
            }
            return resource;
        }

        @Override
        public ScreenResource[] newArray(int size) {
            return new ScreenResource[size];
        }
    };
}
