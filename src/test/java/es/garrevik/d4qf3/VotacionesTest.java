/*
 * Robolectric tests of the app's screens. A local HttpServer serves stubs/actos.json, and each
 * test routes plain HTTP to it through the http.proxyHost and http.proxyPort properties, so the
 * app's own feed URL reaches it unchanged. setUp also fakes the device id. Launch tests go through
 * launch(), which waits for the start dialog before the adapter is read. The Boletines tests drive
 * its JavaScript bridge by reflection, and the Encuesta tests call its WebViewClient directly.
 */
package es.garrevik.d4qf3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import es.garrevik.d4qf.R;

@RunWith(RobolectricTestRunner.class)
public class VotacionesTest {
	/**
	 * Started once for the whole class and shared by every test.
	 */
	private static HttpServer feed;

	// The feed server: the example feed of stubs/ at the adapter's path, reached as the app's proxy
	@BeforeClass
	public static void startFeed() throws Exception {
		final byte[] actos = Files.readAllBytes(Paths.get("stubs/actos.json"));
		// Port 0 lets the system pick a free port, read back in setUp.
		feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/app/index.php", e -> {
			// The declared length equals the file size, so the body is complete when the exchange
			// closes.
			e.sendResponseHeaders(200, actos.length);
			e.getResponseBody().write(actos);
			e.close();
		});
		feed.start();
	}

	@AfterClass
	public static void stopFeed() {
		feed.stop(0);
	}

	@Before
	public void setUp() {
		// Runs before every test, so the proxy port that
		// unreachableFeedLeavesNoActosAndClosesDialog breaks is restored for the next one.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + feed.getAddress().getPort());
		// Tests that check URLs expect this id as uid=uid-7.
		host("uid-7");
	}

	// The host's part: the device id that the telephony service gives
	static void host(String uid) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(uid);
	}

	// Launches the app as Android would and waits for the feed
	static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent gives the activity the same intent a real start would.
		Intent lanzar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, lanzar).setup().get();
		// The latest dialog right after setup is the one the app shows while the feed loads.
		Dialog pd = ShadowDialog.getLatestDialog();
		// Up to 200 rounds of 25 ms, about 5 seconds; each round idles the main looper so work
		// posted back to it can run and close the dialog.
		for (int i = 0; i < 200 && !shadowOf(pd).hasBeenDismissed(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(pd).hasBeenDismissed());
		return main;
	}

	static ViewPagerAdapter adapter(MainActivity main) {
		return (ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
	}

	@Test
	public void mainShowsFivePagesAndTheirButtonsOpenScreens() throws Exception {
		MainActivity main = launch();
		assertEquals(5, adapter(main).getCount());
		assertTrue(adapter(main).getItem(4) instanceof FragmentTab5);
		assertOpens(main, R.string.boletin, Boletines.class);
		assertOpens(main, R.string.encuesta, Encuesta.class);
	}

	// Clicks the button that the pager shows with that text
	private void assertOpens(MainActivity main, int texto, Class<?> pantalla) {
		ArrayList<View> botones = new ArrayList<View>();
		// Both buttons are found without swiping, so both pages must be among those the pager has
		// already created.
		main.getWindow().getDecorView().findViewsWithText(botones, main.getString(texto), View.FIND_VIEWS_WITH_TEXT);
		// If no view has the text, get(0) throws and the test fails.
		botones.get(0).performClick();
		// getNextStartedActivity removes the intent it returns, so the second check sees the
		// Encuesta start, not the earlier Boletines one.
		assertEquals(pantalla.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void feedFillsActosAndClosesDialog() throws Exception {
		// Two actos, and the first one's first noticia at 10:00, are what stubs/actos.json holds;
		// changing that file changes these numbers.
		ArrayList<Object_Acto> actos = adapter(launch()).array_actos;
		assertEquals(2, actos.size());
		// noticias_map is private, so it is read by reflection.
		Field map = Object_Acto.class.getDeclaredField("noticias_map");
		map.setAccessible(true);
		HashMap<String, String> noticia = ((ArrayList<HashMap<String, String>>) map.get(actos.get(0))).get(0);
		assertEquals("10:00", noticia.get("hora"));
	}

	@Test
	public void unreachableFeedLeavesNoActosAndClosesDialog() throws Exception {
		// The port is free only while this socket holds it; once it is closed nothing listens
		// there, so the feed request fails and the parser gives an empty object.
		try (ServerSocket libre = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + libre.getLocalPort());
		}
		assertTrue(adapter(launch()).array_actos.isEmpty());
	}

	private Object bridge(Boletines boletines) {
		// The bridge is the object the activity registered on webView1 under the name
		// LocalStorage.
		return shadowOf((WebView) boletines.findViewById(R.id.webView1)).getJavascriptInterface("LocalStorage");
	}

	/**
	 * Methods are matched by name alone, and the first with that name is called.
	 */
	private static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				// setAccessible lets public methods be invoked even when the bridge's class is not
				// public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void ballotLoadsItsPageWithTheDeviceId() throws Exception {
		Boletines boletines = Robolectric.setupActivity(Boletines.class);
		WebView web = boletines.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/htdocs/index.html?uid=uid-7", shadowOf(web).getLastLoadedUrl());
		boletines.getAssets().open("htdocs/index.html").close();
	}

	@Test
	public void bridgeInsertsUpdatesRemovesAndClears() throws Exception {
		Object ls = bridge(Robolectric.setupActivity(Boletines.class));
		// The second setItem must replace the first value, leaving one entry for the key.
		call(ls, "setItem", "voto", "A");
		call(ls, "setItem", "voto", "B");
		assertEquals("B", call(ls, "getItem", "voto"));
		call(ls, "removeItem", "voto");
		assertNull(call(ls, "getItem", "voto"));
		// clear must remove every key, not just the last one set.
		call(ls, "setItem", "otro", "C");
		call(ls, "clear");
		assertNull(call(ls, "getItem", "otro"));
	}

	@Test
	public void bridgeIgnoresNullKey() throws Exception {
		Object ls = bridge(Robolectric.setupActivity(Boletines.class));
		call(ls, "setItem", null, "E");
		// The cast makes null a single argument; uncast, varargs would take it as the whole array
		// and invoke would get no arguments.
		call(ls, "removeItem", (Object) null);
		assertNull(call(ls, "getItem", (Object) null));
	}

	@Test
	public void backOnBallotAsksBeforeLeaving() {
		Boletines boletines = Robolectric.setupActivity(Boletines.class);
		// Keys other than back are not handled and return false.
		assertFalse(boletines.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(boletines.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Votaciones 2014", shadowOf(dialogo).getTitle().toString());
		// The negative button only closes the dialog; idling runs its click handling before the
		// check.
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(boletines.isFinishing());
		// Each back press shows a new dialog, so the latest one is fetched again.
		boletines.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(boletines.isFinishing());
	}

	@Test
	public void surveyLoadsLinksInPlaceWithTheDeviceId() {
		Encuesta encuesta = Robolectric.setupActivity(Encuesta.class);
		// mWebView is read directly from the activity.
		WebView web = encuesta.mWebView;
		assertEquals("https://encuestas.votaciones.example/calameo.php", shadowOf(web).getLastLoadedUrl());
		WebViewClient cliente = shadowOf(web).getWebViewClient();
		// Returning true after loading the link itself keeps navigation inside the WebView.
		assertTrue(cliente.shouldOverrideUrlLoading(web, "http://encuestas.votaciones.example/a.php"));
		assertEquals("http://encuestas.votaciones.example/a.php", shadowOf(web).getLastLoadedUrl());
		// Captured before onPageStarted, so this is the loading dialog that onPageFinished must
		// hide.
		Dialog cargando = ShadowDialog.getLatestDialog();
		// A started page without uid is reloaded with ?uid= and the device id appended.
		cliente.onPageStarted(web, "http://encuestas.votaciones.example/a.php", null);
		assertEquals("http://encuestas.votaciones.example/a.php?uid=uid-7", shadowOf(web).getLastLoadedUrl());
		cliente.onPageFinished(web, "http://encuestas.votaciones.example/a.php?uid=uid-7");
		assertFalse(cargando.isShowing());
	}

	@Test
	public void surveyAddsUidOnlyWhereMissing() {
		Encuesta encuesta = Robolectric.setupActivity(Encuesta.class);
		WebViewClient cliente = shadowOf(encuesta.mWebView).getWebViewClient();
		// A URL that already has a query gets &uid= instead of ?uid=.
		cliente.onPageStarted(encuesta.mWebView, "http://e.example/b.php?x=1", null);
		assertEquals("http://e.example/b.php?x=1&uid=uid-7", shadowOf(encuesta.mWebView).getLastLoadedUrl());
		// A URL that already carries uid= is not reloaded, so the last loaded URL stays the
		// previous one.
		cliente.onPageStarted(encuesta.mWebView, "http://e.example/c.php?uid=9", null);
		assertEquals("http://e.example/b.php?x=1&uid=uid-7", shadowOf(encuesta.mWebView).getLastLoadedUrl());
	}

	@Test
	public void backOnSurveyGoesBackOnlyInsideAPage() {
		Encuesta encuesta = Robolectric.setupActivity(Encuesta.class);
		KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// canGoBack is forced true, so only the URL decides whether back is handled in the page.
		shadowOf(encuesta.mWebView).setCanGoBack(true);
		// With a # part in the URL, back calls goBack once and returns true.
		encuesta.mWebView.loadUrl("http://e.example/d.php?uid=1#page2");
		assertTrue(encuesta.onKeyDown(KeyEvent.KEYCODE_BACK, atras));
		assertEquals(1, shadowOf(encuesta.mWebView).getGoBackInvocations());
		// Without a # part, back does not call goBack, so the count stays at 1.
		encuesta.mWebView.loadUrl("http://e.example/d.php?uid=1");
		encuesta.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
		assertEquals(1, shadowOf(encuesta.mWebView).getGoBackInvocations());
	}
}
