package selection

/**
 * How a list dialog's rows are chosen: a tap picks a row (CLICK_ROW), the chosen row stays
 * highlighted (SELECT_ROW, code 2 for ListItemAdapter), or the primary button waits for a chosen
 * row (REQUIRE_ROW).
 */
enum class SelectionMode(val code: Int) {
  CLICK_ROW(1),
  SELECT_ROW(2),
  REQUIRE_ROW(3)
}
