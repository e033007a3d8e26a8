/*
 * Shows purchasable products in a RecyclerView, one row per product with its description and
 * price, and passes a tapped product to the listener given at construction. The ListAdapter diffs
 * each new list with AvailableProductItemCallback. onCreateViewHolder inflates a row and hands it
 * that listener, and onBindViewHolder fills the row from getItem.
 */
package com.calletro.plugin.login.funke

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.calletro.plugin.login.funke.service.BillingService

class IapProductsAdapter(
        context: Context,
        private val clickListener: ((BillingService.AvailableProduct) -> Unit)
) : ListAdapter<BillingService.AvailableProduct, IapProductsAdapter.IapViewHolder>(AvailableProductItemCallback()) {

    /**
     * Created when the first row is inflated, from the context given at construction.
     */
    private val layoutInflater by lazy { LayoutInflater.from(context) }

    class IapViewHolder(
            itemView: View,
            private val clickListener: ((BillingService.AvailableProduct) -> Unit)
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: BillingService.AvailableProduct) {
            // The listener is set again on each bind, so a recycled row reports the product it
            // shows now.
            itemView.setOnClickListener {
                clickListener(item)
            }

            itemView.findViewById<TextView>(R.id.purchase_product_title).apply {
                text = item.description
            }
            itemView.findViewById<TextView>(R.id.purchase_product_price).apply {
                text = item.price
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IapViewHolder =
            IapViewHolder(layoutInflater.inflate(R.layout.item_login_purchase_product, parent, false), clickListener)

    override fun onBindViewHolder(holder: IapViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class AvailableProductItemCallback : DiffUtil.ItemCallback<BillingService.AvailableProduct>() {

        /**
         * Both checks use ==, so a product not equal to its old one is handled as a removal plus
         * an insertion rather than an update in place.
         */
        override fun areItemsTheSame(oldItem: BillingService.AvailableProduct, newItem: BillingService.AvailableProduct) =
                oldItem == newItem

        override fun areContentsTheSame(oldItem: BillingService.AvailableProduct, newItem: BillingService.AvailableProduct) =
                oldItem == newItem
    }

}
