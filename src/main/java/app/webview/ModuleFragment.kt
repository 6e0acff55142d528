/*
 * Builds a page of modules each time its view is created: the fragment arguments give the module
 * configurations, the application's module factory turns them into modules, and a vertical
 * RecyclerView shows them through an adapter that hands every row callback to its module. A click
 * on the optional info button goes to the activity through ModulesPagesContainer.Callbacks.
 */
package app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import dk.ixleto.reader.ApplicationWrapper
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.R

/**
 * A page that shows the modules of its configuration ("configuration.key") in recyclerView, and
 * the info button when its tab ("parent.configuration.key") has one.
 */
abstract class ModuleFragment : Fragment() {
    abstract val recyclerView: RecyclerView?

    var modules: List<VLModule<*, *>> = emptyList()
        /**
         * Replaced only in onViewCreated, so it stays empty until the first view exists.
         */
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument, or one that is not a list, gives an empty page instead of an error.
        @Suppress("UNCHECKED_CAST")
        val configurations = arguments?.getSerializable("configuration.key") as? List<ModuleItemConfiguration> ?: emptyList()
        val factory = (requireActivity().application as ApplicationWrapper).moduleFactory
        // Configurations the factory returns null for are dropped, so adapter positions count only
        // the created modules.
        modules = configurations.mapNotNull { factory.createModule(it) }
        modules.forEach { it.moduleContainer = this }
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = ModulesAdapter(modules)

        val parent = arguments?.getSerializable("parent.configuration.key") as? TabbarItemConfiguration
        // Without an infoButton the button keeps the layout's own visibility.
        if (parent?.infoButton != null) {
            view.findViewById<View>(R.id.info_button)?.apply {
                visibility = View.VISIBLE
                setOnClickListener { (activity as? ModulesPagesContainer.Callbacks)?.showInfoButtons() }
            }
        }
    }

    /** One view type per module, so that each module creates and binds its own holder. */
    @Suppress("UNCHECKED_CAST")
    private class ModulesAdapter(private val modules: List<VLModule<*, *>>) : RecyclerView.Adapter<ModuleViewHolder>() {
        private fun module(position: Int) = modules[position] as VLModule<ModuleViewHolder, *>

        override fun getItemCount() = modules.size

        /**
         * The position doubles as the view type, so each module creates its own holder, e.g.
         * position 2 builds through modules[2], and holders are never reused across modules.
         */
        override fun getItemViewType(position: Int) = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleViewHolder =
            module(viewType).createViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) =
            module(position).bindViewHolder(holder, position)

        /**
         * itemViewType is the position the holder was created for, which maps it back to its
         * module.
         */
        override fun onViewAttachedToWindow(holder: ModuleViewHolder) =
            module(holder.itemViewType).onAttach(holder)

        override fun onViewDetachedFromWindow(holder: ModuleViewHolder) =
            module(holder.itemViewType).onDeAttach(holder)
    }
}
