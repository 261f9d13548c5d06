/*
 * Static helpers that turn streams into strings, chars or bytes, write byte data to a new uniquely
 * named file, open files and bundled assets as streams, add up file sizes and check the external
 * storage state. ToString goes through ToChars, and the InputStream overload of WriteTempFile goes
 * through ToBytes before getTempFile picks a free name. Failures are printed as a stack trace and
 * reported by returning null, or whatever was built so far, instead of throwing, so callers must
 * check the result.
 */
package ir.zallario.cakebank_candoo.api;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public final class hFile {
	
	/**
	 * Decodes the whole stream through ToChars; if ToChars fails and returns null, building the
	 * String throws, which the catch absorbs, so the result is null.
	 */
	public static final String ToString(InputStream is, String enc) {
		String s = null;
		try {
			char[] b = ToChars(is, enc);
			s = new String(b);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static final String ToString(InputStream is) {
		return ToString(is, "UTF-8");
	}
	
	/**
	 * The buffer length comes from available() and is filled by a single read; the stream is
	 * closed only on the success path, and after an exception the method returns whatever b holds.
	 */
	public static final byte[] ToBytes(InputStream is) {
		byte[] b = null;
		try {
			b = new byte[is.available()];
			is.read(b);
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Closes both the reader and the underlying stream, so the caller must not reuse is
	 * afterwards.
	 */
	public static final char[] ToChars(InputStream is, String enc) {
		char[] b = null;
		try {
			InputStreamReader isr = new InputStreamReader(is, enc);
			b = new char[is.available()];
			isr.read(b);
			isr.close();
			is.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	public static final InputStream ToInputStream(byte[] data) {
		return new ByteArrayInputStream(data);
	}
	
	/**
	 * Only picks a name and creates nothing on disk, so a name is free only at the moment of the
	 * check. Null prefix or postfix count as empty, so prefix "img_" and postfix ".jpg" give
	 * "img_<random uuid>.jpg"; the loop repeats only if that name already exists.
	 */
	public static final File getTempFile(File pathdir, String prefix, String postfix) {
		if (pathdir == null)
			return null;
		File file = null;
		String filen;
		do {
			String fid = UUID.randomUUID().toString();
			if (prefix == null)
				prefix = "";
			if (postfix == null)
				postfix = "";
			filen = prefix + fid + postfix;
			file = new File(pathdir, filen);
		} while (file.exists());
		return file;
	}
	
	/**
	 * Returns just the file name, not the full path, so a caller reads it back with Read(pathdir,
	 * name); any IOException gives null.
	 */
	public static final String WriteTempFile(File pathdir, String prefix, String postfix, byte[] data) {
		if (pathdir == null)
			return null;
		String s = null;
		try {
			// The result of mkdir is ignored because it is false when the folder already exists;
			// it creates only the last folder level, not missing parents.
			pathdir.mkdir();
			File file = getTempFile(pathdir, prefix, postfix);
			FileOutputStream fos = new FileOutputStream(file);
			// The finally closes the stream even when write fails; that exception then reaches the
			// outer catch, leaving s null.
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			s = file.getName();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static final String WriteTempFile(File pathdir, String prefix, String postfix, InputStream data) {
		return WriteTempFile(pathdir, prefix, postfix, ToBytes(data));
	}
	
	/**
	 * Returns null when the file cannot be opened; closing the returned stream is up to the
	 * caller.
	 */
	public static final InputStream Read(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public static final InputStream Read(String fulladd) {
		return Read(new File(fulladd));
	}
	
	public static final InputStream Read(String pathdir, String filename) {
		return Read(new File(pathdir, filename));
	}
	
	public static final InputStream Read(File pathdir, String filename) {
		return Read(new File(pathdir.getAbsolutePath(), filename));
	}
	
	/**
	 * A null asset manager or path returns null without trying to open anything.
	 */
	public static final InputStream openAsset(AssetManager asset, String fulladd) {
		InputStream is = null;
		if (asset != null && fulladd != null) {
			try {
				is = asset.open(fulladd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;
	}
	
	/**
	 * A plain file gives its length; a folder gives the recursive sum over its entries, so only
	 * file contents are counted.
	 */
	public static final long getFileSize(File file) {
		if (file.isFile())
			return file.length();
		long size = 0;
		for (File subfile : file.listFiles()) {
			size += getFileSize(subfile);
		}
		return size;
	}

    public static final boolean isSDCart_Mounted() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state string, so this returns false for it.
        return (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state));
    }

    /**
     * This is not the negation of isSDCart_Mounted: states such as removed or shared make both
     * return false.
     */
    public static final boolean isSDCart_UnMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_UNMOUNTED.equalsIgnoreCase(state));
    }

}
