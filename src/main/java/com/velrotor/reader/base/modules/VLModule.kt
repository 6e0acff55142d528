package com.velrotor.reader.base.modules

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.model.json.configuration.RegionConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.tracking.TrackingUtilities

/**
 * One module of a module page: it creates and binds its own view holder.
 */
abstract class VLModule<VH : ModuleViewHolder, C : ModuleItemConfiguration> {
    lateinit var moduleConfiguration: C

    /** The fragment that shows this module. */
    var moduleContainer: Fragment? = null

    var regionConfiguration: RegionConfiguration? = null

    open var viewType: Int = 0

    abstract fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun bindViewHolder(holder: VH, position: Int)

    abstract fun onAttach(holder: VH)

    abstract fun onDeAttach(holder: VH)

    fun trackingModuleAction(title: String?) {
        TrackingUtilities.trackModuleAction(title)
    }
}
