/*
 * Checks a remote file service for a newer app package and a newer data index, then installs the
 * results locally. It asks the service for the file list under the app's package name. It sends
 * the entry with id "update" to the app path and the entry with id "index" to the data path. The
 * app path saves the downloaded bytes as an APK on external storage, records its version in
 * preferences and posts a notification. The data path parses an XML product list, merges it into
 * the cached categories, fonts and languages, and stores the new index version. Both paths share
 * one lazily fetched service in a static field and report through optional callbacks.
 */
package ir.zallario.cakebank_candoo.update;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.lannedor.cando.file.CandoDownloadFileListener;
import com.lannedor.cando.file.CandoFileInfo;
import com.lannedor.cando.file.CandoFileService;
import com.lannedor.cando.file.CandoGetFileListListener;

import ir.zallario.cakebank_candoo.Categories;
import ir.zallario.cakebank_candoo.Market;
import ir.zallario.cakebank_candoo.api.hXml;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Defs;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.data.Product;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.myApp;
import ir.zallario.cakebank_candoo.ui.myNotification;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Update {
	/**
	 * Filled lazily by getService; it stays null until the first call, or if getInstance returns
	 * null.
	 */
	private static CandoFileService candofileservice;
	private final static int NOTIFI_UPDATE_COMPLETE = 1371;
	private final static int NOTIFI_DATA_MARKET = 1374;

	/**
	 * The stored "datacurversion" defaults to -1, so on a first run any server index numbered 0 or
	 * above counts as newer.
	 */
	public static final void checkserver(final Context ctx, final Runnable onAppUpdate_Success, final Runnable onAppUpdate_Failture, final Runnable onDataUpdate_Success, final Runnable onDataUpdate_Failture) {
		final long appversion = Defs.APPVERSION_CODE;
		final long indexversion = myApp.pref.getLong("datacurversion", -1);
		Update.checkserver(ctx, onAppUpdate_Success, onAppUpdate_Failture, onDataUpdate_Success, onDataUpdate_Failture, appversion, indexversion);
	}

	/**
	 * If no service is available, it shows an "error: 1" toast and runs no callback. A list
	 * holding neither id also runs no callback. A failed list request runs both failure callbacks.
	 */
	public static final void checkserver(final Context ctx, final Runnable onAppUpdate_Success, final Runnable onAppUpdate_Failture, final Runnable onDataUpdate_Success, final Runnable onDataUpdate_Failture, final long appversion, final long indexversion) {
		Update.getService();
		if (Update.candofileservice == null) {
			Update.ToastError(ctx, 1);
		} else {
			final String appdomain = ctx.getPackageName();
			Update.candofileservice.asyncGetFileList(appdomain, new CandoGetFileListListener() {
				@Override
				public final void onSuccess(final List<CandoFileInfo> list) {
					// Null entries are skipped, and each matching entry launches its own download,
					// so two "update" entries start two downloads.
					for (final CandoFileInfo file : list) {
						if (file == null) {
							continue;
						}
						final String id = file.getId();
						if ("update".equals(id)) {
							AppUpdate.Launch(ctx, file, onAppUpdate_Success, onAppUpdate_Failture, appversion);
						} else if ("index".equals(id)) {
							DataUpdate.Launch(ctx, file, onDataUpdate_Success, onDataUpdate_Failture, indexversion);
						}
					}
				}

				@Override
				public final void onFailure() {
					if (onAppUpdate_Failture != null) {
						onAppUpdate_Failture.run();
					}
					if (onDataUpdate_Failture != null) {
						onDataUpdate_Failture.run();
					}
				}

			});
		}
	}

	/**
	 * Fetches only while the field is null, so later calls reuse the first non-null instance.
	 */
	private static final void getService() {
		if (Update.candofileservice == null) {
			Update.candofileservice = CandoFileService.getInstance();
		}
	}

	private static final void ToastError(final Context ctx, final int code) {
		Toast.makeText(ctx, "error: " + code, Toast.LENGTH_SHORT).show();
	}

	private static final class AppUpdate {

		/**
		 * It returns silently, without a callback, when the content info cannot be parsed or its
		 * code is not above appversion. For example, "12:::1.2" proceeds with appversion 11 but
		 * returns with appversion 12.
		 */
		private static final void Launch(final Context ctx, final CandoFileInfo file, final Runnable onSeccess, final Runnable onFailture, final long appversion) {
			Update.getService();
			if (Update.candofileservice == null) {
				Update.ToastError(ctx, 1);
			} else {
				final String appdomain = ctx.getPackageName();
				long versioncode = 0;
				String versionname = "";
				try {
					// content info has the form "<versioncode>:::<versionname>"
					final String[] n = file.getContentInfo().split(":::");
					// A non-numeric code, a missing ":::" part or null content info throws, and
					// the catch below turns that into a silent return.
					versioncode = Long.valueOf(n[0]);
					versionname = n[1];
					if (versioncode <= appversion) {
						return;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					return;
				}
				// The values are copied into final locals so that the anonymous listener can
				// capture them.
				final long versioncode_ = versioncode;
				final String versionname_ = versionname;
				Update.candofileservice.asyncDownloadFile(appdomain, file.getId(), new CandoDownloadFileListener() {

					@Override
					public final void onSuccess(final byte[] data) {
						AppUpdate.SaveNotifi(ctx, data, onSeccess, onFailture, appdomain, versioncode_, versionname_);
					}

					@Override
					public void onProgress(final long current, final long total) {}

					@Override
					public void onFailure() {
						if (onFailture != null) {
							onFailture.run();
						}
					}
				});
			}
		}

		private static final void Notifi(final Context ctx, final String versionname) {
			myNotification.show_Update(ctx, Categories.class, 0, versionname, NOTIFI_UPDATE_COMPLETE);
		}

		/**
		 * Returns true only after the bytes are written and the version is committed to
		 * preferences. For example, code 12 and name "1.2" produce "apk12_1.2.apk".
		 */
		private static final boolean Save(final byte[] data, final File save_path, final long versioncode, final String versionname) {
			try {
				final String filename = "apk" + versioncode + "_" + versionname + ".apk";
				if (!save_path.exists()) {
					save_path.mkdirs();
				}
				final File file = new File(save_path, filename);
				// Comparing canonical parents rejects a version name whose separators or ".."
				// segments would place the file outside save_path, and returns false.
				final File parent = file.getCanonicalFile().getParentFile();
				if (parent == null || !parent.equals(save_path.getCanonicalFile())) {
					return false;
				}
				// A file of the same name from an earlier download is deleted before writing.
				if (file.exists()) {
					file.delete();
				}
				final FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// Preferences change only after a full write, so a failed write keeps the
				// previously recorded version.
				myApp.prefeditor.putLong("applastversioncode", versioncode);
				myApp.prefeditor.putString("applastversionname", versionname);
				myApp.prefeditor.commit();
				return true;
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		private static final void SaveNotifi(final Context ctx, final byte[] data, final Runnable onSeccess, final Runnable onFailture, final String appdomain, final long versioncode, final String versionname) {
			// The APK goes under external storage at Android/data/<package>/update, and Save
			// creates that directory if needed.
			final File save_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + appdomain + "/update");
			if (!AppUpdate.Save(data, save_path, versioncode, versionname)) {
				if (onFailture != null) {
					onFailture.run();
				}
				return;
			}
			AppUpdate.Notifi(ctx, versionname);
			if (onSeccess != null) {
				onSeccess.run();
			}
		}
	}

	private static final class DataUpdate {

		/**
		 * Uses the same gating as AppUpdate.Launch, but the content info is a bare number. For
		 * example, "7" proceeds when indexversion is -1.
		 */
		public static final void Launch(final Context ctx, final CandoFileInfo file, final Runnable onSeccess, final Runnable onFailture, final long indexversion) {
			myApp.console.writeEB("DataUpdate Launch");
			Update.getService();
			if (Update.candofileservice == null) {
				Update.ToastError(ctx, 1);
			} else {
				final String appdomain = ctx.getPackageName();
				long versioncode = 0;
				try {
					final String info = file.getContentInfo();
					versioncode = Long.valueOf(info);
					if (versioncode <= indexversion) {
						return;
					}
				} catch (final Exception e) {
					e.printStackTrace();
					return;
				}
				final long versioncode_ = versioncode;
				Update.candofileservice.asyncDownloadFile(appdomain, file.getId(), new CandoDownloadFileListener() {

					@Override
					public final void onSuccess(final byte[] data) {
						DataUpdate.Decode(ctx, data, onSeccess, onFailture, versioncode_);
					}

					@Override
					public void onProgress(final long current, final long total) {}

					@Override
					public void onFailure() {
						if (onFailture != null) {
							onFailture.run();
						}
					}
				});
			}
		}

		/**
		 * Null data or a null context returns without any callback. If the root element,
		 * lowercased, is not Product.XMLTAG_PRODUCTS, or if parsing throws, the failure callback
		 * runs instead.
		 */
		private static final void Decode(final Context ctx, final byte[] data, final Runnable onSeccess, final Runnable onFailture, final long versioncode) {
			if (data == null || ctx == null) {
				return;
			} else {
				final ArrayList<Product> products = new ArrayList<Product>();
				try {
					final Document doc = hXml.getDocument(data);
					if (doc != null) {
						final Element docElement = doc.getDocumentElement();
						if (docElement != null && Product.XMLTAG_PRODUCTS.equals(docElement.getNodeName().toLowerCase())) {
							final NodeList subNodes = docElement.getChildNodes();
							if (subNodes != null) {
								// Every child node is passed along, text nodes included, and only
								// those that Product.parse accepts are kept.
								for (int i = 0; i < subNodes.getLength(); i++) {
									final Node n = subNodes.item(i);
									DataUpdate.DecodeProductNode(n, products);
								}
								DataUpdate.Check(ctx, products, onSeccess, versioncode);
								return;
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				if (onFailture != null) {
					onFailture.run();
				}
			}
		}

		private static final void DecodeProductNode(final Node n, final ArrayList<Product> products) {
			final Product p = new Product();
			if (p.parse(n)) {
				products.add(p);
			}
		}

		/**
		 * Each parsed product is matched by code against categories first, then fonts, then
		 * languages. A later list is searched only if nothing matched in an earlier one, and
		 * within a list the last match wins. A matched entry gets the server data copied in and
		 * saved, and its preview is downloaded when haveUpdate reports true. An unmatched product
		 * becomes a new entry through makenew.
		 */
		private static final void Check(final Context ctx, final ArrayList<Product> products, final Runnable onSeccess, final long versioncode) {
			if (products != null) {
				boolean newhave = false;
				for (final Product p : products) {
					aProduct availableproduct = null;
					if (availableproduct == null) {
						for (final Category category : myApp.cats) {
							final int ret = DataUpdate.Check_Product(category, p);
							if (ret != 0) {
								availableproduct = category;
								if (ret == 1) {
									newhave = true;
								}
							}
						}
					}
					if (availableproduct == null) {
						for (final Font font : myApp.fonts) {
							final int ret = DataUpdate.Check_Product(font, p);
							if (ret != 0) {
								availableproduct = font;
								if (ret == 1) {
									newhave = true;
								}
							}
						}
					}
					if (availableproduct == null) {
						for (final Language language : myApp.langs) {
							final int ret = DataUpdate.Check_Product(language, p);
							if (ret != 0) {
								availableproduct = language;
								if (ret == 1) {
									newhave = true;
								}
							}
						}
					}
					// A product that makenew turns into an entry counts as new and fetches its
					// preview right away; if makenew returns null, the product is dropped.
					if (availableproduct == null) {
						final aProduct ap = p.makenew();
						if (ap != null) {
							newhave = true;
							ap.Download_Preview(ctx);
						}
					} else {
						p.copyTo(availableproduct);
						availableproduct.UpdateDb();
						if (availableproduct.haveUpdate()) {
							availableproduct.Download_Preview(ctx);
						}
					}
				}

				// The index version is stored after every product has been processed, so the next
				// checkserver call compares against it.
				myApp.prefeditor.putLong("datacurversion", versioncode);
				myApp.prefeditor.commit();

				// The market notification appears only if some product was new or newer, while the
				// success callback runs either way.
				if (newhave) {
					DataUpdate.Notifi(ctx);
				}
				if (onSeccess != null) {
					onSeccess.run();
				}
			}

		}

		// 0: codes differ, 1: server version is newer, -1: server version is not newer
		private static final int Check_Product(final aProduct ap, final Product bp) {
			if (ap != null && bp != null && ap.Code != null && bp.Code != null) {
				// Null versions default to -1 and are written back onto the objects. For example,
				// a local null against server version 3 compares -1 < 3 and returns 1.
				if (ap.VersionNow == null) {
					ap.VersionNow = -1l;
				}
				if (bp.Version == null) {
					bp.Version = -1l;
				}
				if (ap.Code.equalsIgnoreCase(bp.Code)) {
					// The server version is recorded and saved on the local entry even when it is
					// not newer.
					ap.VersionNew = bp.Version;
					ap.UpdateDb();
					return (ap.VersionNow < bp.Version) ? 1 : -1;
				}
			}
			return 0;
		}

		private static final void Notifi(final Context ctx) {
			myNotification.show_NewData(ctx, Market.class, 0, NOTIFI_DATA_MARKET);
		}
	}
}
