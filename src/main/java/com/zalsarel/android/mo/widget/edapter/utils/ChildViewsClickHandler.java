package com.zalsarel.android.mo.widget.edapter.utils;

/**
 * Handed to each new row so that its setter can register clicks on the row's child views.
 */
public class ChildViewsClickHandler {
}
