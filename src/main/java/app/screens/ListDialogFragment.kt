/*
 * Shows a searchable list of SelectOption rows in a dialog, set up entirely from its argument
 * Bundle. onAttach reads the Bundle into fields and asks the target fragment or the activity for a
 * listener. onCreateView inflates the layout and wires the search box, and onViewCreated sets up
 * the buttons, adapter, selection tracker and window size. Each search refills adapter.listItems
 * from the full adapter.items and clears the selection. onDestroyView drops the view references
 * and onDetach drops the listener, so callbacks after detach reach no one.
 */
package app.screens

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R
import selection.DialogType
import app.ui.dialog.ListItemAdapter
import selection.ListItemDetailsLookup
import selection.ListItemKeyProvider
import selection.ListSelectionPredicate
import app.ui.dialog.SelectOption
import selection.SelectionMode
import java.util.Locale
import kotlin.properties.Delegates

/**
 * The lateinit fields and itemsBeforeEditor are all assigned in onAttach, which the fragment
 * lifecycle runs before onCreateView and onViewCreated read them.
 */
class ListDialogFragment : androidx.fragment.app.DialogFragment() {

    // View

    private var recyclerView: RecyclerView? = null

    private var searchClearButton: ImageButton? = null

    private var searchEditor: EditText? = null

    private var searchContainer: View? = null

    private var primaryButton: Button? = null

    // Data

    var listener: ListDialogFragment.Listener? = null

    private var title: String? = null

    private var message: String? = null

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onAttach assigns it.
     * It is the smallest list size at which the search container is shown.
     */
    private var itemsBeforeEditor: Int by Delegates.notNull()

    private var label: String? = null

    private lateinit var type: DialogType

    private lateinit var items: List<SelectOption>

    /**
     * These are marked as selected in the tracker once it is built in onViewCreated.
     */
    private lateinit var selectedItems: List<SelectOption>

    private lateinit var adapter: ListItemAdapter

    private var primaryActionLabel: String? = null

    private var secondaryActionLabel: String? = null

    private lateinit var selectionMode: SelectionMode

    /**
     * When true, the search container stays hidden whatever the list size. The same flag also goes
     * to the adapter and to ListSelectionPredicate.
     */
    private var multipleSelection: kotlin.Boolean = false

    // Handler

    interface Listener {

        fun onPrimaryAction(source: ListDialogFragment)

        fun onItemSelected(source: ListDialogFragment, selection: SelectOption)

        fun onSecondaryAction(source: ListDialogFragment)

        fun onDismissed(dialog: DialogInterface)

    }

    /**
     * Open, so a caller can override only the callbacks it needs and leave the rest as no-ops.
     */
    open class EmptyListener:
        ListDialogFragment.Listener
    {

        override fun onPrimaryAction(source: ListDialogFragment) { }

        override fun onItemSelected(source: ListDialogFragment, selection: SelectOption) { }

        override fun onSecondaryAction(source: ListDialogFragment) { }

        override fun onDismissed(dialog: DialogInterface) { }

    }

    /**
     * Implemented by the target fragment or the host activity, and onAttach asks it for this
     * dialog's listener.
     */
    interface ListenerProvider {

        fun createListener(fragment: ListDialogFragment): ListDialogFragment.Listener

    }

    // Setup

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val arguments = arguments

        // valueOf throws IllegalArgumentException for a name that is not a DialogType constant. A
        // missing key falls back to TEXT.
        type = DialogType.valueOf(arguments?.getString("dialog_type") ?: "TEXT")

        items = arguments?.getParcelableArrayList<SelectOption>("list_contents") ?: emptyList()

        selectedItems = arguments?.getParcelableArrayList<SelectOption>("list_contents_selected") ?: emptyList()

        // 12 applies when there are no arguments or the Bundle lacks this key.
        itemsBeforeEditor = arguments?.getInt("items_before_editor", 12) ?: 12

        title = arguments?.getString("dialog_title")

        message = arguments?.getString("dialog_message")

        primaryActionLabel = arguments?.getString("dialog_action_primary")

