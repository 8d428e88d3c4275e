package com.dailymotion.games.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that only carries its item view, typed, for the adapters to bind.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private final V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }
}
