/*
 * RecyclerView adapter that lists saved Session entries by user name, with a delete control on
 * each row. Taps are reported through one optional ItemActionListener as an action code and a
 * position: 1 for tapping the name and 0 for tapping delete. With no listener set, taps do
 * nothing. getItem lets the listener map a reported position back to its Session.
 */
package cn.evmevex.eyuancomm.core.impl.skin.magic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.evmevex.eyuancomm.core.entity.Session
import cn.evmevex.support.ResUtils

class AccountListAdapter(private val items: List<Session>) :
    RecyclerView.Adapter<AccountListAdapter.AccountViewHolder>() {

    /**
     * action is 1 for a name tap and 0 for a delete tap.
     */
    interface ItemActionListener {
        fun onItemAction(action: Int, position: Int)
    }

    private var listener: ItemActionListener? = null

    fun getItem(position: Int): Session {
        return items[position]
    }

    /**
     * The click handlers capture the position given at bind time, so the reported position is the
     * one from this row's latest bind.
     */
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val session = items[position]
        holder.nameView.text = session.userName
        holder.deleteView.setOnClickListener {
            onDeleteClick(position, it)
        }
        holder.nameView.setOnClickListener {
            onItemClick(position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(
            LayoutInflater.from(parent.context).inflate(
                ResUtils.getResId(parent.context, "yyxx_account_list_item_magic", "layout"),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView =
            itemView.findViewById(ResUtils.getResId(itemView.context, "yyxx_tv_name", "id"))
        val deleteView: View =
            itemView.findViewById(ResUtils.getResId(itemView.context, "yyxx_iv_delete", "id"))
    }

    fun setListener(listener: ItemActionListener?) {
        this.listener = listener
    }

    private fun onItemClick(position: Int, v: View) {
        listener?.onItemAction(1, position)
    }

    private fun onDeleteClick(position: Int, v: View) {
        listener?.onItemAction(0, position)
    }

}
