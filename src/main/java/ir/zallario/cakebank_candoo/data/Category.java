/*
 * Parses a category XML document whose root must be foodBox, fills the category's own fields,
 * resolves its picture to an asset address or a downloaded file, and builds a Food for each food
 * element it finds. parse registers the category when it has no ID, or otherwise clears its old
 * foods from the table and from the shared myApp.foods list. It then walks the root's children,
 * copies VersionNew into VersionNow, marks the category downloaded and saves it. parseOnlineData
 * wraps byte data in a stream and runs parse in online mode. Picture downloads finish
 * asynchronously and save the category again once the file is written.
 */
package ir.zallario.cakebank_candoo.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.lannedor.cando.file.CandoDownloadFileListener;
import com.lannedor.cando.file.CandoFileService;

import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.api.hPicture;
import ir.zallario.cakebank_candoo.api.hXml;
import ir.zallario.cakebank_candoo.myApp;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Category extends aProduct {
	// =================
	// XMLTAGs
	private static final String XMLTAG_FOODBOX = "foodBox".toLowerCase();
	/**
	 * Tag names are stored lowercased, and node names are also lowercased before the
	 * case-insensitive comparisons in parse.
	 */
	private static final String XMLTAG_FOODS = "Foods".toLowerCase();
	private static final String XMLTAG_FOOD = "Food".toLowerCase();

	private static final String XMLTAG_TITLE = "Title".toLowerCase();
	private static final String XMLTAG_CODE = "Code".toLowerCase();
	private static final String XMLTAG_DES = "Des".toLowerCase();

	private static final String XMLTAG_PREVIEW = "Preview".toLowerCase();
	private static final String XMLTAG_VERSION = "VersionNew".toLowerCase();
	private static final String XMLTAG_PRICE = "Price".toLowerCase();
	private static final String XMLTAG_BUYSERIAL = "BuySerial".toLowerCase();
	private static final String XMLTAG_IMAGE = "Image".toLowerCase();

	// =================
	private static final String PICTUREFILE_PREFIX = "cat_";
	/**
	 * Downloaded pictures are written as temp files named with the cat_ prefix and this postfix
	 * into the pictures directory.
	 */
	private static final String PICTUREFILE_POSTFIX = ".hco";

	// =================
	// Fields
	public String PictureFileId = null;
	public String PictureFileAdd = null;
	/**
	 * Type code returned by getType: categories use 1, Font uses 2 and Language uses 3.
	 */
	public static final int APRODUCT_TYPE=1;

	// =================
	@Override
	public final int getType() {
		return APRODUCT_TYPE;
	}

	// =================
	private final void loadOfflinePicture() {
		// Cleared first, so a null id leaves no stale address from an earlier parse.
		PictureFileAdd = null;
		if (PictureFileId != null)
			PictureFileAdd = "assets:///" + PictureFileId;
	}

	private final void loadOfflinePreview() {
		PreviewFileAdd = null;
		if (PreviewFileId != null)
			PreviewFileAdd = "assets:///" + PreviewFileId;
	}

	private final void loadOnlinePicture(final Context ctx) {
		// The address stays null until the download's onSuccess runs; onFailure does nothing, so a
		// failed download leaves it null.
		PictureFileAdd = null;
		if (PictureFileId != null) {
                    String appid=ctx.getPackageName();
                    CandoFileService fileservice=CandoFileService.getInstance();
                    fileservice.asyncDownloadFile(appid, PictureFileId, new CandoDownloadFileListener() {

                        @Override
                        public void onSuccess(byte[] result) {
                            // Writes the downloaded bytes to a new temp file in the pictures
                            // directory; a null path yields a null address.
                            String savepath = hFile.WriteTempFile(myApp.SDCart.getDir_Pictures(), PICTUREFILE_PREFIX,
					PICTUREFILE_POSTFIX, result);
                            PictureFileAdd = savepath == null ? null : "file:///" + savepath;
                            // Persists the new address; any exception from the save is ignored, so
                            // the address can be set in memory while the row keeps the old value.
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

	// =================
	public final Bitmap getPicture_Bitmap(final Context ctx) {
		return hPicture.getThisBitmap(ctx, PictureFileAdd);
	}

	/**
	 * Falls back to the preview bitmap when the picture gives no bitmap, e.g. while an online
	 * download is still running.
	 */
	public final Bitmap getPicture_Bitmap2(final Context ctx) {
		Bitmap pic = getPicture_Bitmap(ctx);
		if (pic == null)
			pic = getPreview_Bitmap(ctx);
		return pic;
	}

	// =================
	public boolean parse(final Context ctx, final InputStream data, boolean isOnline) {
		// Each missing input returns false before anything touches the database.
		if (ctx == null)
			return false;
		if (data == null)
			return false;
		final Document doc = hXml.getDocument(data);
		if (doc == null)
			return false;

		Element root = doc.getDocumentElement();
		if (root == null)
			return false;

		// The root name is lowercased first, so "FoodBox" and "FOODBOX" are both accepted.
		if (!(XMLTAG_FOODBOX.equals(root.getNodeName().toLowerCase())))
			return false;

		final NodeList rl = root.getChildNodes();
		if (rl == null)
			return false;

		// ---------
		// Database : add cat or delete food regarding cat's id
		if (ID == null)
			AddDb();
		else {
			// For an existing category, its foods are deleted from the table and then from the
			// shared list. The loop walks backwards so that a removal does not shift entries it
			// has not visited yet.
			myApp.database.tblFood.DeleteWithCatID(ID);
			for (int i = myApp.foods.size() - 1; i >= 0; i--)
				if (ID.equals(myApp.foods.get(i).CategoryID))
					myApp.foods.remove(i);
		}

		// --------
		for (int iii = 0; iii < rl.getLength(); iii++) {
			Node node = rl.item(iii);
			if (node == null)
				continue;

			final String nname = node.getNodeName();
			if (nname == null)
				continue;
			final String nn = nname.toLowerCase();

			// Online data only updates the image and the foods
			if (XMLTAG_CODE.equalsIgnoreCase(nn) && !isOnline)
				Code = hXml.getString(node);
			else if (XMLTAG_TITLE.equalsIgnoreCase(nn) && !isOnline)
				Title = hXml.getString(node);
			else if (XMLTAG_DES.equalsIgnoreCase(nn) && !isOnline)
				Des = hXml.getString(node);
			else if (XMLTAG_PREVIEW.equalsIgnoreCase(nn) && !isOnline) {
				PreviewFileId = hXml.getString(node);
				loadOfflinePreview();
			} else if (XMLTAG_VERSION.equalsIgnoreCase(nn) && !isOnline)
				VersionNew = hXml.getLong(node);
			else if (XMLTAG_PRICE.equalsIgnoreCase(nn) && !isOnline)
				Price = hXml.getLong(node);
			else if (XMLTAG_BUYSERIAL.equalsIgnoreCase(nn) && !isOnline)
				BuySerial = hXml.getString(node);

			else if (XMLTAG_IMAGE.equalsIgnoreCase(nn)) {
				// The image is read in both modes: online starts an async download, and offline
				// points at the assets.
				PictureFileId = hXml.getString(node);
				if (isOnline)
					loadOnlinePicture(ctx);
				else
					loadOfflinePicture();
			} else if (XMLTAG_FOODS.equalsIgnoreCase(nn)) {
				// Every child node of Foods is offered to Food.parse, which rejects anything not
				// named Food (whitespace text nodes included). The category's ID, assigned by
				// AddDb above when it was null, becomes each accepted food's CategoryID.
				final NodeList nl = node.getChildNodes();
				for (int ii = 0; ii < nl.getLength(); ii++) {
					final Node ni = nl.item(ii);
					final Food f = new Food();
					if (f.parse(ctx, ni, ID, isOnline)) {
						// Database : done in Food.parse
					}
				}
			} else if (XMLTAG_FOOD.equalsIgnoreCase(nn)) {
                                                // A Food element placed directly under the root is
                                                // parsed the same way as one inside Foods.
                                                final Food f = new Food();
                                                if (f.parse(ctx, node, ID, isOnline)) {
                                                        // Database : done in Food.parse
                                                }
			}
		}

		// ---------
		VersionNow = VersionNew;
		// In online mode VersionNew is not read from the XML, so VersionNow takes the value
		// VersionNew already held.
		isDownloaded = 1;
		// Database : save changes in this cat
		UpdateDb();

		// --------
		return true;
	}

	// =================
	@Override
	public boolean parseOnlineData(Context ctx, final byte[] data) {
		if (data == null)
			return false;
		// Null data returns false before a stream is built, so parse never sees a null stream from
		// here.
		final InputStream istream = hFile.ToInputStream(data);
		boolean result = parse(ctx, istream, true);
		return result;
	}

	@Override
	public void AddDb() {
		// The id is taken before the insert so the row carries it. The category joins myApp.cats
		// only when Insert returns a positive result.
		ID = myApp.database.tblCategory.NewId();
		final long dbres = myApp.database.tblCategory.Insert(this);
		if (dbres > 0) {
			myApp.cats.add(this);
		}
	}

	@Override
	public void UpdateDb() {
		myApp.database.tblCategory.Update(this);
	}

}
