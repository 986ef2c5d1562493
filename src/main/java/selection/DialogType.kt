package selection

/**
 * What a list dialog lists: plain texts (code 1) or sites with address and distance (code 2).
 * ListItemAdapter picks its row layout by the code.
 */
enum class DialogType(val code: Int) {
  TEXT(1),
  SELECT(2)
}
