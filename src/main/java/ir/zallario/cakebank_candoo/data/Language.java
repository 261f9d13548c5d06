package ir.zallario.cakebank_candoo.data;

import android.content.Context;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.myApp;

import java.io.InputStream;

/**
 * A language product; parsing only makes sure it has a database row, and load does nothing.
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
        // Unlike Font and Food, the new language is not added to any in-memory list in myApp.
        ID = myApp.database.tblLanguage.NewId();
        myApp.database.tblLanguage.Insert(this);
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
        // The data is never read; any non-null stream succeeds.
        if (data == null)
            return false;

        // ---------
        if (ID == null)
            AddDb();

        // --------
        return true;
    }
}