        secondaryActionLabel = arguments?.getString("dialog_action_secondary")

        label = arguments?.getString("dialog_label")

        // Same rule as the dialog type: an unknown name throws, and a missing one becomes
        // CLICK_ROW.
        selectionMode = SelectionMode.valueOf(arguments?.getString("dialog_selection_mode") ?: "CLICK_ROW")

        multipleSelection = arguments?.getBoolean("multiple_selection_mode") ?: false

        // A target fragment takes precedence. If one is set but is not a ListenerProvider, the
        // listener stays null even when the activity is a provider.
        listener = if (targetFragment != null) {
            (targetFragment as? ListDialogFragment.ListenerProvider)?.createListener(this)
        } else {
            (activity as? ListDialogFragment.ListenerProvider)?.createListener(this)
        }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        val view = inflater.inflate(R.layout.dialog_list, container, false)

        // View
        searchClearButton = view.findViewById(R.id.dialog_search_clear)
        // Clearing the text fires afterTextChanged, which restores the full list and hides this
        // button.
        searchClearButton?.setOnClickListener { _ ->
            searchEditor?.setText("")
        }

        searchEditor = view.findViewById(R.id.dialog_search_editor)
        searchEditor?.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            // Inside adapter.run, items and selectionTracker resolve to the adapter's own members.
            // The match is a case-insensitive substring test on text or subtitle, so "wa" keeps
            // "Wash". An empty search keeps every item, because contains("") is true.
            override fun afterTextChanged(s: android.text.Editable) {
                val text = s.toString()
                adapter.run {
                    val listItems = listItems

                    val loweredSearch = text.lowercase(Locale.getDefault())
                    val filteredList = items.filter {
                        (it.text.lowercase(Locale.getDefault()).contains(loweredSearch)) || (it.subtitle?.lowercase(Locale.getDefault())?.contains(loweredSearch) ?: false)
                    }
                    listItems.clear()
                    listItems.addAll(filteredList)

                    // The rows have just been replaced, so any old selection is dropped. The safe
                    // call covers a tracker that has not been set.
                    selectionTracker?.clearSelection()

                    notifyDataSetChanged()
                }

                val isSearchTextEmpty = text.isEmpty()
                // Example: text "a" gives VISIBLE, and "" gives GONE.
                val reverseVisibility = View.VISIBLE.takeUnless { isSearchTextEmpty } ?: View.GONE
                searchClearButton?.visibility = reverseVisibility
            }
        })

        view.findViewById<TextView>(R.id.dialog_title)?.apply {
            text = title
        }

        view.findViewById<TextView>(R.id.dialog_message)?.apply {
            text = message
        }

        recyclerView = view.findViewById(R.id.dialog_list)

        searchContainer = view.findViewById(R.id.dialog_search_container)

        // dialog is null when the fragment is not shown as a dialog, and then this line does
        // nothing.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        return view
    }

    /**
     * Only view references are cleared. The adapter, the items and the listener survive until the
     * fragment is detached or destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        searchClearButton = null
        searchEditor = null
        recyclerView = null
        searchContainer = null
        primaryButton = null
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    /**
     * Forwards the dismissal to the listener, if one is set.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        listener?.onDismissed(dialog)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<android.widget.Button?>(R.id.dialog_primary_action).also {
            primaryButton = it
        }

        // The primary button is shown only when a label was supplied. In REQUIRE_ROW mode it
        // starts disabled, and nothing in this class enables it.
        if (primaryActionLabel != null) {
            if (selectionMode == SelectionMode.REQUIRE_ROW) {
                primaryButton?.isEnabled = false
            }

            primaryButton?.visibility = android.view.View.VISIBLE
            primaryButton?.text = primaryActionLabel
            primaryButton?.setOnClickListener {
                // The primary button reports through onPrimaryAction, and the secondary one
                // through onSecondaryAction.
                listener?.onPrimaryAction(this)
            }
        } else {
            primaryButton?.visibility = android.view.View.GONE
        }

        view.findViewById<android.widget.Button?>(R.id.dialog_secondary_action)?.also { secondaryButton ->
            if (secondaryActionLabel != null) {
                secondaryButton.visibility = android.view.View.VISIBLE
                secondaryButton.text = secondaryActionLabel
                secondaryButton.setOnClickListener {
                    listener?.onSecondaryAction(this)
                }
            } else {
                secondaryButton.visibility = android.view.View.GONE
            }
        }

        // Recycler view

        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
        }

        // A new adapter is built on each view creation, replacing the one tied to any earlier
        // view.
        adapter = ListItemAdapter(type, selectionMode, multipleSelection)

        recyclerView?.apply {
            adapter = this@ListDialogFragment.adapter

            // Setup selection tracker

            val trackerId = label ?: title ?: "selection"
            // The tracker id falls back from label to title to "selection". The tracker is then
            // stored on the adapter so the search code can clear it.
            val tracker = this@ListDialogFragment.adapter.createSelectionTracker(this, multipleSelection, trackerId)
            this@ListDialogFragment.adapter.selectionTracker = tracker

            // Keys are SelectOption values themselves, as the key provider and the Parcelable
            // storage type show. So preselection depends on how SelectOption compares for
            // equality.
            tracker.setItemsSelected(selectedItems, true)

            // The observer is added after preselection, so it does not see the initial
            // setItemsSelected call.
            tracker.addObserver(ListDialogSelectionObserver(this@ListDialogFragment, tracker))
        }

        // Set initial data, notify dataset changed
        items.also { list ->
            searchContainer?.visibility = android.view.View.VISIBLE.takeIf { list.size >= itemsBeforeEditor && !multipleSelection } ?: android.view.View.GONE

            // adapter.items keeps the full list and adapter.listItems the shown subset, and both
            // start equal. Example: with itemsBeforeEditor 12 and single selection, 15 items show
            // the search box and 10 items hide it.
            adapter.items.clear()
            adapter.items.addAll(list)
            adapter.listItems.clear()
            adapter.listItems.addAll(adapter.items)
            adapter.notifyDataSetChanged()
        }

        // Adjust dialog size
        dialog?.window?.attributes = dialog?.window?.attributes.apply {
            // Sizes come from the system display metrics, not from the window. Example: a width of
            // 1080 px gives a dialog width of 972 px.
            val metrics = android.content.res.Resources.getSystem().displayMetrics
            (0.9 * metrics.widthPixels).toInt().let { this?.width = it }
            (0.9 * metrics.heightPixels).toInt().let { this?.height = it }
        }

        // Pan dialog when keyboard appears
        dialog?.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * Posting defers the focus request until the view has been laid out. Nothing happens if the
     * fragment is not added or has no view.
     */
    fun showKeyboardDeferred() {
        if (isAdded) {
            view?.post {
                searchEditor?.let { editor ->
                    editor.requestFocus()
                    val imm = editor.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editor, 0)
                }
            }
        }
    }

    /**
     * Builds a tracker keyed by SelectOption, with Parcelable storage, so the selection can be
     * kept in instance state. ListSelectionPredicate is built from multipleSelection and decides
     * which selections are allowed.
     */
    private fun ListItemAdapter.createSelectionTracker(recyclerView: androidx.recyclerview.widget.RecyclerView, multipleSelection: Boolean, trackerId: String): SelectionTracker<SelectOption> {
        val keyProvider = ListItemKeyProvider(this)
        val detailsLookup = ListItemDetailsLookup(recyclerView)
        return SelectionTracker.Builder(
            trackerId,
            recyclerView,
            keyProvider,
            detailsLookup,
            StorageStrategy.createParcelableStorage(
                SelectOption::class.java
            )
        ).withSelectionPredicate(
            ListSelectionPredicate(multipleSelection)
        ).build()
    }

    /**
     * Any view attached to the dialog's window can be passed, since only its window token and
     * context are used. Focus is cleared after the keyboard is hidden.
     */
    fun hideKeyboard(view: android.view.View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

}
