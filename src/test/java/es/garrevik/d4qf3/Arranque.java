/*
 * Manual run that starts the app with a fixed device id and prints each pager page's class and the
 * number of actos received. It then saves a picture of the whole window to target/pantalla.png.
 */
package es.garrevik.d4qf3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as Android would (README: mvn test -Dtest=Arranque ...); surefire's default run skips it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
	@Test
	public void arrancar() throws Exception {
		// The id must be set before launch, since the app reads it while starting.
		VotacionesTest.host("356938035643809");
		// No feed server or proxy is set up here, so the count depends on how the run reaches the
		// feed; with none reachable it is 0 and launch still returns.
		MainActivity main = VotacionesTest.launch();
		ViewPagerAdapter adapter = VotacionesTest.adapter(main);
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("Página " + (i + 1) + ": " + adapter.getItem(i).getClass().getSimpleName());
		}
		System.out.println("Actos recibidos: " + adapter.array_actos.size());
		View pantalla = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw paint
		// real pixels.
		Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imagen));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Pantalla: target/pantalla.png");
	}
}
