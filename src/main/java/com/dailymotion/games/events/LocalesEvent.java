/*
 * Wraps a single list of locales; Lombok generates constructor, getter and equality.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Locale;

import java.util.List;

import lombok.Data;

@Data
public final class LocalesEvent {

    private final List<Locale> locales;
}
