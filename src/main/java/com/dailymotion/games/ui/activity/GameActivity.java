/*
 * Screen for one game, which it receives as an intent extra. It adds a video list fragment for
 * that game once, shows the game's title on every resume, and reports a screen name built from
 * that title.
 */
package com.dailymotion.games.ui.activity;

import android.content.Intent;
import android.support.annotation.CallSuper;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.ui.fragment.VideoListByGameFragment;
import com.dailymotion.games.ui.fragment.VideoListByGameFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_games)
public class GameActivity extends BaseWithGlobalMenuActivity {

    @Extra
    protected Game game;

    @CallSuper
    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent returning the newest intent, before the base reports the new screen with
        // its game.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after the base's setTitle(null) during view setup, so the game title
        // replaces the home look each time the screen returns.
        if (game != null) {
            setTitle(game.getTitle());
        }
    }

    //
    // From Annotations
    //
    @AfterViews
    void setUpGameVideos() {
        // A screen recreated after a rotation already has the restored fragment in its container.
        if (getSupportFragmentManager().findFragmentById(R.id.game_fragment_container) != null) {
            return;
        }
        // The fragment receives the game through its builder argument.
        VideoListByGameFragment videoListByGameFragment = VideoListByGameFragment_.builder()
                .game(game)
                .build();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.game_fragment_container, videoListByGameFragment)
                .commit();
    }

    @Override
    protected String getReportScreenName() {
        // With no game extra, the format argument falls back to an empty title instead of
        // dereferencing null.
        return getString(R.string.report_screen_name_game, game != null ? game.getTitle() : "");
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_game);
    }
}
