/*
 * Tests the update flow against a file service started before each test: reading the index from
 * Market, app updates saved to external storage, the failure callbacks of Update.checkserver, the
 * hourly check of UpdateService, and downloads started from Market rows. The work finishes after
 * the calls return, so each test waits with waitFor on preferences, product fields, notifications
 * or callback flags. product, row and lockIcon look up a product by its code, its Market row and
 * that row's lock icon.
 */
package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.widget.GridView;
import android.widget.ListView;

import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.ui.Market_Item;
import ir.zallario.cakebank_candoo.update.Update;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Data and app updates, the update service and Market downloads, against the stub file service. */
public class UpdateTest extends AppTest {
	/**
	 * Folder of the files served for this package; downloads are compared byte for byte with files
	 * here.
	 */
	static final File STUB = new File("stubs/files/ir.zallario.cakebank_candoo");
	/**
	 * Notification ids whose presence posted checks.
	 */
	static final int NOTIFI_UPDATE = 1371, NOTIFI_DATA = 1374;
	Context app;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		startStubServer();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * True while a notification with this id is posted; tests call nm.cancelAll before a check
	 * they want to observe afresh.
	 */
	boolean posted(int id) {
		return shadowOf(nm).getNotification(id) != null;
	}

	/**
	 * Returns the first product with this Code, or null when none has it.
	 */
	static <T extends aProduct> T product(List<T> list, String code) {
		for (T p : list)
			if (code.equals(p.Code))
				return p;
		return null;
	}

