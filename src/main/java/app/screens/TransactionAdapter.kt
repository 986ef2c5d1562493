/*
 * Lists point transactions in a RecyclerView. The owner fills the public transactions list, each
 * row inflates the transaction item layout through BaseViewHolder, and binding writes the date,
 * site and signed value. This class calls no notify method, so whoever changes the list must tell
 * the adapter.
 */
package app.screens

import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.imocarwash.belux.R
import com.vallera.podifi.android.sdk.model.Transaction

/** The points card's transaction history: one row per transaction with its date, site and points. */
class TransactionAdapter : RecyclerView.Adapter<TransactionAdapter.TransactionHolder>() {
    val transactions = ArrayList<Transaction>()

    class TransactionHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.points_transaction_item) {
        val dateView: TextView = itemView.findViewById(R.id.points_transaction_date)
        val siteView: TextView = itemView.findViewById(R.id.points_transaction_site)
        val valueView: TextView = itemView.findViewById(R.id.points_transaction_value)
    }

    override fun getItemCount(): Int = transactions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionHolder = TransactionHolder(parent)

    override fun onBindViewHolder(holder: TransactionHolder, position: Int) {
        val transaction = transactions[position]
        val date = transaction.transactionDate
        // The date uses the device's locale date format. A null date writes empty text, so a
        // recycled row never keeps an older date.
        holder.dateView.text = if (date != null) DateFormat.getDateFormat(holder.itemView.context).format(date) else ""
        holder.siteView.text = transaction.site ?: ""
        val value = transaction.value
        // Positive values get a plus sign: 25 shows "+25", while 0 shows "0" and -10 shows "-10".
        holder.valueView.text = if (value > 0) "+$value" else value.toString()
    }
}
