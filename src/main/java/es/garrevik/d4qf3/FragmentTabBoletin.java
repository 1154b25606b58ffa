/*
 * Pager page made of one button labelled with the string resource texto. Clicking it starts the
 * activity class pantalla from the hosting activity. The default shows Boletines, and subclasses
 * pick another screen from their own no-argument constructor.
 */
package es.garrevik.d4qf3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import es.garrevik.d4qf.R;

public class FragmentTabBoletin extends Fragment {
	private final Class<?> pantalla;
	private final int texto;

	/**
	 * The framework recreates fragments through the public no-argument constructor, so screen and
	 * label are fixed in constructors rather than kept in arguments.
	 */
	public FragmentTabBoletin() {
		this(Boletines.class, R.string.boletin);
	}

	// A page with one button that opens the given screen
	FragmentTabBoletin(Class<?> pantalla, int texto) {
		this.pantalla = pantalla;
		this.texto = texto;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button boton = new Button(getActivity());
		boton.setText(texto);
		boton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), pantalla));
			}
		});
		return boton;
	}
}
