/*
 * Shows the user's invites in a RecyclerView as a header row, a count row and one card per invite,
 * and starts an invite search each time the screen resumes. Arguments are read in onCreate under
 * class-name keys. The view and InviteAdapter are wired in onViewCreated. onResume shows a spinner
 * and hands a SearchCallback for this fragment to the SDK. InviteAdapter keeps only a weak
 * reference back to the fragment and reads the invite limit through it when binding, while
 * appendAddInviteButton puts an empty INVITE item at the end of a list while the limit leaves
 * room.
 */
package app.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.messages.SearchCallback
import app.ui.content.DetailViewHolderFactory.DetailViewHolder
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.utils.BundleUtils
import com.vallera.podifi.android.client.whitelabel.lib.utils.ConfirmationListener
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils
import com.vallera.podifi.android.sdk.model.Invite
import com.vallera.podifi.android.sdk.model.Search
import com.vallera.podifi.android.sdk.model.SearchResourceTypes
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

class InviteFragment : BaseFragment() {

    companion object {
        /**
         * Default limit passed to the "maximumInvitations" lookup when the count row is bound.
         */
        const val ZERO = 0
    }

    /**
     * Created in onViewCreated and null before that; the RecyclerView is given this same instance.
     */
    @JvmField
    var adapter: InviteAdapter? = null

    /**
     * Built from the class's full name plus a suffix; callers reach both keys through
     * keyDisplayAttributes and keyMenuKey when filling the arguments Bundle.
     */
    private val displayAttributesKey = InviteFragment::class.java.name + ".key.displayAttributes"
    private val menuImageKey: String = InviteFragment::class.java.name + ".key.menuImageKey"
    val keyDisplayAttributes: String get() = displayAttributesKey
    val keyMenuKey: String get() = menuImageKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both values are read from the arguments under the keys above; onCreate runs before
        // onViewCreated, so they are set before the view exists.
        openingAttributes = BundleUtils.orEmpty(arguments).getParcelable(displayAttributesKey)
        menuItemKey = BundleUtils.orEmpty(arguments).getString(menuImageKey)
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume from the application's last known location and limited to the
        // invite resource type, so coming back to the screen runs the search again.
        val search = Search.Builder()
                .setLocation(whiteLabelApplication.lastLocation)
                .addType(SearchResourceTypes.inviteType())
                .build()

        // The spinner is shown before the request is issued.
        showSpinner()
        whiteLabelApplication.sdk.search(
                SearchCallback(this@InviteFragment), search)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = InviteAdapter(this)

