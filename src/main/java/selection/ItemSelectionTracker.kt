package selection

/** The list dialogs' selection tracker (recyclerview-selection). */
typealias ItemSelectionTracker<K> = androidx.recyclerview.selection.SelectionTracker<K>

/** The options chosen in a list dialog (recyclerview-selection). */
typealias ItemSelection<K> = androidx.recyclerview.selection.Selection<K>
