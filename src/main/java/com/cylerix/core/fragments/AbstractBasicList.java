package com.cylerix.core.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the list screens.
 */
public abstract class AbstractBasicList extends Fragment {
}
