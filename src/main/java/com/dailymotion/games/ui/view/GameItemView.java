/*
 * Shows one game as a list row: bind loads the game's cover URL into the cover image through
 * Picasso and puts its title in the text view. Both views are looked up by id in item_game and
 * assigned by AndroidAnnotations before setUpRow runs, so bind must not be called before then,
 * while cover and title are still null.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Game;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A row of the games list: cover and title.
 */
@EViewGroup(R.layout.item_game)
public class GameItemView extends LinearLayout {

    @ViewById(R.id.item_game_cover)
    ImageView cover;

    @ViewById(R.id.item_game_title)
    TextView title;

    public GameItemView(Context context) {
        super(context);
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void setUpRow() {
        // Built in code, not inflated: the row takes the list's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called again each time a row is reused; Picasso ties the load to the ImageView, so an
     * earlier load still pending for this row is replaced by this one.
     */
    public void bind(Game game) {
        Picasso.with(getContext()).load(game.getCoverUrl()).into(cover);
        title.setText(game.getTitle());
    }
}
