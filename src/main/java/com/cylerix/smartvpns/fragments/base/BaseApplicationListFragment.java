/*
 * Base fragment for plain application lists; onResume just calls the parent.
 */
package com.cylerix.smartvpns.fragments.base;

import com.cylerix.core.fragments.AbstractBasicList;

public abstract class BaseApplicationListFragment extends AbstractBasicList {

	@Override
	public void onResume() {
		super.onResume();
	}
}
