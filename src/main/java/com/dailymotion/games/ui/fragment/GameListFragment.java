/*
 * Loads the games page by page over the bus: each page request is posted as an event, and the
 * GameListEvent that answers it is handed to ItemListFragment, which keeps it only if it is for
 * the page still pending.
 */
package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.events.GameListEvent;
import com.dailymotion.games.events.GameListRequestEvent;
import com.dailymotion.games.ui.activity.GameActivity_;
import com.dailymotion.games.ui.adapter.GameListAdapter_;
import com.dailymotion.games.ui.adapter.RecyclerViewAdapterBase;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;

/**
 * The games; a tap opens the Game screen with the game.
 */
@EFragment(R.layout.fragment_item_list)
public class GameListFragment extends ItemListFragment<Game> {

    @Override
    protected RecyclerViewAdapterBase<Game, ?> createAdapter() {
        return GameListAdapter_.getInstance_(getActivity());
    }

    @Override
    protected void requestPage(int page) {
        // The answer comes back as a GameListEvent, which reaches this fragment only while it is
        // resumed and registered on the bus.
        bus.post(new GameListRequestEvent(page));
    }

    @Override
    protected void onItemClick(Game game) {
        GameActivity_.intent(getActivity()).game(game).start();
    }

    @Subscribe
    public void onGameList(GameListEvent event) {
        // The games list has no query to match, so any GameListEvent is passed on, and
        // onPageLoaded drops answers for any page other than the pending one.
        onPageLoaded(event.getPage(), event.isHasMore(), event.getGames());
    }
}
