/*
 * Holds the views of a teaser module layout, looked up once from the root view, together with the
 * item currently bound to it.
 */
package dk.velrotor.article_teaser

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.modules.ModuleViewHolder

class TeaserViewHolder (private val rootView: View) : ModuleViewHolder(rootView) {
    override fun getView() = rootView
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val tvTitleList: TextView = rootView.findViewById(R.id.tv_title_list)
    var tvSubtitle: TextView = rootView.findViewById(R.id.tv_subtitle)
    val constraintLayout: ConstraintLayout = rootView.findViewById(R.id.constraint_layout)
    /**
     * Null until an item is assigned to this holder.
     */
    var provisionalItem: ProvisionalItem? = null
}
