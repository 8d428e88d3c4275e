/*
 * Immutable Lombok value that wraps one video, with a getter and equality.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Video;

import lombok.Value;

@Value
public class VideoMoreDetailEvent {
    Video video;
}
