/*
 * Application class whose onCreate runs init, which sets up crash reporting, fills the shared
 * static fields (context, resources, assets, preferences, database), opens the database, loads the
 * language, category, food and font lists, and applies saved preferences. Other code reads these
 * statics directly, for example SDCart needs context and hPicture goes through SDCart, so they are
 * only valid after init has run. onTerminate closes the database, the notification and the
 * console.
 */
package ir.zallario.cakebank_candoo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lannedor.cando.crash.CrashEventArgs;
import com.lannedor.cando.crash.CrashListener;
import com.lannedor.cando.crash.CrashReporter;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.api.hPicture;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.api.myConsole;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.db.MyDB;
import ir.zallario.cakebank_candoo.ui.myNotification;

import java.io.File;
import java.util.ArrayList;

public final class myApp extends Application {

	// Statics
	public static final myConsole console = new myConsole();

	/**
	 * Device id passed to the crash reporter in init.
	 */
	private static final String CANDO_ERRORSERVICE_DEVID = "YOUR_CANDO_DEVICE_ID";
	
	public static SharedPreferences pref = null;
	public static SharedPreferences.Editor prefeditor = null;
	public static AssetManager assets = null;
	public static Context context = null;
	public static Resources res = null;
	public static MyDB database = null;
	public static String userId = null;

	/**
	 * These lists are replaced as a whole by the load_* methods with what the database returns, so
	 * references held elsewhere may go stale after a reload.
	 */
	public static ArrayList<Language> langs = new ArrayList<Language>();
	public static ArrayList<Category> cats = new ArrayList<Category>();
	public static ArrayList<Food> foods = new ArrayList<Food>();
	public static ArrayList<Font> fonts = new ArrayList<Font>();

	/**
	 * Asset-relative folder prefixes ending in a slash, so callers append a file name directly,
	 * such as "cats/" + "c1.xml".
	 */
	public static final class Assets {
		public static final String getPath_Languages() {
			return "langs/";
		}
		public static final String getPath_Cats() {
			return "cats/";
		}
		public static final String getPath_Pictures() {
			return "pictures/";
		}
		public static final String getPath_Fonts() {
			return "fonts/";
		}
		public static final String getPath_Other() {
			return "other/";
		}
	}
	
	/**
	 * Subfolders of the app's external data folder; the File objects are only built here, and the
	 * folders are not created.
	 */
	public static final class SDCart {
		@SuppressLint("NewApi")
		public static final File getDir_Data() {
			// Below API 8 getExternalFilesDir is unavailable, so the path is built by hand; from
			// API 8 on it needs myApp.context, which init sets. The annotation silences the lint
			// warning for the newer call.
			return Build.VERSION.SDK_INT < 8
				? new File(Environment.getExternalStorageDirectory(), "Android/data/files/")
				: myApp.context.getExternalFilesDir(null);
		}
	
		public static final File getDir_Languages() {
			return new File(getDir_Data(), "langs");
		}
	
		public static final File getDir_Pictures() {
			return new File(getDir_Data(), "pictures");
		}
	
		public static final File getDir_Fonts() {
			return new File(getDir_Data(), "fonts");
		}
	
		public static final File getDir_Other() {
			return new File(getDir_Data(), "other");
		}
		
		public static final File getDir_Updates() {
			return new File(getDir_Data(), "updates");
		}
	}

	public static final void EXIT() {
		// Ends the process with status 0 at once, without finishing activities.
		System.exit(0);
	}

