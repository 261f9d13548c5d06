package ir.zallario.cakebank_candoo.data;

import android.content.Context;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.myApp;

import java.io.InputStream;

/**
 * A language product; parsing stores the pack under the languages directory, and load does nothing.
 */
public final class Language extends aProduct {

    // ==========
  public boolean isLoaded = false;

    // ==========
  public static final int APRODUCT_TYPE = 3;

    // ==========
    @Override
    public final void UpdateDb() {
        myApp.database.tblLanguage.Update(this);
    }

    // ==========
    @Override
    public final void AddDb() {
        // The language is appended to myApp.langs whatever Insert returns.
        ID = myApp.database.tblLanguage.NewId();
        myApp.database.tblLanguage.Insert(this);
        myApp.langs.add(this);
    }

    // ==========
    public final void load() {
    // do nothing
    }

    // ==========
    @Override
    public final int getType() {
        return APRODUCT_TYPE;
    }

    // ==========
    @Override
    public boolean parseOnlineData(Context ctx, final byte[] data) {
        return parse(ctx, hFile.ToInputStream(data), true);
    }

    // ==========
    public final boolean parse(Context ctx, final InputStream data, boolean isOnline) {
        if (data == null)
            return false;

        // ---------
        if (ID == null)
            AddDb();

        // ---------
        String savepath = hFile.WriteTempFile(myApp.SDCart.getDir_Languages(), "lang_", ".hco", data);
        // A failed write leaves a null address, yet the row is still saved and parse returns true.
        DataFileAdd = savepath == null ? null : "file:///" + savepath;
        isDownloaded = 1;
        UpdateDb();

        // --------
        return true;
    }
}
