/*
 * Holds the views of the points transactions layout: a text view shown when there are no
 * transactions, and the scrollable list of transactions.
 */
package app.screens

import android.view.ViewGroup
import android.widget.TextView
import com.imocarwash.belux.R
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.ConfigurableScrollRecyclerView

class TransactionsViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.points_transactions) {
    val noTransactionsView: TextView = itemView.findViewById<TextView>(R.id.noTransactions)
    val transactionsList: ConfigurableScrollRecyclerView = itemView.findViewById<ConfigurableScrollRecyclerView>(R.id.transactions)
}
