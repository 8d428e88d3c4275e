/*
 * Wraps another RecyclerView adapter and can append one loading row after its items. An observer
 * forwards the wrapped adapter's changes at the same positions, which holds because the loader can
 * only sit at the end. registerAdapter must run before counts, binding, showLoader or hideLoader,
 * since they all dereference wrappedAdapter.
 */
package com.dailymotion.games.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dailymotion.games.R;
import com.dailymotion.games.ui.view.ViewWrapper;

import org.androidannotations.annotations.EBean;

@EBean
public class ListAdapterWrapperWithLoader extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

    private boolean isLoaderEnabled = false;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public void registerAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.wrappedAdapter = adapter;
        this.wrappedAdapter.registerAdapterDataObserver(observer);
    }

    public void unregisterAdapter() {
        this.wrappedAdapter.unregisterAdapterDataObserver(observer);
        this.wrappedAdapter = null;
    }

    public void showLoader() {
        isLoaderEnabled = true;
        // The loader goes at index equal to the wrapped count: with 10 items it appears at
        // position 10 and getItemCount becomes 11.
        this.notifyItemInserted(this.wrappedAdapter.getItemCount());
    }

    public void hideLoader() {
        isLoaderEnabled = false;
        // Removes position wrapped-count, where showLoader put the loader.
        this.notifyItemRemoved(this.wrappedAdapter.getItemCount());
    }

    @Override
    public int getItemCount() {
        return isLoaderEnabled ? this.wrappedAdapter.getItemCount() + 1 : this.wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With the loader on and 10 wrapped items, position 10 is type 0 (loader) and 0 to 9 are
        // type 1. The wrapped adapter's own view types are never consulted; it always receives 1.
        return isLoaderEnabled && position >= this.wrappedAdapter.getItemCount() ? 0 : 1;
    }

    public boolean isItemType(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // The wrapped adapter creates every non-loader holder, so its rows keep their own
            // holder class.
            holder = this.wrappedAdapter.onCreateViewHolder(parent, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            // The progress row is held by a plain ViewWrapper and is never bound.
            holder = new ViewWrapper<View>(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isItemType(position)) {
            // Wrapped rows are bound at the same position because the loader only follows them.
            this.wrappedAdapter.onBindViewHolder(holder, position);
        }
    }
}
