package com.cylerix.core.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the paginated list screens.
 */
public abstract class AbstractBasicListPagination extends Fragment {
}
