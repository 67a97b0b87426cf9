/*
 * Base fragment for paginated application lists; its onResume just calls through to the parent
 * class.
 */
package com.cylerix.smartvpns.fragments.base;

import com.cylerix.core.fragments.AbstractBasicListPagination;

public abstract class BaseApplicationPaginationListFragment extends AbstractBasicListPagination {
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
