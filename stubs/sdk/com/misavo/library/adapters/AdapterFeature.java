/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * What AbstractAdapter.supportsFeature(...) is asked about; the app asks about none.
 */
package com.misavo.library.adapters;

public enum AdapterFeature {
}