        (view.findViewById<View>(R.id.invite_list) as RecyclerView).run {
            // Inside run, a bare adapter would name the RecyclerView's own property, so the
            // fragment's field has to be reached through this@InviteFragment.
            layoutManager = LinearLayoutManager(this@InviteFragment.context)
            adapter = this@InviteFragment.adapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite, container, false)
    }

    override fun title(): String? {
        return getLocalizedString(R.string.EE_INVITES_TITLE)
    }

    /**
     * Ordinals double as RecyclerView view types, so reordering the entries changes the type
     * numbers the adapter hands out.
     */
    enum class Section {
        HEADER,
        INVITE_COUNT,
        INVITE
    }

    /**
     * invite is null for HEADER and INVITE_COUNT rows and for the empty slot added by
     * appendAddInviteButton.
     */
    class InviteItem(val section: Section, @JvmField val invite: Invite?)

    internal interface InviteActionListener {
        fun onInviteCancelClicked(invite: Invite, viewHolder: ConfirmationListener)
    }

    class InviteAdapter(fragment: InviteFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A weak reference does not keep the fragment alive; once the fragment is collected,
         * onBindViewHolder leaves the row unbound.
         */
        @JvmField
        val fragmentRef = WeakReference<InviteFragment>(fragment)
        /**
         * Copy-on-write list: each change copies the backing array, and iterations see a snapshot
         * taken when they start.
         */
        var items = CopyOnWriteArrayList<InviteItem>()

        override fun getItemCount(): Int {
            Timber.d("Returning item count: %s", items.size)
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].section.ordinal
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Maps the view type back by ordinal; an unknown number falls back to INVITE instead
            // of failing.
            val section = Section.values().firstOrNull {
                it.ordinal == viewType
            } ?: Section.INVITE

            val inflater = LayoutInflater.from(parent.context)
            Timber.d("creating view holder for section $section")
            return when (section) {
                Section.HEADER ->
                    DetailViewHolder(inflater.inflate(R.layout.fragment_invite_header, parent, false))
                Section.INVITE_COUNT ->
                    DetailViewHolder(inflater.inflate(R.layout.fragment_invite_count, parent, false))
                Section.INVITE ->
                    DetailViewHolder(inflater.inflate(R.layout.card_invite, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val section = item.section
            Timber.d("Binding view holder for position: $position section: $section")

            val fragment = fragmentRef.get()
            if (fragment != null) {
                when (section) {
                    Section.HEADER -> {
                        // do nothing, this view has no content.
                    }
                    Section.INVITE_COUNT -> {
                        // Example: with maximumInvitations set to 5, the localized format string
                        // receives 5; without the preference it receives 0.
                        val inviteCount = holder.itemView.findViewById<TextView>(R.id.invite_count)
                        val maxInvitations = fragment.whiteLabelApplication.appCache.configuration.preferences.getInt("maximumInvitations", InviteFragment.Companion.ZERO)
                        inviteCount.text = String.format(fragment.getLocalizedString(R.string.EE_INVITES_COUNT), maxInvitations)
                    }
                    Section.INVITE -> {
                        val invite = item.invite
                        val clickListener = InviteClickListener(this, invite)
                        val itemView = holder.itemView
                        val inviteName = itemView.findViewById<TextView>(R.id.invite_name)
                        val inviteStatus = itemView.findViewById<TextView>(R.id.invite_status)
                        // Holders are recycled, so the texts, the click listener and the two
                        // optional views are reset before the row is filled again.
                        inviteName.text = null
                        inviteStatus.text = null
                        var padding = false
                        itemView.setOnClickListener(null)
                        itemView.findViewById<View>(R.id.invite_add).visibility = View.GONE
                        itemView.findViewById<View>(R.id.invite_status).visibility = View.GONE

                        // A null invite, or one without a name, is shown as a "+" add slot.
                        if (null == invite || invite.name == null) {
                            val inviteAdd = itemView.findViewById<TextView>(R.id.invite_add)
                            inviteAdd.visibility = View.VISIBLE
                            inviteAdd.text = "+"
                            padding = true
                        } else {
                            inviteName.text = invite.name

                            // The comparison ignores case; any other status, including null, shows
                            // the pending label.
                            if ("Accepted".equals(invite.status, ignoreCase = true)) {
                                padding = true
                            } else {
                                inviteStatus.visibility = View.VISIBLE
                                inviteStatus.text = StringUtils.getString(itemView.context, R.string.EE_INVITE_STATUS_PENDING)
                            }
                        }

                        // Set on every invite row, including the add slot, where the listener
                        // holds a null invite.
                        itemView.setOnClickListener(clickListener)

                        if (padding) {
                            // Converts 20dp to pixels: at density 2.0 this gives 40px on each
                            // side.
                            val paddingPx = (20 * itemView.context.resources.displayMetrics.density).toInt()
                            itemView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
                        }
                    }
                }
            }
        }
    }

    fun appendAddInviteButton(inviteItems: MutableList<InviteItem>) {
        // Example: header, count and three invites make 5 items and a quota of 3; with
        // maximumInvitations 5, 3 < 5 and a slot may be added.
        val itemQuota = inviteItems.size - 2 // account for the non-invite list items
        // An empty list is skipped. The limit comes from the app settings preferences with a
        // default of 0, so when the setting is missing nothing is appended.
        if (0 < inviteItems.size && itemQuota < whiteLabelApplication.getAppSettings().preferences.getInt("maximumInvitations", 0)) {
            // Only the last item is checked, so a list that already ends in the empty slot is left
            // alone when the method is called again.
            val finalInvite = inviteItems[inviteItems.size - 1]

            // last item is an invite or the invite count, not an empty invite slot
            if (finalInvite.invite != null || finalInvite.section == Section.INVITE_COUNT) {
                // Add button into last position
                inviteItems.add(InviteItem(Section.INVITE, null))
            }
        }
    }
}
