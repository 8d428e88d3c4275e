/*
 * Immutable Lombok value; @Value makes the single video field private and final with a getter.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Video;

import lombok.Value;

@Value
public class VideoMoreDetailRequestEvent {
    Video video;
}
