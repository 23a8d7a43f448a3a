// Stand-in for the FragmentBackHandler library (own code): a support Fragment that may take the back key;
// the activity asks the current one first.
package com.github.ikidou.fragmentBackHandler;

import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

    /** Returns true when the fragment has handled the back key itself. */
    public abstract boolean interceptBackPressed();
}
