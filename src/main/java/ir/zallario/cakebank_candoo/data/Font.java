package ir.zallario.cakebank_candoo.data;

import android.content.Context;
import android.graphics.Typeface;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.myApp;

import java.io.File;
import java.io.InputStream;

public final class Font extends aProduct {
  /**
   * Multiplier applied to basefontsize. parse sets it from Tag1 and falls back to 1 when Tag1 is
   * null or not a number.
   */
  public Float sizeConvert = 1f;
  private float basefontsize = 15;
  public boolean isLoaded = false;

  // =================
  private static final String FONTFILE_PREFIX = "font_";
  private static final String FONTFILE_POSTFIX = ".hco";
  // =================
  public Typeface typeface = null;
  public static final int APRODUCT_TYPE = 2;

  // ===================
  public final void setFontSize(float size) {
    basefontsize = size;
  }

  // ===================
  public final float getFontSize() {
    float fsize = basefontsize;
    // A null factor counts as 1; for example, base 15 and factor 1.2 give 18.
    float sizeconv = (sizeConvert == null) ? 1 : sizeConvert;
    return fsize * sizeconv;
  }

  // ===================
  @Override
  public final void UpdateDb() {
    myApp.database.tblFont.Update(this);
  }

  // ===================
  @Override
  public final void AddDb() {
    // The font is appended to myApp.fonts whatever Insert returns.
    ID = myApp.database.tblFont.NewId();
    myApp.database.tblFont.Insert(this);
    myApp.fonts.add(this);
  }

  // ===================
  // Bundled fonts, downloaded fonts, loaded typefaces
  public final void loadTypeface(Context ctx) {
    // Skips work once a typeface exists. isLoaded is set even when loading failed, but typeface
    // stays null in that case, so the next call tries again.
    if (isLoaded && typeface != null)
      return;
    if (DataFileAdd == null)
      return;

    // An address with any other prefix leaves typeface unchanged but still sets isLoaded.
    if (DataFileAdd.startsWith("assets:///"))
      loadTypefaceFromAssets(ctx);
    else if (DataFileAdd.startsWith("file:///"))
      loadTypefaceFromSDCart();

    isLoaded = true;
  }

  public final void loadTypefaceFromSDCart() {
    if (DataFileAdd == null)
      return;
    String filename = DataFileAdd.substring("file:///".length());
    File fontfile = new File(myApp.SDCart.getDir_Fonts(), filename);
    try {
      // A failure to create the typeface leaves typeface null instead of throwing.
      typeface = Typeface.createFromFile(fontfile);
    } catch (Exception ex) {
      typeface = null;
    }
  }

  public final void loadTypefaceFromAssets(Context ctx) {
    if (DataFileAdd == null || ctx == null)
      return;
    String filename = DataFileAdd.substring("assets:///".length());
    filename = myApp.Assets.getPath_Fonts() + filename;
    try {
      typeface = Typeface.createFromAsset(ctx.getAssets(), filename);
    } catch (Exception ex) {
      typeface = null;
    }
  }

  // =================
  @Override
  public final int getType() {
    return APRODUCT_TYPE;
  }

  // =================
  @Override
  public final boolean parseOnlineData(Context ctx, final byte[] data) {
    return parse(ctx, hFile.ToInputStream(data), true);
  }

  // =================
  public final boolean parse(Context ctx, final InputStream data, boolean isOnline) {
    if (data == null)
      return false;

    // ---------
    if (ID == null)
      AddDb();

    // ---------
    String savepath = hFile.WriteTempFile(myApp.SDCart.getDir_Fonts(), FONTFILE_PREFIX, FONTFILE_POSTFIX, data);
    // The row is saved even when the write failed and the address is null, and parse still returns
    // true.
    DataFileAdd = savepath == null ? null : "file:///" + savepath;
    isDownloaded = 1;
    // ---------
    try {
      UpdateDb();
    } catch (Exception ex) {
    }
    // ---------
    try {
      // Tag1 is an inherited field; for example, "1.2" makes getFontSize return 18 for the default
      // base of 15.
      sizeConvert = Float.parseFloat(Tag1);
    } catch (NumberFormatException | NullPointerException ex) {
      sizeConvert = 1f;
    }

    // --------
    return true;
  }

}
