/*
 * Declares an empty class with no fields or methods.
 */
package com.zalsarel.android.mo.util;

public class HealthEstimator {

}
