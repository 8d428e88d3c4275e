package com.dailymotion.games.ui.events;

import com.dailymotion.games.core.api.model.Video;

import lombok.Value;

/**
 * The video the Video screen shows.
 */
@Value
public class VideoDetailEvent {
    Video video;
}
