package com.lorraro.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments that DomandActivity pages through.
 */
public class FragmentBase extends Fragment {
}
