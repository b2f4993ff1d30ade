/*
 * Adds nothing of its own on top of BaseFragment.
 */
package com.zalsarel.android.mo.fragment;

public abstract class BaseListFragment extends BaseFragment {
}
