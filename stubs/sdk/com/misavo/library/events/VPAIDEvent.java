/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * An ad event: its VPAID type ("AdLoaded", "AdError", ...) and, once dispatched, its metadata
 * (the adapter it came from).
 */
package com.misavo.library.events;

import com.misavo.library.adapters.AdapterType;

public class VPAIDEvent {

    public static class MetaData {

        private final AdapterType adapter;

        public MetaData(AdapterType adapter) {
            this.adapter = adapter;
        }

        public AdapterType getAdapter() {
            return adapter;
        }
    }

    private final String type;
    private MetaData metaData = new MetaData(null);

    public VPAIDEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        return "VPAIDEvent[type=" + type + "]";
    }
}
