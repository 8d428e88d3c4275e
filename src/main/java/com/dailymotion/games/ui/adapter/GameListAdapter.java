/*
 * Binds Game items to GameItemView rows on top of RecyclerViewAdapterBase, whose getItem supplies
 * the game at each position.
 */
package com.dailymotion.games.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.ui.view.GameItemView;
import com.dailymotion.games.ui.view.GameItemView_;
import com.dailymotion.games.ui.view.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class GameListAdapter extends RecyclerViewAdapterBase<Game, GameItemView> {

    /**
     * Injected context used only to build the row views.
     */
    @RootContext
    Context context;

    @Override
    protected GameItemView onCreateItemView(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is the same kind of view.
        return GameItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<GameItemView> viewHolder, int position) {
        GameItemView gameItemView = viewHolder.getView();
        Game game = getItem(position);
        gameItemView.bind(game);
    }

}
