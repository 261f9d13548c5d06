/*
 * Exercises the app's screens one by one: Main's buttons and exit dialog, the Categories grid and
 * how it orders and routes categories by lock state, the favourite star in Foods, search by intent
 * and by typed title, the Help page and the Fonts list. Each test builds its activities itself
 * and, through next, plays the host's part of starting the screen a click asked for. The tests
 * read and change the shared myApp data, so the data a test sets up is what the screens it builds
 * then show.
 */
package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.ui.Font_Item;
import ir.zallario.cakebank_candoo.ui.Food_Item;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScreensTest extends ScreenTest {

	/**
	 * Built through visible as well as setup so that isShown checks on its views can pass.
	 */
	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().visible().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		Main main = main();
		// ids and opens are parallel arrays: the button at i must start the activity at i, so both
		// change together. Favourites and History both open Foods, and Help and About both open
		// Help; they are told apart by the static fields checked below.
		int[] ids = { R.id.btn_categories, R.id.btn_market, R.id.btn_favorit, R.id.btn_history, R.id.btn_settings,
				R.id.btn_help, R.id.btn_about };
		Class<?>[] opens = { Categories.class, Market.class, Foods.class, Foods.class, Settings.class, Help.class, Help.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			// The two Foods buttons differ in the static filter fields they set before starting
			// it.
			if (ids[i] == R.id.btn_favorit)
				assertTrue(Foods.food_isfav && Foods.food_isvisited == null && Foods.food_catid == null);
			if (ids[i] == R.id.btn_history)
				assertTrue(Foods.food_isvisited && Foods.food_isfav == null && Foods.food_title == null);
			if (ids[i] == R.id.btn_help || ids[i] == R.id.btn_about)
				assertEquals(ids[i] == R.id.btn_about, Help.showAbout);
		}
	}

	@Test
	public void backAndExitAskToConfirmAndCancelStays() {
		Main main = main();
		// Pass 0 uses the Back key and pass 1 the Exit button; both must bring up the same confirm
		// dialog.
		for (int trigger = 0; trigger < 2; trigger++) {
			if (trigger == 0)
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			else
				main.findViewById(R.id.btn_exit).performClick();
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(exit.isShowing());
			assertEquals("Exit the app?", shadowOf(exit).getTitle());
			// OK ends the process (System.exit), which a test must not run: it is shown, next to Cancel.
			Button ok = exit.getButton(AlertDialog.BUTTON_POSITIVE);
			assertEquals("OK", ok.getText());
			assertTrue(ok.isShown());
			// The looper is idled after Cancel so the dismiss is processed before isShowing is
			// read.
			exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idleMainLooper(10);
			assertFalse(exit.isShowing());
			assertFalse(main.isFinishing());
		}
	}

	@Test
	public void categoriesGroupByLockModeAndOpenRecipesOrMarket() {
		// Makes the first three categories one of each kind: a priced, unbought one, one not
		// downloaded, and one ready to use.
		Category locked = myApp.cats.get(0), notDownloaded = myApp.cats.get(1), open = myApp.cats.get(2);
		locked.Price = 100L;
		locked.isBuyed = 0;
		notDownloaded.isDownloaded = 0;
		main().findViewById(R.id.btn_categories).performClick();
		Categories cats = next(Main.getActivity(), Categories.class);
		GridView grid = (GridView) cats.findViewById(R.id.grid);
		// The grid puts ready categories first, then not downloaded, then locked, which here is
		// the reverse of their places in myApp.cats: 2, 1, 0.
		assertEquals(3, grid.getCount());
		assertSame(open, grid.getItemAtPosition(0));
		assertSame(notDownloaded, grid.getItemAtPosition(1));
		assertSame(locked, grid.getItemAtPosition(2));

		// A locked category opens Market with focusedProduct set to it instead of opening its
		// recipes.
		tap(grid, 2);
		assertEquals(Market.class.getName(), shadowOf(cats).getNextStartedActivity().getComponent().getClassName());
		assertSame(locked, Market.focusedProduct);

		// The ready category opens Foods, and each of its three rows carries that category's ID.
		tap(grid, 0);
		Foods foods = next(cats, Foods.class);
		assertEquals(3, list(foods).getCount());
		for (int i = 0; i < 3; i++)
			assertEquals(open.ID, ((Food) list(foods).getItemAtPosition(i)).CategoryID);

		// With no categories the grid is hidden and the noitem view shown instead.
		myApp.cats.clear();
		Categories none = Robolectric.buildActivity(Categories.class).setup().visible().get();
		assertTrue(none.findViewById(R.id.noitem).isShown());
		assertFalse(none.findViewById(R.id.grid).isShown());
	}

	@Test
	public void foodsStarTogglesFavouriteAndItPersists() {
		Main main = main();
		main.findViewById(R.id.btn_favorit).performClick();
		Foods favs = next(main, Foods.class);
		// No recipe is a favourite at the start, so the favourites screen shows noitem.
		assertTrue(favs.findViewById(R.id.noitem).isShown());
		assertFalse(list(favs).isShown());

		// The second category holds Fudgy Brownies; isfav is cleared because the Favourites click
		// above set it.
		Foods.food_catid = myApp.cats.get(1).ID;
		Foods.food_isfav = null;
		Foods byCat = Robolectric.buildActivity(Foods.class).setup().visible().get();
		int i = indexOf(list(byCat), "Fudgy Brownies");
		// The star is clicked on a row built by the adapter, not through a list tap.
		Food_Item row = (Food_Item) row(list(byCat), i);
		row.img_fav.performClick();
		int id = row.getItem().ID;
		assertEquals(1, (int) myApp.database.tblFood.Get(id).isFav);
		assertEquals(R.drawable.favorit, shadowOf(row.img_fav.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.btn_favorit).performClick();
		favs = next(main, Foods.class);
		assertEquals(1, list(favs).getCount());
		assertEquals("Fudgy Brownies", ((Food_Item) row(list(favs), 0)).txt_title.getText().toString());

		// A second click on the same row turns the favourite off again, writing 0.
		row.img_fav.performClick();
		assertEquals(0, (int) myApp.database.tblFood.Get(id).isFav);
	}

	@Test
	public void searchByIntentFromTheSearchUiAndByTypedTitle() throws Exception {
		Main main = main();
		main.findViewById(R.id.btn_search).performClick();
		// Both fields are read by reflection because no public call shows that Main asked for the
		// search UI.
		Object searchManager = ReflectionHelpers.getField(main, "mSearchManager");
		assertNotNull("Main asked Android for its search UI", ReflectionHelpers.getField(searchManager, "mSearchDialog"));
		// The host's part, which Robolectric's SearchManager leaves out: it finds the app's default
		// searchable and hands it the query as ACTION_SEARCH.
		PackageManager pm = main.getPackageManager();
		// The default searchable's name is joined onto the package name to make the component,
		// whose metadata must point at R.xml.searchable.
		String name = pm.getApplicationInfo(main.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("android.app.default_searchable");
		ComponentName searchable = new ComponentName(main.getPackageName(), main.getPackageName() + name);
		assertEquals(R.xml.searchable, pm.getActivityInfo(searchable, PackageManager.GET_META_DATA).metaData
				.getInt("android.app.searchable"));
		Intent query = new Intent(Intent.ACTION_SEARCH).setComponent(searchable).putExtra(SearchManager.QUERY, "brownies");
		Search search = Robolectric.buildActivity(Search.class, query).setup().get();
		// A search started by intent finishes at once and hands its results on to Foods.
		assertTrue(search.isFinishing());
		Foods found = next(search, Foods.class);
		assertEquals(1, list(found).getCount());
		assertEquals(0, indexOf(list(found), "Fudgy Brownies"));

		search = Robolectric.buildActivity(Search.class).setup().visible().get();
		((EditText) search.findViewById(R.id.txt_Title)).setText("Chocolate");
		search.findViewById(R.id.btn_search).performClick();
		found = next(search, Foods.class);
		// The typed title Chocolate matches three recipes, among them Chocolate Mug Cake, and
		// unlike an intent search the Search screen stays open.
		assertEquals(3, list(found).getCount());
		assertTrue(indexOf(list(found), "Chocolate Mug Cake") >= 0);
		assertFalse(search.isFinishing());

		((EditText) search.findViewById(R.id.txt_Title)).setText("no such cake");
		search.findViewById(R.id.btn_search).performClick();
		// A title that matches nothing still opens Foods, which then shows noitem.
		assertTrue(next(search, Foods.class).findViewById(R.id.noitem).isShown());
	}

	@Test
	public void helpLoadsHelpPageAndAboutAtItsAnchor() throws Exception {
		Main main = main();
		for (int id : new int[] { R.id.btn_help, R.id.btn_about }) {
			main.findViewById(id).performClick();
			Help help = next(main, Help.class);
			WebView page = ReflectionHelpers.getField(help, "wv");
			String url = shadowOf(page).getLastLoadedUrl();
			// About loads the same page as Help with #frm_about added, so the page opens at that
			// anchor.
			assertEquals("file:///android_asset/help/help.html" + (id == R.id.btn_about ? "#frm_about" : ""), url);
			// The host's part: the page finishes loading, and the screen then shows it.
			shadowOf(page).getWebViewClient().onPageFinished(page, url);
			assertTrue(page.isShown());
		}
		// Checks that the asset itself holds the frm_about anchor, so About's link lands on a real
		// element.
		try (InputStream in = myApp.assets.open("help/help.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("id=\"frm_about\""));
		}
	}

	@Test
	public void fontsListSamplesInEachFontShowsLockAndTapToastsTitle() {
		// A font with no file is added so the list has a row that is not ready to use and shows
		// the download icon.
		Font notDownloaded = new Font();
		notDownloaded.Title = "Mono Oblique";
		myApp.fonts.add(notDownloaded);
		Fonts fonts = Robolectric.buildActivity(Fonts.class).setup().visible().get();
		assertEquals(myApp.fonts.size(), list(fonts).getCount());
		Font font = myApp.fonts.get(0);
		Font_Item row = (Font_Item) row(list(fonts), 0);
		assertNotNull(font.typeface);
		// All three sample texts of the row use the font's own typeface, the very same object.
		assertSame(font.typeface, row.txt_fa.getTypeface());
		assertSame(font.typeface, row.txt_en.getTypeface());
		assertSame(font.typeface, row.txt_num.getTypeface());
		// The title is expected shaped with the reshape mode in force, so the expected text runs
		// through the same hText.ReShape call.
		assertEquals(hText.ReShape(font.Title, hText.Reshape_Mode), row.txt_title.getText().toString());
		assertEquals(android.view.View.GONE, row.img.getVisibility()); // ready to use: no lock icon
		Font_Item locked = (Font_Item) row(list(fonts), 1);
		assertEquals(android.view.View.VISIBLE, locked.img.getVisibility());
		assertEquals(R.drawable.download, shadowOf(locked.img.getDrawable()).getCreatedFromResId());
		tap(list(fonts), 0);
		// Tapping a row shows the font's stored title in a toast.
		assertEquals(font.Title, ShadowToast.getTextOfLatestToast());
	}
}
