/*
 * Declares an empty final class with no fields or methods.
 */
package com.X.android.minisdk;

public final class SdkResources {
}
