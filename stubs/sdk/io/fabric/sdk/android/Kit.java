/*
 * Stand-in for Fabric's Kit type (the crash-reporting SDK), which no package registry here
 * serves: the common type of what Fabric.with(...) is started with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
