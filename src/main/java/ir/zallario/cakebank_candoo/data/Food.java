/*
 * A single recipe. parse reads a Food element, registers the food in the database and in the
 * shared myApp.foods list, fills its text fields and levels from child elements, and saves it
 * again. Its picture comes from the app assets in offline mode; in online mode it comes from an
 * asynchronous download that writes a temp file and updates the row when done. Share builds a
 * plain-text message from the fields the user has enabled in the default preferences and starts an
 * ACTION_SEND activity with it.
 */
package ir.zallario.cakebank_candoo.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.lannedor.cando.file.CandoDownloadFileListener;
import com.lannedor.cando.file.CandoFileService;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.api.hPicture;
import ir.zallario.cakebank_candoo.api.hXml;
import ir.zallario.cakebank_candoo.myApp;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Food {
  // =================
  // XMLTAGs
  private static final String XMLTAG_FOOD = "Food".toLowerCase();
  private static final String XMLTAG_TITLE = "Title".toLowerCase();
  private static final String XMLTAG_COOKTIME = "CookTime".toLowerCase();
  private static final String XMLTAG_PRETOOLS = "PreTools".toLowerCase();
  private static final String XMLTAG_PREFOODS = "PreFoods".toLowerCase();
  private static final String XMLTAG_DES = "Des".toLowerCase();
  private static final String XMLTAG_COOKORDER = "CookOrder".toLowerCase();
  private static final String XMLTAG_ASKS = "Asks".toLowerCase();
  private static final String XMLTAG_SENDER = "Sender".toLowerCase();
  private static final String XMLTAG_PICTURE = "Picture".toLowerCase();
  private static final String XMLTAG_DEFLEVEL = "DefLevel".toLowerCase();
  private static final String XMLTAG_COOKERTYPE = "CookerType".toLowerCase();

  // =================
  // Fields
  public Integer Stars = 0;
  public Long LastVisit = 0L;
  public String PictureFileId = null;
  public String PictureFileAdd = null;

  /**
   * Null until AddDb assigns a new id from tblFood.
   */
  public Integer ID = null;
  /**
   * Set by parse to the owning category's id; Category.parse deletes foods by this value before it
   * re-parses.
   */
  public Integer CategoryID = 0;
  public String Title = null;
  public String CookTime = null;
  public String PreTools = null;
  public String PreFoods = null;
  public String Des = null;
  public String CookOrder = null;
  public String Asks = null;
  public String Sender = null;
  /**
   * Index into LEVELS, read by parse as an int.
   */
  public Integer DefLevel = 0;
  
  public Integer CookerType = 0;
  
  /**
   * Integer flags that parse leaves at 0 for a newly built food.
   */
  public Integer isFav = 0;
  public Integer isVisited = 0;

  // =================
  private static final String PICTUREFILE_PREFIX = "food_";
  private static final String PICTUREFILE_POSTFIX = ".hco";
  // DefLevel's letters, as the list row, the recipe view and the shared text show them
  public static final String LEVELS = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  // =================
  public void AddDb() {
    // The id is taken before the insert, and the food is appended to myApp.foods whatever Insert
    // returns.
    ID = myApp.database.tblFood.NewId();
    myApp.database.tblFood.Insert(this);
    myApp.foods.add(this);
  }

  public void UpdateDb() {
    myApp.database.tblFood.Update(this);
  }

  /**
   * ctx is not used; the address simply points into the assets.
   */
  private final void loadOfflinePicture(final Context ctx) {
    PictureFileAdd = null;
    if (PictureFileId != null)
      PictureFileAdd = "assets:///" + PictureFileId;
  }

  private final void loadOnlinePicture(final Context ctx) {
    // Stays null until the download succeeds; a failed download leaves it null.
    PictureFileAdd = null;
    if (PictureFileId != null) {
        String appid=ctx.getPackageName();
        CandoFileService fileservice=CandoFileService.getInstance();
        fileservice.asyncDownloadFile(appid, PictureFileId, new CandoDownloadFileListener() {

            @Override
            public void onSuccess(byte[] result) {
                // Saves the downloaded bytes as a temp file in the pictures directory with the
                // food_ prefix.
                String savepath = hFile.WriteTempFile(myApp.SDCart.getDir_Pictures(), PICTUREFILE_PREFIX,
			PICTUREFILE_POSTFIX, result);
        PictureFileAdd = savepath == null ? null : "file:///" + savepath;

        // Any exception from the save is ignored, so the new address may exist only in memory.
        try {
                UpdateDb();
        } catch (Exception ex) {
        }
            }

            @Override
            public void onProgress(long current, long max) {
            }

            @Override
            public void onFailure() {
            }
        });
      
    }
  }

  // ============
  public final boolean parse(final Context ctx, Node parent, int catid, boolean isOnline) {
    // Returns false before any database change for a null node, a non-positive catid, a node not
    // named Food, or a null child list. For example, a whitespace text node between elements fails
    // the name check.
    if (parent == null)
      return false;
    if (catid <= 0)
      return false;
    // --------
    final String nname1 = parent.getNodeName();
    if (!XMLTAG_FOOD.equalsIgnoreCase(nname1))
      return false;

    // --------
    final NodeList nl = parent.getChildNodes();
    if (nl == null)
      return false;
    
    // --------
    CategoryID = catid;
    // The row is inserted before any field is read, and UpdateDb at the end writes the parsed
    // values, so until then the row holds only the category id.
    AddDb();
    for (int iii = 0; iii < nl.getLength(); iii++) {
      Node node = nl.item(iii);
      if (node == null)
        continue;

      String nname = node.getNodeName();
      if (nname == null)
        continue;
      // Unknown child names match no branch and are skipped.
      nname = nname.toLowerCase();

      if (nname.equalsIgnoreCase(XMLTAG_TITLE))
        Title = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_COOKTIME))
        CookTime = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_PRETOOLS))
        PreTools = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_PREFOODS))
        PreFoods = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_DES))
        Des = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_COOKORDER))
        CookOrder = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_ASKS))
        Asks = hXml.getString(node);
      else if (nname.equalsIgnoreCase(XMLTAG_SENDER))
        Sender = hXml.getString(node);

      else if (nname.equalsIgnoreCase(XMLTAG_PICTURE)) {
        // The picture is read in both modes: online starts an async download, and offline points
        // at the assets.
        PictureFileId = hXml.getString(node);
        if (isOnline)
          loadOnlinePicture(ctx);
        else
          loadOfflinePicture(ctx);
      } else if (nname.equalsIgnoreCase(XMLTAG_DEFLEVEL))
        DefLevel = hXml.getInt(node);
      else if (nname.equalsIgnoreCase(XMLTAG_COOKERTYPE))
          CookerType = hXml.getInt(node);
    }

    // --------
    UpdateDb();

    // --------
    return true;
  }

  // ============
  public final Bitmap Picture_getBitmap(Context ctx) {
    // Returns whatever hPicture gives for the current address, which is still null while an online
    // download is running.
    return hPicture.getThisBitmap(ctx, PictureFileAdd);
  }

  // ============
  public final void Share(final Context ctx) {
    final Resources res = ctx.getResources();
    // Each section's preference key defaults to true, so a user who never changed the settings
    // shares every non-null field.
    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, res.getText(R.string.txt_share_Header));
    intent.putExtra(Intent.EXTRA_TITLE, res.getText(R.string.txt_share_Header));

    // Sections are appended in a fixed order, separated by blank lines; the rating comes last,
    // with no trailing newline.
    String share = "";
    if (Title != null && pref.getBoolean("share_title", true)) {
      share += Title + "\n\n";
    }
    if (DefLevel != null && pref.getBoolean("share_deflevel", true)) {
      share += res.getText(R.string.txt_DefLevel) + ": ";
      // DefLevel indexes the same table as the list row, so 0 gives "?" and 1 gives "A"; a value
      // outside 0 to 26 throws.
      share += LEVELS.toCharArray()[DefLevel] + "\n\n";
    }
    if (CookTime != null && pref.getBoolean("share_cooktime", true)) {
      share += res.getText(R.string.txt_CookTime) + ": ";
      share += CookTime + "\n\n";
    }
    if (Des != null && pref.getBoolean("share_des", true)) {
      share += res.getText(R.string.txt_Des) + ":\n";
      share += Des + "\n\n";
    }

    if (PreFoods != null && pref.getBoolean("share_prefoods", true)) {
      share += res.getText(R.string.txt_PreFoods) + ":\n";
      share += PreFoods + "\n\n";
    }
    if (PreTools != null && pref.getBoolean("share_pretools", true)) {
      share += res.getText(R.string.txt_PreTools) + ":\n";
      share += PreTools + "\n\n";
    }
    if (CookOrder != null && pref.getBoolean("share_cookorder", true)) {
      share += res.getText(R.string.txt_CookOrder) + ":\n";
      share += CookOrder + "\n\n";
    }
    if (Asks != null && pref.getBoolean("share_asks", true)) {
      share += res.getText(R.string.txt_Asks) + ":\n";
      share += Asks + "\n\n";
    }
    if (Sender != null && pref.getBoolean("share_source", true)) {
      share += res.getText(R.string.txt_Source) + ":\n";
      share += Sender + "\n\n";
    }
    if (Stars != null && pref.getBoolean("share_yourrate", true)) {
      share += res.getText(R.string.txt_YourRate) + ":\n";
      // For example, Stars 4 produces "4" followed directly by the stars label text.
      share += String.valueOf(Stars) + res.getText(R.string.txt_Stars);
    }

    intent.putExtra(Intent.EXTRA_TEXT, share);
    ctx.startActivity(intent);
  }
}
