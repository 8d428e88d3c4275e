/*
 * Has no fields, so Lombok's generated equals treats every instance as equal.
 */
package com.dailymotion.games.events;

import lombok.Data;

@Data
public final class LocalesRequestEvent {

}
