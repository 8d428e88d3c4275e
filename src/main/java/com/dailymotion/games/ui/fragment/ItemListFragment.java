package com.dailymotion.games.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dailymotion.games.R;
import com.dailymotion.games.ui.adapter.ListAdapterWrapperWithLoader;
import com.dailymotion.games.ui.adapter.ListAdapterWrapperWithLoader_;
import com.dailymotion.games.ui.adapter.RecyclerViewAdapterBase;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * A list loaded page by page. The first page (pages are 1-based) is asked for when the list is
 * shown, the next one when the list is scrolled to its end and the last answer said there is
 * more. While a page loads, the loader row ends the list. Subclasses ask for a page and hand each
 * answer to onPageLoaded.
 */
@EFragment
public abstract class ItemListFragment<T> extends BaseFragment {

    @ViewById(R.id.item_list)
    RecyclerView recyclerView;

    private RecyclerViewAdapterBase<T, ?> adapter;
    private ListAdapterWrapperWithLoader adapterWithLoader;

    /**
     * The last page taken, 0 before the first answer.
     */
    private int lastPage = 0;
    private boolean hasMore = false;
    /**
     * The page asked for and not answered yet, 0 when none.
     */
    private int pendingPage = 0;

    /**
     * Scroll callbacks must not change the adapter, so the check runs after them. Only a resumed
     * list, on the bus, can take the answer.
     */
    private final Runnable loadMoreIfAtEnd = new Runnable() {
        @Override
        public void run() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (isResumed() && hasMore && pendingPage == 0
                    && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                loadPage(lastPage + 1);
            }
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // The loader row is not an item.
            if (position != RecyclerView.NO_POSITION && adapterWithLoader.isItemType(position)) {
                onItemClick(adapter.getItem(position));
            }
        }
    };

    @SuppressWarnings("unchecked")
    @AfterViews
    void setUpList() {
        // The items outlive the view, so a new view shows the pages already loaded.
        if (adapter == null) {
            adapter = createAdapter();
            adapterWithLoader = ListAdapterWrapperWithLoader_.getInstance_(getActivity());
            adapterWithLoader.registerAdapter((RecyclerView.Adapter) adapter);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterWithLoader);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called after a layout that changed the visible rows, so a page too short to
                // fill the list brings the next one.
                recyclerView.post(loadMoreIfAtEnd);
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(itemClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (lastPage == 0 && pendingPage == 0) {
            loadPage(1);
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        // Off the bus the answer is missed, so the page is asked for again later.
        if (pendingPage != 0) {
            pendingPage = 0;
            adapterWithLoader.hideLoader();
        }
    }

    /**
     * Empties the list and loads it again from the first page.
     */
    protected void reload() {
        lastPage = 0;
        hasMore = false;
        adapter.clear();
        loadPage(1);
    }

    protected void loadNextPage() {
        loadPage(lastPage + 1);
    }

    /**
     * Takes the answer for the page being loaded: the first page replaces the items, the others
     * are appended. Returns false, taking nothing, for any other page.
     */
    protected boolean onPageLoaded(int page, boolean hasMore, List<T> items) {
        if (page != pendingPage) {
            return false;
        }
        pendingPage = 0;
        adapterWithLoader.hideLoader();
        lastPage = page;
        this.hasMore = hasMore;
        if (page == 1) {
            adapter.setItems(items);
        } else {
            adapter.addItems(items);
        }
        return true;
    }

    private void loadPage(int page) {
        if (pendingPage == 0) {
            adapterWithLoader.showLoader();
        }
        pendingPage = page;
        requestPage(page);
    }

    protected abstract RecyclerViewAdapterBase<T, ?> createAdapter();

    /**
     * Asks for the page, whose answer comes back through onPageLoaded.
     */
    protected abstract void requestPage(int page);

    protected abstract void onItemClick(T item);
}
