/*
 * Another blank pager page with no view of its own, like FragmentTab3.
 */
package es.garrevik.d4qf3;

import android.support.v4.app.Fragment;

public class FragmentTab4 extends Fragment {
}
