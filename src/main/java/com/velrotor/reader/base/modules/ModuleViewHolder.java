package com.velrotor.reader.base.modules;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The view holder of one module in a module page.
 */
public abstract class ModuleViewHolder extends RecyclerView.ViewHolder {
    public ModuleViewHolder(View itemView) {
        super(itemView);
    }

    public abstract View getView();
}
