/*
 * Lists the bundled Open Sans font files as asset paths, each tied to one constant.
 */
package com.dailymotion.games.ui.typeface;

public enum SupportedTypefaces {

    /**
     * TypefaceManager uses each constant's ordinal as the typeface id, so order matters: 0 is
     * Light and 3 is Bold.
     */
    OPEN_SANS_LIGHT("fonts/OpenSans-Light.ttf"),
    OPEN_SANS_REGULAR("fonts/OpenSans-Regular.ttf"),
    OPEN_SANS_SEMIBOLD("fonts/OpenSans-Semibold.ttf"),
    OPEN_SANS_BOLD("fonts/OpenSans-Bold.ttf");

    private final String path;

    public String getPath() {
        return path;
    }

    private SupportedTypefaces(String path) {
        this.path = path;
    }
}
