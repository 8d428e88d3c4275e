package com.dailymotion.games.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dailymotion.games.ui.view.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items of a list and wraps each item view built by the subclass in a ViewWrapper.
 * Every change of the items is notified, so a wrapping adapter follows it.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    protected final List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces every item.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends the items after the current ones, e.g. the next page.
     */
    public void addItems(List<T> newItems) {
        int positionStart = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(positionStart, newItems.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);
}
