/*
 * Abstract support Fragment declaring view setup, listener and data-load hooks for subclasses.
 */
package com.fentelor.activity.base;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

	public abstract void initView(View view);

	public abstract void initListener();

	public abstract void loadData();
}
