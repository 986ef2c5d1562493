package checks;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Argument and value checks used by the binders, and the filter for sites a consumer can use.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Throws when a parameter that must be present is null. */
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Throws when a value read from a call that must give one is null. */
    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** The sites that are not hidden; a null list gives an empty one. */
    public static List<Site> filterAvailable(List<Site> sites, WhiteLabelApplication application) {
        List<Site> result = new ArrayList<>();
        if (sites != null) {
            for (Site site : sites) {
                if (site != null && !site.isHidden()) {
                    result.add(site);
                }
            }
        }
        return result;
    }
}
