/*
 * Checks the Settings screen: its font and language lists are built from the data, chosen values
 * take effect on screens opened after leaving it, the cache entries report and clear stored files,
 * and texts appear in the chosen reshape mode. tap and choose drive preferences through the
 * ListView as a user would, and downloadedFont stores a font as a download does so it appears in
 * the lists and on disk.
 */
package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.ui.Category_Item;
import ir.zallario.cakebank_candoo.ui.Food_Item;
import ir.zallario.cakebank_candoo.ui.Font_Item;
import ir.zallario.cakebank_candoo.ui.Food_Viewer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingsTest extends ScreenTest {

	/** A font as a download stores it: its file under the data folder, its row in the data. */
	static Font downloadedFont() throws Exception {
		Font font = new Font();
		font.Title = "Mono";
		font.Tag1 = "1";
		// The bundled asset fonts/2.ttf is passed as the downloaded bytes and parse must succeed;
		// later steps read the ID, DataFileAdd and typeface this gives the font.
		assertTrue(font.parse(myApp.context, myApp.assets.open("fonts/2.ttf"), true));
		return font;
	}

	/** Taps the preference with this key in the Settings list. */
	static void tap(Settings settings, String key) {
		ListView list = settings.getListView();
		Preference pref = settings.findPreference(key);
		// Rows are matched by identity with the preference; a key with no row is not clicked at
		// all.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == pref)
				list.performItemClick(null, i, i);
	}

	/** Opens the list preference's dialog and taps its entry at i. */
	static void choose(Settings settings, String key, int i) {
		tap(settings, key);
		// The looper is idled once so the dialog exists before it is read, and again after the
		// click so the choice is applied and the dialog dismissed.
		idleMainLooper(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(i);
		idleMainLooper(10);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Converts sp to pixels with the app's display metrics, since getTextSize reports pixels.
	 */
	static float sp(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, myApp.res.getDisplayMetrics());
	}

	@Test
	public void listsComeFromTheDataAndChoicesApplyOnLeaving() throws Exception {
		Font mono = downloadedFont();
		Language english = new Language();
		english.Title = "English";
		english.parse(myApp.context, new ByteArrayInputStream(new byte[0]), true);
		// load_langs runs after parse so the new language is in myApp.langs when Settings builds
		// its list.
		myApp.load_langs();

		ActivityController<Main> mainRun = Robolectric.buildActivity(Main.class).setup().visible();
		Main main = mainRun.get();
		main.findViewById(R.id.btn_settings).performClick();
		// Main is paused while Settings runs and resumed after, so the new size reaches it through
		// its resume.
		mainRun.pause();
		ActivityController<Settings> run = Robolectric.buildActivity(Settings.class,
				shadowOf(main).getNextStartedActivity()).setup().visible();
		Settings settings = run.get();
		ListPreference fontid = (ListPreference) settings.findPreference("text_fontid");
		// Entries are titles and values are IDs as strings, both in the order of myApp.fonts: the
		// bundled font first, Mono second.
		assertArrayEquals(new String[] { myApp.fonts.get(0).Title, "Mono" }, fontid.getEntries());
		assertArrayEquals(new String[] { String.valueOf(myApp.fonts.get(0).ID), String.valueOf(mono.ID) }, fontid.getEntryValues());
		assertArrayEquals(new String[] { "English" }, ((ListPreference) settings.findPreference("text_langid")).getEntries());
		assertArrayEquals(new String[] { "5", "10", "15", "20", "25" },
				((ListPreference) settings.findPreference("text_fontsize")).getEntryValues());
		assertArrayEquals(new String[] { "0", "1", "2", "3" },
				((ListPreference) settings.findPreference("tools_reshapemode")).getEntryValues());

		// Index 1 picks Mono, index 4 the size value 25, and index 0 reshape mode 0.
		choose(settings, "text_fontid", 1);
		choose(settings, "text_fontsize", 4);
		choose(settings, "tools_reshapemode", 0);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		run.pause().stop().destroy();

		mainRun.resume();
		for (int id : new int[] { R.id.btn_categories, R.id.btn_market, R.id.btn_search, R.id.btn_favorit,
				R.id.btn_history, R.id.btn_settings, R.id.btn_help, R.id.btn_about, R.id.btn_exit })
			assertEquals(sp(30), ((TextView) main.findViewById(id).findViewWithTag("txt")).getTextSize(), 0.01f);
		main.findViewById(R.id.btn_categories).performClick();
		Categories cats = next(main, Categories.class);
		tap((GridView) cats.findViewById(R.id.grid), 0);
		Food_Item row = (Food_Item) row((ListView) next(cats, Foods.class).findViewById(R.id.list), 0);
		assertNotNull(mono.typeface);
		assertSame(mono.typeface, row.txt_title.getTypeface());
		assertEquals(sp(30), row.txt_title.getTextSize(), 0.01f);
		Font_Item font = (Font_Item) row((ListView) Robolectric.buildActivity(Fonts.class).setup().get()
				.findViewById(R.id.list), 0);
		// With reshape mode 0 the Fonts list shows the bundled font's title exactly as stored.
		assertEquals(myApp.fonts.get(0).Title, font.txt_title.getText().toString());
	}

	@Test
	public void showsTheCacheSizeAndClearsUnusedFilesOrAll() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Font font = downloadedFont();
		File used = new File(myApp.SDCart.getDir_Fonts(), font.DataFileAdd.substring("file:///".length()));
		File unused = new File(myApp.SDCart.getDir_Pictures(), "pv_old.hco");
		unused.getParentFile().mkdirs();
		// A 1024-byte file that no data row points to, so clearing unused files must remove it and
		// keep the font.
		Files.write(unused.toPath(), new byte[1024]);

		Settings settings = Robolectric.buildActivity(Settings.class).setup().visible().get();
		Preference size = settings.findPreference("catch_size");
		// The summary is total bytes over 1024.0 with KB: a 20480-byte font plus this file gives
		// 21504 / 1024.0 = 21.0 KB.
		assertEquals((used.length() + 1024) / 1024.0 + " KB", size.getSummary());
		tap(settings, "catch_clearunused");
		assertTrue(used.exists());
		assertFalse(unused.exists());
		assertEquals(used.length() / 1024.0 + " KB", size.getSummary());
		tap(settings, "catch_clearall");
		assertFalse(used.exists());
		// Clearing all removes the font file that clearing unused kept, and the empty cache is
		// reported in bytes.
		assertEquals("0.0 B", size.getSummary());
	}

	@Test
	public void screensShowTheirTextsInTheChosenReshapeMode() {
		String persian = "\u06a9\u06cc\u06a9 \u0634\u06a9\u0644\u0627\u062a\u06cc 2";
		// Mode 2 must change the escaped title, or the comparisons below could pass without any
		// shaping.
		String shaped = hText.ReShape(persian, 2);
		assertNotEquals(persian, shaped);
		myApp.cats.get(0).Title = persian;
		food("Classic Vanilla Sponge Cake").Title = persian;
		myApp.prefeditor.putString("tools_reshapemode", "2").commit();
		// The mode is stored and getPreferences called so myApp uses it before any screen is
		// built.
		myApp.getPreferences();

		Categories cats = Robolectric.buildActivity(Categories.class).setup().visible().get();
		GridView grid = (GridView) cats.findViewById(R.id.grid);
		assertEquals(shaped, ((Category_Item) row(grid, 0)).txt_title.getText().toString());
		tap(grid, 0);
		ListView list = (ListView) next(cats, Foods.class).findViewById(R.id.list);
		assertEquals(shaped, ((Food_Item) row(list, 0)).txt_title.getText().toString());
		tap(list, 0);
		Food_Viewer view = (Food_Viewer) next(Foods.getActivity(), FoodView.class).findViewById(R.id.foodViewer);
		assertEquals(shaped, view.txt_Title.getText().toString());

		ActivityController<Search> run = Robolectric.buildActivity(Search.class).setup();
		EditText typed = (EditText) run.get().findViewById(R.id.txt_Title);
		typed.setText(persian);
		// Text typed in Search is expected in shaped form after the screen is paused and resumed.
		run.pause().resume();
		assertEquals(shaped, typed.getText().toString());
	}
}
