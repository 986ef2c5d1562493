package androidx.fragment.app;

/**
 * The app's small shared helpers: preference and argument keys made from a class name, and the
 * section types of the loyalty detail list (numbered 1 to 10), with the view type and the name of
 * each.
 */
public final class a_2 {
    private static final int[] SECTION_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    private a_2() {
    }

    /** The class name followed by the suffix, e.g. "x.AppPreferences.email". */
    public static String h(Class<?> owner, StringBuilder builder, String suffix) {
        builder.append(owner.getName());
        builder.append(suffix);
        return builder.toString();
    }

    /** Every section type. */
    public static int[] a() {
        return SECTION_TYPES.clone();
    }

    /** The list view type of a section type: the type's own number. */
    public static int e(int sectionType) {
        return sectionType;
    }

    /** The name of a section type, for logs. */
    public static String r(int sectionType) {
        return "SECTION_" + sectionType;
    }
}
