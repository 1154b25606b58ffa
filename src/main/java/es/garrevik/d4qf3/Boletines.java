/*
 * Shows a bundled HTML page from the app's assets in a WebView, passing the device ID as the uid
 * query parameter, and gives the page's script a key/value store backed by SQLite through a Java
 * object registered under the name "LocalStorage". onCreate sets up cookies, the view settings and
 * the script bridge, then loads the page. The back key asks for confirmation before closing the
 * activity. Each bridge method opens a database from the LocalStorage helper and closes it again
 * before returning, so no connection is held between calls from the page.
 */
package es.garrevik.d4qf3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import es.garrevik.d4qf.R;

public class Boletines extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boletin);

		final TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// If getDeviceId returns null, string concatenation puts the text "null" into the uid
		// parameter.
		final String uid = tManager.getDeviceId();
		String direccion = "file:///android_asset/htdocs/index.html?uid=" + uid;

		// createInstance must run before getInstance, which fails when no instance has been
		// created.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		final WebView boletin = (WebView) findViewById(R.id.webView1);

		// This setting exists only from API 16, so the check keeps older devices from calling it;
		// it lets script in file URLs reach content from any origin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			boletin.getSettings().setAllowUniversalAccessFromFileURLs(true);
		}

		boletin.setWebChromeClient(new WebChromeClient());
		// Script in the page reaches the inner class as window.LocalStorage; on API 17 and later
		// only methods marked @JavascriptInterface are callable.
		boletin.addJavascriptInterface(new LocalStorageJavaScriptInterface(
				getApplicationContext()), "LocalStorage");

		final WebSettings webSettings = boletin.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// Points web databases at the app's own databases directory, the sibling of the files
		// directory.
		webSettings.setDatabasePath(getFilesDir().getParentFile().getPath()
				+ "/databases/");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);

		// Clearing history, form data and cache before the first load, together with
		// LOAD_NO_CACHE, makes each launch start from the bundled page without cached resources.
		boletin.clearHistory();
		boletin.clearFormData();
		boletin.clearCache(true);

		boletin.getSettings().setUseWideViewPort(true);
		boletin.loadUrl(direccion);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning true consumes the back key, so the activity stays open until "SI" is tapped;
        // "NO" has a null listener and only dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Votaciones 2014")
                    .setMessage("\ufffdEstas seguro de salir de las votaciones?").setPositiveButton("SI",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Boletines.this.finish();
                        }
                    }).setNegativeButton("NO", null).show();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }

    }

	/**
	 * The database field is overwritten by every call and closed before the call returns, so it
	 * never holds an open connection between calls.
	 */
	private class LocalStorageJavaScriptInterface {
		private Context mContext;
		private LocalStorage localStorageDBHelper;
		private SQLiteDatabase database;

		// Instantiate the interface and set the context
		LocalStorageJavaScriptInterface(Context c) {
			mContext = c;
			localStorageDBHelper = LocalStorage.getInstance(mContext);
		}

		// Web app calls this in order to get a value from the local storage
		// database
		@JavascriptInterface
		public String getItem(String key) {
			// Returns null for a null key or a missing row; column 1 is read because a null
			// projection returns all columns, and setItem writes _id first and value second.
			String value = null;
			if (key != null) {
				database = localStorageDBHelper.getReadableDatabase();
				Cursor c = database.query("local_storage_table", null,
						"_id = ?", new String[] { key }, null,
						null, null);
				if (c.moveToFirst()) {
					value = c.getString(1);
				}
				c.close();
				database.close();
			}
			return value;
		}

		// Web app calls this in order to insert a key/value pair into the local
		// storage database
		@JavascriptInterface
		public void setItem(String key, String value) {
			if (key != null && value != null) {
				// Works as an upsert: getItem closes its readable handle, so a writable one is
				// opened afterwards; a null value is ignored rather than removing the key.
				String oldValue = getItem(key);
				database = localStorageDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("_id", key);
				values.put("value", value);
				if (oldValue != null) {
					database.update("local_storage_table",
							values, "_id = ?", new String[] { key });
				} else {
					database.insert("local_storage_table",
							null, values);
				}
				database.close();
			}
		}

		// Web app calls this in order to delete a key/value pair from the local
		// storage
		// database
		@JavascriptInterface
		public void removeItem(String key) {
			// Deleting a key that has no row changes nothing.
			if (key != null) {
				database = localStorageDBHelper.getWritableDatabase();
				database.delete("local_storage_table",
						"_id = ?", new String[] { key });
				database.close();
			}
		}

		// Web app calls this in order to delete all key-value pairs from the
		// local storage database
		@JavascriptInterface
		public void clear() {
			// A null where clause deletes every row in the table.
			database = localStorageDBHelper.getWritableDatabase();
			database.delete("local_storage_table", null,
					null);
			database.close();
		}

	}
}
