/*
 * Runs the whole launch path in one test and prints Main's captions to standard output. The order
 * matters: the file service starts first so UpdateService's check can reach it, the looper is
 * idled past Splash's count-down, and Main is built from the intent Splash started.
 */
package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as Android runs it: myApp from the manifest, the launcher Splash, its count-down,
 * the update service it asks for, then Main. The README's start command runs this test; it
 * prints what Main shows.
 */
public class StartTest extends AppTest {

	@Test
	public void startsSplashThenMainWithTheDefaultData() throws Exception {
		startStubServer();
		// The default data must be loaded before any screen is built: three categories, at least
		// nine recipes, and 2.ttf as the current font with its typeface made.
		assertEquals(3, myApp.cats.size());
		assertTrue(myApp.foods.size() >= 9);
		assertEquals("2.ttf", myApp.curfont.DataFileId);
		assertNotNull(myApp.curfont.typeface);

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, service).create();
		// The check completes after create returns, so the test polls until nextupdatecheck is
		// stored as the sign it finished.
		waitFor(() -> myApp.pref.getLong("nextupdatecheck", 0) > 0);
		System.out.println("\nUpdate check reached the file service: datacurversion=" + myApp.pref.getLong("datacurversion", -1));

		// Idling 3100 ms of the main looper carries Splash past its count-down, so it has finished
		// and started Main.
		idleMainLooper(3100);
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());

		Main main = Robolectric.buildActivity(Main.class, next).setup().visible().get();
		int[] buttons = { R.id.btn_categories, R.id.btn_market, R.id.btn_search, R.id.btn_favorit, R.id.btn_history,
				R.id.btn_settings, R.id.btn_help, R.id.btn_about, R.id.btn_exit };
		StringBuilder shown = new StringBuilder("Main shows:");
		for (int id : buttons) {
			// Each caption is the child tagged txt inside its button, read in the order of
			// buttons.
			TextView caption = (TextView) main.findViewById(id).findViewWithTag("txt");
			assertTrue(caption.isShown());
			shown.append(" [").append(caption.getText()).append(']');
		}
		System.out.println(shown);
		assertEquals("Main shows: [Categories] [Market] [Search] [Favourites] [History] [Settings] [Help] [About] [Exit]",
				shown.toString());
	}
}