	/**
	 * Asks for confirmation first: OK calls EXIT(), and Cancel has an empty handler, so the dialog
	 * just closes.
	 */
	public static final void EXIT(Context ctx) {
		AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
		ab.setTitle(R.string.alert_exit_title);
		ab.setPositiveButton(ctx.getResources().getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				myApp.EXIT();
			}
		});
		ab.setNegativeButton(ctx.getResources().getString(R.string.alert_btn_cancle), new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog ad = ab.create();
		ad.show();
	}
	
	/**
	 * Font used for text; init sets it and getPreferences may replace it.
	 */
	public static Font curfont = null;

	@Override
	public final void onCreate() {
		super.onCreate();
		init();
	}

	/**
	 * Order matters: the crash reporter comes first so later failures are reported, and context,
	 * preferences and the database must be set before load_datas and getPreferences use them.
	 * fonts.get(0) requires at least one font after loading.
	 */
	public final void init() {

		CrashReporter.getInstance().init(this, CANDO_ERRORSERVICE_DEVID);
		CrashReporter.getInstance().setCrashListener(new CrashListener() {

			@Override
			public void onSent(CrashEventArgs args) {
				Toast.makeText(myApp.this, "an error occured", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSending(CrashEventArgs args) {
				// The user id is attached to a crash report only when it is set and non-empty.
				if (args != null) {
					if (userId != null && userId.length() > 0)
						args.getCrashData().setUser(userId);
				}
			}
		});
		
		context = getBaseContext();
		res = getResources();
		assets = getAssets();
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		prefeditor = pref.edit();
		database = new MyDB(context);

		database.open();
		load_datas();
		curfont = fonts.get(0);
		curfont.loadTypeface(context);

		getPreferences();
	}
	
	/**
	 * Values are stored as strings and parsed here, so a non-numeric value throws
	 * NumberFormatException. The saved font id selects the first font with a matching ID; if none
	 * matches, the current font stays. The font size defaults to 15.0 when none is saved.
	 */
	public static final void getPreferences() {
		String s;

		// load tools
		hText.Reshape_Mode = Integer.valueOf(pref.getString("tools_reshapemode", "3"));

		// load text
		s = pref.getString("text_fontid", null);
		if (s != null) {
			int fontid = Integer.valueOf(s);
			for (Font f : fonts) {
				if (f.ID == fontid) {
					curfont = f;
					break;
				}
			}
		}
		// Falls back to the first font when no font has been chosen yet, for example if this runs
		// before init's assignment.
		if (curfont == null) {
			curfont = fonts.get(0);
		}
		if (curfont != null) {
			curfont.loadTypeface(context);
			s = pref.getString("text_fontsize", null);
			if (s != null) {
				float fontsize = Float.valueOf(s);
				curfont.setFontSize(fontsize);
			}
			else {
				curfont.setFontSize(15.0f);
			}
		}
	}

	/**
	 * Each loader stands alone and catches its own failures, so one failing list does not stop the
	 * others.
	 */
	public static final void load_datas() {
		load_foods();
		load_cats();
		load_fonts();
		load_langs();
	}

	/**
	 * The database list replaces the field; if the query throws, the previous list stays. An empty
	 * result triggers the default loader.
	 */
	public static final void load_langs() {
		try {
			langs = database.tblLanguage.List();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (langs == null | langs.size() <= 0) {
			try {
				loaddef_langs();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void loaddef_langs() {
	}

	public static final void load_cats() {
		try {
			cats = database.tblCategory.List();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (cats == null | cats.size() <= 0) {
			try {
				loaddef_cats();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the three bundled category files c1.xml to c3.xml from the cats/ asset folder, each
	 * marked as bought, passing false to parse.
	 */
	public static final void loaddef_cats() {
		Category cat1 = new Category();
		cat1.isBuyed = 1;
		cat1.parse(context, hFile.openAsset(assets, Assets.getPath_Cats() + "c1.xml"), false);
				
		Category cat2 = new Category();
		cat2.isBuyed = 1;
		cat2.parse(context, hFile.openAsset(assets, Assets.getPath_Cats() + "c2.xml"), false);
		
		Category cat3 = new Category();
		cat3.isBuyed = 1;
		cat3.parse(context, hFile.openAsset(assets, Assets.getPath_Cats() + "c3.xml"), false);
	}

	public static final void load_foods() {
		try {
			foods = database.tblFood.List();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (foods == null | foods.size() <= 0) {
			try {
				loaddef_foods();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void loaddef_foods() {
	}

	public static final void load_fonts() {
		try {
			fonts = database.tblFont.List();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (fonts == null | fonts.size() <= 0) {
			try {
				loaddef_fonts();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void loaddef_fonts() {
		Font f2 = new Font();
		f2.Title = "[\u0638\u00be\u063a\u0152\u0637\u00b4 \u0638\u067e\u0637\u00b1\u0637\u00b6]";
		f2.DataFileId = "2.ttf";
		f2.DataFileAdd = hPicture.ASSETS_ADD_PREFIX + f2.DataFileId;
		f2.isBuyed = 1;
		f2.isDownloaded = 1;
		f2.AddDb();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		try {
			database.close();
		}
		catch (Exception e) {
		}
		try {
			myNotification.close(context);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		console.DisposeEB();
	}
	
}
