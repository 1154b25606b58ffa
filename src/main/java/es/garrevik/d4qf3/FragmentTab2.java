/*
 * Second pager page: the shared one-button page, here opening the Encuesta screen.
 */
package es.garrevik.d4qf3;

import es.garrevik.d4qf.R;

public class FragmentTab2 extends FragmentTabBoletin {
	public FragmentTab2() {
		super(Encuesta.class, R.string.encuesta);
	}
}
