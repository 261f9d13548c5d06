/*
 * Preference screen built from R.xml.settings that fills list choices at run time and manages the
 * cached data folder on the SD card. onCreate looks up each preference by the PREFKEY_ constants,
 * loads font and language lists from myApp, fixed font-size and reshape-mode choices and version
 * summaries, then wires the three cache entries. Catch_Clear walks the data folder deleting files,
 * optionally keeping any whose name matches a picture, preview or data path of the loaded foods,
 * categories, fonts or languages; Catch_ShowSize then recomputes the shown size.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.view.KeyEvent;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Defs;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.data.aProduct;

import java.io.File;

@SuppressWarnings("deprecation")
public class Settings extends PreferenceActivity {
    /**
     * Each key must match a key in R.xml.settings, since onCreate casts each findPreference result
     * to a fixed type; other classes read stored values under the same keys, as UpdateService does
     * with PREFKEY_UPDATE_AUTOUPDATE.
     */
    public static final String PREFKEY_TEXTSESSION = "text";
    public static final String PREFKEY_TEXT_FONTID = "text_fontid";
    public static final String PREFKEY_TEXT_FONTSIZE = "text_fontsize";
    public static final String PREFKEY_TEXT_LANGID = "text_langid";

    public static final String PREFKEY_TOOLSSESSION = "tools";
    public static final String PREFKEY_TOOLS_RESHAPEMODE = "tools_reshapemode";

    public static final String PREFKEY_TOOLS_SHARESESSION = "tools_share";
    public static final String PREFKEY_SHARE_HEADER = "share_header";
    public static final String PREFKEY_SHARE_TITLE = "share_title";
    public static final String PREFKEY_SHARE_DEFLEVEL = "share_deflevel";
    public static final String PREFKEY_SHARE_COOKTIME = "share_cooktime";
    public static final String PREFKEY_SHARE_DES = "share_des";
    public static final String PREFKEY_SHARE_PRETOOLS = "share_pretools";
    public static final String PREFKEY_SHARE_PREFOODS = "share_prefoods";
    public static final String PREFKEY_SHARE_COOKORDER = "share_cookorder";
    public static final String PREFKEY_SHARE_ASKS = "share_asks";
    public static final String PREFKEY_SHARE_SOURCE = "share_source";
    public static final String PREFKEY_SHARE_IMAGE = "share_image";
    public static final String PREFKEY_SHARE_YOURRATE = "share_yourrate";

    public static final String PREFKEY_ALERTSESSION = "alert";
    public static final String PREFKEY_ALERT_DATAUPDATE = "alert_dataupdate";
    public static final String PREFKEY_ALERT_APPUPDATE = "alert_appupdate";

    public static final String PREFKEY_CATCHSESSION = "catch";
    public static final String PREFKEY_CATCH_SIZE = "catch_size";
    public static final String PREFKEY_CATCH_CLEARUNUSED = "catch_clearunused";
    public static final String PREFKEY_CATCH_CLEARALL = "catch_clearall";

    public static final String PREFKEY_UPDATESESSION = "update";
    public static final String PREFKEY_UPDATE_AUTOUPDATE = "update_autoupdate";
    public static final String PREFKEY_UPDATE_DATAVERSION = "update_dataversion";
    public static final String PREFKEY_UPDATE_CLEARALL = "update_clearall";

    public static final String PREFKEY_APPLICATIONSESSION = "application";
    public static final String PREFKEY_APP_VERSIONCODE = "app_versioncode";
    public static final String PREFKEY_APP_VERSIONNAME = "app_versionname";

    public static final void Show(final Context ctx) {
        ctx.startActivity(new Intent(ctx, Settings.class));
    }

    public static final void Show(final Activity ctx) {
        ctx.startActivity(new Intent(ctx, Settings.class));
    }

    // /////////////AllPreferences//////////////////////////////////////////////
    private PreferenceCategory text_session;
    private ListPreference text_fontid;
    private ListPreference text_fontsize;
    private ListPreference text_langid;

    private PreferenceCategory tools_session;
    private PreferenceScreen share_session;

    private Preference share_header;
    private CheckBoxPreference share_title;
    private CheckBoxPreference share_deflevel;
    private CheckBoxPreference share_cooktime;
    private CheckBoxPreference share_des;
    private CheckBoxPreference share_pretools;
    private CheckBoxPreference share_prefoods;
    private CheckBoxPreference share_cookorder;
    private CheckBoxPreference share_asks;
    private CheckBoxPreference share_source;
    private CheckBoxPreference share_image;
    private CheckBoxPreference share_yourrate;
    private ListPreference tools_reshapemode;

    private PreferenceCategory alert_session;
    private RingtonePreference alert_dataupdate;
    private RingtonePreference alert_appupdate;

    private PreferenceCategory catch_session;
    private Preference catch_size;
    private Preference catch_clearunused;
    private Preference catch_clearall;

    private PreferenceCategory update_session;
    private CheckBoxPreference update_autoupdate;
    private Preference update_dataversion;
    private Preference update_clearall;

    private PreferenceCategory application_session;
    private Preference app_versioncode;
    private Preference app_versionname;

    @Override
	@SuppressWarnings("deprecation")
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because the lookups below only find preferences
        // this resource has added.
        addPreferencesFromResource(R.xml.settings);

        // /////////////Get Preferences/////////////////////////////////////////
        this.text_session = (PreferenceCategory) findPreference(PREFKEY_TEXTSESSION);
        this.text_fontid = (ListPreference) findPreference(PREFKEY_TEXT_FONTID);
        this.text_fontsize = (ListPreference) findPreference(PREFKEY_TEXT_FONTSIZE);
        this.text_langid = (ListPreference) findPreference(PREFKEY_TEXT_LANGID);

        this.tools_session = (PreferenceCategory) findPreference(PREFKEY_TOOLSSESSION);
        this.share_session = (PreferenceScreen) findPreference(PREFKEY_TOOLS_SHARESESSION);
        this.share_header = findPreference(PREFKEY_SHARE_HEADER);
        this.share_title = (CheckBoxPreference) findPreference(PREFKEY_SHARE_TITLE);
        this.share_deflevel = (CheckBoxPreference) findPreference(PREFKEY_SHARE_DEFLEVEL);
        this.share_cooktime = (CheckBoxPreference) findPreference(PREFKEY_SHARE_COOKTIME);
        this.share_des = (CheckBoxPreference) findPreference(PREFKEY_SHARE_DES);
        this.share_pretools = (CheckBoxPreference) findPreference(PREFKEY_SHARE_PRETOOLS);
        this.share_prefoods = (CheckBoxPreference) findPreference(PREFKEY_SHARE_PREFOODS);
        this.share_cookorder = (CheckBoxPreference) findPreference(PREFKEY_SHARE_COOKORDER);
        this.share_asks = (CheckBoxPreference) findPreference(PREFKEY_SHARE_ASKS);
        this.share_source = (CheckBoxPreference) findPreference(PREFKEY_SHARE_SOURCE);
        this.share_image = (CheckBoxPreference) findPreference(PREFKEY_SHARE_IMAGE);
        this.share_yourrate = (CheckBoxPreference) findPreference(PREFKEY_SHARE_YOURRATE);
        this.tools_reshapemode = (ListPreference) findPreference(PREFKEY_TOOLS_RESHAPEMODE);

        this.alert_session = (PreferenceCategory) findPreference(PREFKEY_ALERTSESSION);
        this.alert_dataupdate = (RingtonePreference) findPreference(PREFKEY_ALERT_DATAUPDATE);
        this.alert_appupdate = (RingtonePreference) findPreference(PREFKEY_ALERT_APPUPDATE);

        this.catch_session = (PreferenceCategory) findPreference(PREFKEY_CATCHSESSION);
        this.catch_size = findPreference(PREFKEY_CATCH_SIZE);
        this.catch_clearunused = findPreference(PREFKEY_CATCH_CLEARUNUSED);
        this.catch_clearall = findPreference(PREFKEY_CATCH_CLEARALL);

        this.update_session = (PreferenceCategory) findPreference(PREFKEY_UPDATESESSION);
        this.update_autoupdate = (CheckBoxPreference) findPreference(PREFKEY_UPDATE_AUTOUPDATE);
        this.update_dataversion = findPreference(PREFKEY_UPDATE_DATAVERSION);
        this.update_clearall = findPreference(PREFKEY_UPDATE_CLEARALL);

        this.application_session = (PreferenceCategory) findPreference(PREFKEY_APPLICATIONSESSION);
        this.app_versioncode = findPreference(PREFKEY_APP_VERSIONCODE);
        this.app_versionname = findPreference(PREFKEY_APP_VERSIONNAME);

        // /////////Load to ListPreferences///////////////////////////////////
        // --Fonts
        String[] lstnames = new String[myApp.fonts.size()];
        // Entries show each font Title in myApp.fonts order and the stored value is its ID as
        // text; a null ID is stored as "-1". Example: a font with ID 3 is saved as "3".
        String[] lstvalues = new String[lstnames.length];
        int i = 0;
        Font f;
        for (i = 0; i < lstnames.length; i++) {
            f = myApp.fonts.get(i);
            lstnames[i] = f.Title;
            lstvalues[i] = String.valueOf(f.ID == null ? -1 : f.ID);
        }
        this.text_fontid.setEntries(lstnames);
        this.text_fontid.setEntryValues(lstvalues);
        // --Font Size
        lstnames = new String[]{
                "\u0637\u00a8\u0637\u00b3\u063a\u0152\u0637\u00a7\u0637\u00b1 \u0639\u00a9\u0638\u02c6\u0639\u2020\u0639\u00a9",
                "\u0639\u00a9\u0638\u02c6\u0639\u2020\u0639\u00a9",
                "\u0638\u2026\u0637\u06be\u0638\u02c6\u0637\u00b3\u0637\u00b7",
                "\u0637\u00a8\u0637\u00b2\u0637\u00b1\u0639\u00af",
                "\u0637\u00a8\u0637\u00b3\u063a\u0152\u0637\u00a7\u0637\u00b1 \u0637\u00a8\u0637\u00b2\u0637\u00b1\u0639\u00af"};
        // Stored values for the five size labels above, in the same order, so the first label is
        // saved as "5" and the last as "25".
        lstvalues = new String[]{"5", "10", "15", "20", "25"};
        this.text_fontsize.setEntries(lstnames);
        this.text_fontsize.setEntryValues(lstvalues);
        // --Lang
        lstnames = new String[myApp.langs.size()];
        lstvalues = new String[lstnames.length];
        for (i = 0; i < lstnames.length; i++) {
            Language l = myApp.langs.get(i);
            lstnames[i] = l.Title;
            // As with fonts, a language with no ID is stored as "-1".
            lstvalues[i] = String.valueOf(l.ID == null ? -1 : l.ID);
        }
        this.text_langid.setEntries(lstnames);
        this.text_langid.setEntryValues(lstvalues);
        // --Reshape Mode
        lstnames = new String[]{
                hText.ReShape("\u0637\u00a8\u0637\u00af\u0638\u02c6\u0638\u2020 \u0637\u06be\u0637\u061b\u063a\u0152\u063a\u0152\u0637\u00b1", Integer.valueOf(0)),
                hText.ReShape("\u0638\u2026\u0637\u06be\u0638\u2020 \u0638\u2020\u0638\u2026\u0638\u02c6\u0638\u2020\u0638\u2021 123", Integer.valueOf(1)),
                hText.ReShape("\u0638\u2026\u0637\u06be\u0638\u2020 \u0638\u2020\u0638\u2026\u0638\u02c6\u0638\u2020\u0638\u2021 123", Integer.valueOf(2)),
                hText.ReShape("\u0638\u2026\u0637\u06be\u0638\u2020 \u0638\u2020\u0638\u2026\u0638\u02c6\u0638\u2020\u0638\u2021 123", Integer.valueOf(3))};
        // Each label is produced by hText.ReShape with the mode it stands for, so entry i is
        // previewed in mode i and stored as the text of i.
        lstvalues = new String[]{"0", "1", "2", "3"};
        this.tools_reshapemode.setEntries(lstnames);
        this.tools_reshapemode.setEntryValues(lstvalues);

        // /////////Load other preferences////////////////////////////////////
        // --Data Version
        String dv = String.valueOf(myApp.pref.getLong("datacurversion", 1));
        // Shows the data version stored in myApp.pref under "datacurversion", or 1 when nothing is
        // stored.
        this.update_dataversion.setSummary(dv);
        // --App Version Code
        String vc = String.valueOf(Defs.APPVERSION_CODE);
        // --App Version Name
        String vn = Defs.APPVERSION_NAME;
        // Both version summaries come from the constants in Defs.
        this.app_versioncode.setSummary(vc);
        this.app_versionname.setSummary(vn);

        // Fills the cache size summary and sets whether the clear entries are enabled before the
        // user can click them.
        Catch_ShowSize();

        // /////////Set some functions////////////////////////////////////
        // --onClick
        this.catch_size.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Each listener returns true to mark the click as handled; clicking the size entry
            // only recomputes the size.
            @Override
            public final boolean onPreferenceClick(final Preference preference) {
                Catch_ShowSize();
                return true;
            }
        });

        // Clear unused keeps files still referenced by loaded data; clear all passes false and
        // deletes every file under the data folder.
        this.catch_clearunused.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public final boolean onPreferenceClick(final Preference preference) {
                Catch_ClearUnused();
                return true;
            }
        });

        this.catch_clearall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public final boolean onPreferenceClick(final Preference preference) {
                Catch_ClearAll();
                return true;
            }
        });
    }

    /**
     * Recursively deletes files under filedir. Directories themselves are not deleted, only
     * emptied of files, so the folder tree stays in place. When checkinuse is true a file is kept
     * if Catch_CheckFileInUse finds it referenced; a null argument does nothing.
     */
    private final void Catch_Clear(final File filedir, final boolean checkinuse) {
        if (filedir == null)
            return;
        if (filedir.isFile()) {
            boolean deletefile = true;
            if (checkinuse) {
                // A file in use is kept; any other file is deleted.
                deletefile = !Catch_CheckFileInUse(filedir);
            }
            if (deletefile) {
                filedir.delete();
            }
        } else {
            File[] subfiles = filedir.listFiles();
            // listFiles() gives null for a missing or unreadable folder
            if (subfiles == null)
                return;
            // Each child goes through the same rules, so nested folders are walked to any depth.
            for (File sfile : subfiles) {
                Catch_Clear(sfile, checkinuse);
            }
        }
    }

    private final boolean Catch_CheckFileInUse(final File filedir) {
        // Directories are never reported as in use, so only plain files can be kept.
        if (filedir == null || filedir.isDirectory())
            return false;

        // Food
        for (final Food food : myApp.foods) {
            if (food != null && food.PictureFileAdd != null) {
                if (food.PictureFileAdd.substring("file:///".length())
                        .equalsIgnoreCase(filedir.getName()))
                    return true;
                if (food.PictureFileAdd.substring("assets:///".length())
                        .equalsIgnoreCase(filedir.getName()))
                    return true;
            }
        }
        // Category
        for (final Category category : myApp.cats) {
            // Categories are checked twice: for their own picture path and, through checkProduct,
            // for their preview and data paths.
            if (category != null) {
                if (category.PictureFileAdd != null) {
                    if (category.PictureFileAdd.substring("file:///".length())
                            .equalsIgnoreCase(filedir.getName()))
                        return true;
                    if (category.PictureFileAdd
                            .substring("assets:///".length()).equalsIgnoreCase(
                                    filedir.getName()))
                        return true;
                }

                // Products
                if (checkProduct(category, filedir))
                    return true;
            }
        }

        // Fonts
        for (Font font : myApp.fonts) {
            // Fonts and languages are only matched through their preview and data paths.
            if (checkProduct(font, filedir))
                return true;
        }

        // Langs
        for (Language lang : myApp.langs) {
            if (checkProduct(lang, filedir))
                return true;
        }

        // Not in use
        return false;
    }

    /**
     * Returns true when the preview path or, failing that, the data path matches the file name
     * after the same prefix-length cuts used for pictures. The empty if and else-if bodies keep
     * result at its initial true; only the last else, or a null product or file, sets it to false.
     */
    private final boolean checkProduct(final aProduct product, final File file) {
        boolean result = true;
        if (product != null && file != null) {
            if (product.PreviewFileAdd != null
                    && (product.PreviewFileAdd.substring("file:///".length())
                    .equalsIgnoreCase(file.getName())
                    || product.PreviewFileAdd
                    .substring("assets:///".length())
                    .equalsIgnoreCase(file.getName()))) ;
            // result = true
            else if (product.DataFileAdd != null
                    && (product.DataFileAdd.substring("file:///".length())
                    .equalsIgnoreCase(file.getName()) || product.DataFileAdd
                    .substring("assets:///".length())
                    .equalsIgnoreCase(file.getName()) )); // result = true
            else
                result = false;
        } else
            result = false;
        return result;
    }

    /**
     * Clears every file under the SD card data folder, then refreshes the size summary and the
     * enabled state of the clear entries.
     */
    private final void Catch_ClearAll() {
        Catch_Clear(myApp.SDCart.getDir_Data(), false);
        Catch_ShowSize();
    }

    private final void Catch_ClearUnused() {
        Catch_Clear(myApp.SDCart.getDir_Data(), true);
        Catch_ShowSize();
    }

    /**
     * Sums the data folder through hFile.getFileSize and shows it in a unit chosen at half of the
     * next unit, so sizes from 512 bytes up are shown in KB and can read below 1.
     */
    private final void Catch_ShowSize() {
        boolean isMounted = hFile.isSDCart_Mounted();
        if (isMounted) {
            long bytesize = hFile
                    .getFileSize(myApp.SDCart.getDir_Data());

            int unitindex = 0;
            final String Units[] = { " B", " KB", " MB", " GB", " TB" };

            Double unit;
            // Each threshold is half of the next unit: 2^9 = 512 bytes switches to KB, 2^19 to MB,
            // and so on. Example: 1000 bytes is not below 512 but is below 524288, so unit is
            // 1024, index 1, and the summary reads "0.9765625 KB".
            if (bytesize < Math.pow(2, 9)) {
                unit = Math.pow(2, 0);
                unitindex = 0;
            } else if (bytesize < Math.pow(2, 19)) {
                unit = Math.pow(2, 10);
                unitindex = 1;
            } else if (bytesize < Math.pow(2, 29)) {
                unit = Math.pow(2, 20);
                unitindex = 2;
            } else if (bytesize < Math.pow(2, 39)) {
                unit = Math.pow(2, 30);
                unitindex = 3;
            } else {
                unit = Math.pow(2, 40);
                unitindex = 4;
            }

            // String.valueOf on the Double prints the full fraction, with no rounding to a fixed
            // number of digits.
            Double totsize = bytesize / unit;
            this.catch_size.setSummary(String.valueOf(totsize)
                    + Units[unitindex]);
        } else {
            // With no mounted card no size is read, and the lines below disable both clear
            // entries.
            this.catch_size.setSummary("No SDCart attached.");
        }
        this.catch_clearunused.setEnabled(isMounted);
        this.catch_clearall.setEnabled(isMounted);
    }

    @Override
	protected final void onStop() {
        // Calls myApp.getPreferences() each time this screen stops, including when back finishes
        // it.
        myApp.getPreferences();
        super.onStop();
    }

    @Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back finishes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
