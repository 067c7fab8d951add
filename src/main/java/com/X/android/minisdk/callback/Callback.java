/*
 * Declares an empty interface with no methods; Updater keeps a field of this type.
 */
package com.X.android.minisdk.callback;

public interface Callback {

}
