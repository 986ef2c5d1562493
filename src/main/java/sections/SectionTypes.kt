package sections

/**
 * The loyalty detail's section types are numbered from 1 (1 barcode, 2 stamps, 3 trail map, 4
 * card, 5 sites header, 6 site, 7 save to pay, 8 membership number, 9 membership photo, 10 image);
 * the screen switches on their position from 0.
 */
object SectionTypes {
    const val COUNT = 10

    /** The position of a section type, or -1 for a number that is not a section type. */
    @JvmStatic
    fun obtainSectionTypeId(type: Int): Int = if (type in 1..COUNT) type - 1 else -1

    /** Every section type. */
    @JvmStatic
    fun all(): IntArray = IntArray(COUNT) { it + 1 }

    /** The list view type of a section type: the type's own number. */
    @JvmStatic
    fun viewTypeOf(type: Int): Int = type

    /** The name of a section type, for logs. */
    @JvmStatic
    fun nameOf(type: Int): String = "SECTION_$type"
}
