/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * The adapter an event came from, named as the adapter's getTAG().
 */
package com.misavo.library.adapters;

public enum AdapterType {
    GIMA
}
