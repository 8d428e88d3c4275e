/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * A listener AdView.addEventListener(type, listener) registers for one event type.
 */
package com.misavo.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
