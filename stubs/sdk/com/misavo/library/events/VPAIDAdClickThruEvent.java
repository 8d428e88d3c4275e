/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * The "AdClickThru" event: the URL to open (playerHandles: whether the player opens it itself;
 * not kept, the app reads only the URL).
 */
package com.misavo.library.events;

public class VPAIDAdClickThruEvent extends VPAIDEvent {

    private final String url;

    public VPAIDAdClickThruEvent(boolean playerHandles, String url) {
        super("AdClickThru");
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
