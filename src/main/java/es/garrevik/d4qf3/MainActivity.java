/*
 * Launcher activity: it inflates the main layout and gives its pager a ViewPagerAdapter, built
 * with this activity, that supplies the five pages.
 */
package es.garrevik.d4qf3;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import es.garrevik.d4qf.R;

public class MainActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), this));
	}
}