	/** Market's row showing the product, built by its list adapter. */
	static Market_Item row(Market market, aProduct p) {
		ListView list = (ListView) market.findViewById(R.id.list);
		// Each row is built fresh from the adapter and matched by identity of its dataContent, so
		// a product not listed gives null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Market_Item v = (Market_Item) list.getAdapter().getView(i, null, list);
			if (v.item.dataContent == p)
				return v;
		}
		return null;
	}

	static int lockIcon(Market_Item row) {
		return shadowOf(row.marketitem_extra_lock.getDrawable()).getCreatedFromResId();
	}

	/** Market opened from Main with nothing to show; its update button fetches the stub's index. */
	ActivityController<Market> marketAfterUpdate() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_market).performClick();
		ActivityController<Market> mc = Robolectric.buildActivity(Market.class, shadowOf(main).getNextStartedActivity()).setup();
		assertTrue(mc.get().findViewById(R.id.btn_update).isShown());
		mc.get().findViewById(R.id.btn_update).performClick();
		// Waits for data version 1 and for the previews of the four new products, since the tests
		// read those previews from the rows.
		waitFor(() -> myApp.pref.getLong("datacurversion", -1) == 1 && product(myApp.langs, "lang_en") != null
				&& product(myApp.langs, "lang_en").PreviewFileAdd != null && product(myApp.cats, "cat_pies").PreviewFileAdd != null
				&& product(myApp.cats, "cat_breads").PreviewFileAdd != null && product(myApp.fonts, "font_mono_oblique").PreviewFileAdd != null);
		// Market is returned after a pause and resume, so tests read it as it shows on coming back
		// to the front.
		return mc.pause().resume();
	}

	@Test
	public void marketUpdateShowsNewProductsAndAnIndexNotNewerChangesNothing() throws Exception {
		ActivityController<Market> mc = marketAfterUpdate();
		Market market = mc.get();
		assertTrue(posted(NOTIFI_DATA));
		Market_Item breads = row(market, product(myApp.cats, "cat_breads"));
		assertEquals("Breads and Buns", breads.marketitem_text_header.getText().toString());
		// Breads carries a price, so its row shows the price and the purchase icon, while the free
		// new products below show the download icon.
		assertEquals("25000 Rials", breads.marketitem_extra_price.getText().toString());
		assertEquals(R.drawable.purchase, lockIcon(breads));
		for (aProduct p : new aProduct[] { product(myApp.cats, "cat_pies"), product(myApp.fonts, "font_mono_oblique"),
				product(myApp.langs, "lang_en") }) {
			Market_Item r = row(market, p);
			assertEquals(R.drawable.download, lockIcon(r));
			// -1 means the image was not made from a resource, so the row shows something other
			// than a drawable resource.
			assertEquals(-1, shadowOf(r.marketitem_header_image.getDrawable()).getCreatedFromResId()); // the preview
		}
		// Four new products came with the index: breads, pies, the font and the language.
		assertEquals("4", ((android.widget.TextView) market.findViewById(R.id.top_bar_refresh_number)).getText().toString());
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("1", settings.findPreference(Settings.PREFKEY_UPDATE_DATAVERSION).getSummary().toString());

		// the top bar's refresh: the same index again makes nothing new (the app update shows it was read)
		nm.cancelAll();
		// Sizes taken before the refresh, to prove the same index adds no duplicate products.
		int cats = myApp.cats.size(), langs = myApp.langs.size(), fonts = myApp.fonts.size();
		market.findViewById(R.id.top_bar_refresh_button).performClick();
		waitFor(() -> posted(NOTIFI_UPDATE));
		assertFalse(posted(NOTIFI_DATA));
		assertEquals(cats, myApp.cats.size());
		assertEquals(langs, myApp.langs.size());
		assertEquals(fonts, myApp.fonts.size());
	}

	@Test
	public void appUpdateIsSavedAndNotifiedOnlyWhenNewer() throws Exception {
		// The saved update lands in the update folder under the package's external data folder,
		// named from the version code and name that the test later finds stored as 13 and 1.55.0.
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/update/apk13_1.55.0.apk");
		boolean[] done = new boolean[3];
		// The first call passes 13 as the app's version, and the test asserts that call's first
		// callback never runs; the second call passes no version.
		Update.checkserver(app, () -> done[0] = true, null, () -> done[1] = true, null, 13, -1); // the app is 13 already
		waitFor(() -> done[1]);
		Update.checkserver(app, () -> done[2] = true, null, null, null);
		waitFor(() -> done[2]);
		assertFalse(done[0]);
		assertArrayEquals(Files.readAllBytes(new File(STUB, "update").toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals(13, myApp.pref.getLong("applastversioncode", 0));
		assertEquals("1.55.0", myApp.pref.getString("applastversionname", null));
		assertTrue(posted(NOTIFI_UPDATE));
	}

	@Test
	public void failedListOrSaveRunsTheFailureCallbacks() throws Exception {
		boolean[] done = new boolean[4];
		// A context reporting another package name gives the service no files to list, so both
		// failure callbacks of the call must run.
		Context noFiles = new ContextWrapper(app) {
			@Override
			public String getPackageName() { return "no.such.app"; }
		};
		Update.checkserver(noFiles, null, () -> done[0] = true, null, () -> done[1] = true);
		waitFor(() -> done[0] && done[1]);

		// the update folder cannot be made: a file stands in its place
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/update");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		// With the folder blocked, saving fails: the second callback runs, the first does not, and
		// no update notification is posted.
		Update.checkserver(app, () -> done[2] = true, () -> done[3] = true, null, null, 12, 1);
		waitFor(() -> done[3]);
		assertFalse(done[2]);
		assertFalse(posted(NOTIFI_UPDATE));
	}

	@Test
	public void updateServiceChecksAtCreationAndAgainAnHourLater() throws Exception {
		ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class);
		List<TimerTask> tasks = new ArrayList<>();
		Field timer = UpdateService.class.getDeclaredField("updateTimer");
		timer.setAccessible(true);
		((Timer) timer.get(sc.get())).cancel();
		timer.set(sc.get(), new Timer() { // keeps what the service schedules, to run it as the timer would
			@Override
			public void schedule(TimerTask task, long delay) {
				// Every reschedule must be one hour, 3,600,000 ms.
				assertEquals(60 * 60 * 1000, delay);
				tasks.add(task);
			}
		});
		sc.create();
		waitFor(() -> myApp.pref.getLong("nextupdatecheck", 0) > 0 && posted(NOTIFI_UPDATE));
		assertEquals(1, myApp.pref.getLong("datacurversion", -1));

		// an hour on, the check it set is due
		long next = myApp.pref.getLong("nextupdatecheck", 0);
		// Moving nextupdatecheck back an hour makes the check due when the saved task runs.
		myApp.prefeditor.putLong("nextupdatecheck", next - 60 * 60 * 1000).commit();
		nm.cancelAll();
		// The saved task runs on its own thread as on a timer thread; join waits for it before the
		// wait for the notification.
		Thread timerThread = new Thread(tasks.get(0));
		timerThread.start();
		timerThread.join();
		waitFor(() -> posted(NOTIFI_UPDATE));
		sc.destroy();
	}

	@Test
	public void marketDownloadsCategoryFontAndLanguage() throws Exception {
		assertEquals(1, product(myApp.cats, "cat_cakes").getVersionNow()); // a category keeps its own version
		Market market = marketAfterUpdate().get();

		// a priced category stays locked without the store app
		Category breads = product(myApp.cats, "cat_breads");
		row(market, breads).performClick();
		// Without the store app the purchase cannot start, so a toast is shown and the category
		// keeps LOCKMODE_NOPURCHASE.
		assertEquals(app.getString(R.string.purchasing_error_nocando), ShadowToast.getTextOfLatestToast());
		assertEquals(aProduct.LOCKMODE_NOPURCHASE, breads.getLockMode());

		Category pies = product(myApp.cats, "cat_pies");
		Font font = product(myApp.fonts, "font_mono_oblique");
		Language lang = product(myApp.langs, "lang_en");
		row(market, pies).performClick();
		row(market, font).performClick();
		row(market, lang).performClick();
		// The three downloads were started together, so the test waits until all three report
		// downloaded.
		waitFor(() -> pies.getIsDownloaded() && font.getIsDownloaded() && lang.getIsDownloaded());
		assertEquals(aProduct.LOCKMODE_FREE, pies.getLockMode());
		assertEquals(1, pies.getVersionNow());
		assertEquals(List.of("Apple Pie", "Lemon Tart"), recipesShown(pies));

		// the font loads once chosen in Settings
		ActivityController<Settings> sc = Robolectric.buildActivity(Settings.class).setup();
		((ListPreference) sc.get().findPreference(Settings.PREFKEY_TEXT_FONTID)).setValue(String.valueOf(font.ID));
		// Setting the value and then stopping Settings applies the font, as leaving the screen
		// does.
		sc.pause().stop();
		assertEquals(font, myApp.curfont);
		assertNotNull(font.typeface);
		assertEquals(1f, font.sizeConvert, 0f); // the index gives it no Tag1

		// the language pack is kept, and the next index does not make it again
		assertEquals(aProduct.LOCKMODE_FREE, lang.getLockMode());
		assertArrayEquals(Files.readAllBytes(new File(STUB, "lang_en.txt").toPath()),
				Files.readAllBytes(new File(myApp.SDCart.getDir_Languages(), lang.DataFileAdd.substring("file:///".length())).toPath()));
		boolean[] done = new boolean[1];
		// A further check with version 12 must not add the language again: one entry in
		// myApp.langs and one row in tblLanguage.
		Update.checkserver(app, null, null, () -> done[0] = true, null, 12, -1);
		waitFor(() -> done[0]);
		assertEquals(1, myApp.langs.size());
		assertEquals(1, myApp.database.tblLanguage.List().size());

		// a newer version downloads again and replaces the recipes
		pies.VersionNew = 2L;
		market = Robolectric.buildActivity(Market.class).setup().get();
		Market_Item r = row(market, pies);
		assertEquals(R.drawable.update, lockIcon(r));
		r.performClick();
		waitFor(() -> pies.getVersionNow() == 2);
		assertEquals(List.of("Apple Pie", "Lemon Tart"), recipesShown(pies));
	}

	/** Categories lists the category unlocked; a tap opens Foods with its recipes. */
	List<String> recipesShown(Category cat) {
		// The category is found in the grid by identity, and its Foods screen is built from the
		// intent the tap started.
		Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
		GridView grid = (GridView) categories.findViewById(R.id.grid);
		int at = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) == cat)
				at = i;
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		Intent next = shadowOf(categories).getNextStartedActivity();
		assertEquals(Foods.class.getName(), next.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(Foods.class, next).setup().get().findViewById(R.id.list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((Food) list.getAdapter().getItem(i)).Title);
		return titles;
	}
}
