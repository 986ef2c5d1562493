package pushhandling;

import com.vallera.podifi.android.client.whitelabel.lib.push.PushStylePayload;

import model.ScreenResource;

/**
 * The screen resource of a received push; besides what every screen resource holds, the points
 * total the push reports.
 */
public class PushHolder extends ScreenResource {
    public final Integer pointsTotal;

    /** @param kind where it came from (1 a push); not stored, as in ScreenResource */
    public PushHolder(String screen, String action, String title, String screenTitle, String resource, String alert,
                      Integer badgeCount, Integer pointsTotal, String siteKey, boolean post, boolean dialogRequired,
                      int kind, PushStylePayload payload) {
        super(screen, action, title, screenTitle, resource, alert, siteKey, post, dialogRequired);
        this.badgeCount = badgeCount;
        this.pointsTotal = pointsTotal;
        this.payload = payload;
    }

    /**
     * A copy with the given screen, action and dialog flag where the mask's bit is clear (bit 0
     * screen, bit 1 action, bit 10 dialog flag); a set bit keeps the holder's own value. The
     * push handler passes 7167, which replaces only the dialog flag.
     */
    public static PushHolder copy(PushHolder holder, String screen, String action, boolean dialogRequired, int mask) {
        return new PushHolder((mask & 1) != 0 ? holder.screen : screen, (mask & 2) != 0 ? holder.action : action,
                holder.title, holder.screenTitle, holder.resource, holder.message, holder.badgeCount,
                holder.pointsTotal, holder.siteKey, holder.isPost,
                (mask & 1024) != 0 ? holder.dialogRequired : dialogRequired, 0, holder.payload);
    }

    @Override
    public String toString() {
        return "PushHolder{screen=" + screen + ", action=" + action + ", resource=" + resource + ", title=" + title
                + ", badgeCount=" + badgeCount + ", dialogRequired=" + dialogRequired + "}";
    }
}
