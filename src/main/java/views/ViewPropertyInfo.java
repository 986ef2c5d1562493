package views;

/** The properties {@link ViewCompat#propertyCache} remembers for one view. */
public final class ViewPropertyInfo {
}
