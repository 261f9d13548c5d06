/*
 * Exercises CandoFileService against the folder that the stub server serves from stubs/files, with
 * setUp reading the expected bytes of "update" straight from disk. The synchronous test covers
 * listing, the since-filter, whole and partial downloads, and failures that come back as null. The
 * async test makes the same kinds of calls through listeners that write into slots of a shared
 * array. It then idles the main looper until every slot is filled and checks each one.
 */
package com.lannedor.cando.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ir.zallario.cakebank_candoo.AppTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The SDK's file service calls, sync and async, against the stub's folder. */
public class CandoFileServiceTest extends AppTest {
	static final String APP = "ir.zallario.cakebank_candoo";
	/**
	 * PAST must predate every stub file and FUTURE must follow all of them: the since-list
	 * assertions expect the full list for one and an empty list for the other.
	 */
	static final Date PAST = new Date(100, 0, 1), FUTURE = new Date(999, 0, 1); // 2000 and 2899
	final CandoFileService fs = CandoFileService.getInstance();
	byte[] update;

	@Before
	public void setUp() throws Exception {
		startStubServer();
		update = Files.readAllBytes(Paths.get("stubs/files", APP, "update"));
	}

	/**
	 * Returns the content info of the entry with this id under this app, or null when the list
	 * holds no such entry.
	 */
	static String info(List<CandoFileInfo> list, String id) {
		for (CandoFileInfo f : list)
			if (f.getId().equals(id) && f.getAppId().equals(APP))
				return f.getContentInfo();
		return null;
	}

	@Test
	public void listsAndDownloads() {
		List<CandoFileInfo> all = fs.getFileList(APP);
		assertEquals("1", info(all, "index"));
		assertEquals("13:::1.55.0", info(all, "update"));
		assertEquals(all.size(), fs.getFileListSince(APP, PAST).size());
		assertEquals(0, fs.getFileListSince(APP, FUTURE).size());
		assertArrayEquals(update, fs.downloadFile(APP, "update"));
		// The range is read as start inclusive and end exclusive, so 2..7 gives the five bytes at
		// indices 2 to 6. An empty range (7..7) and a negative range both give null.
		assertArrayEquals(Arrays.copyOfRange(update, 2, 7), fs.downloadFilePartial(APP, "update", 2, 7));
		assertNull(fs.downloadFilePartial(APP, "update", 7, 7));
		assertNull(fs.downloadFilePartial(APP, "update", -5, -1));
		assertNull(fs.downloadFile(APP, "no-such-file"));
		assertNull(fs.getFileList("no.such.app")); // a list that cannot be had is no empty list
		assertNull(fs.getFileListSince("no.such.app", PAST));
	}

	@Test
	public void asyncListsAndDownloads() throws Exception {
		// There is one slot per call, and null means that listener has not answered yet, so
		// waitFor ends only when all seven have answered.
		Object[] r = new Object[7];
		fs.asyncGetFileList(APP, list(r, 0));
		fs.asyncGetFileListSince(APP, FUTURE, list(r, 1));
		fs.asyncGetFileList("no.such.app", list(r, 2));
		fs.asyncDownloadFile(APP, "update", download(r, 3));
		fs.asyncDownloadFilePartial(APP, "update", 2, 7, download(r, 4));
		// The empty range fails in the async form too, reaching onFailure rather than onSuccess
		// with no bytes.
		fs.asyncDownloadFilePartial(APP, "update", 7, 7, download(r, 5));
		fs.asyncDownloadFile(APP, "no-such-file", download(r, 6));
		waitFor(() -> !Arrays.asList(r).contains(null));
		assertEquals("13:::1.55.0", info((List<CandoFileInfo>) r[0], "update"));
		assertEquals(0, ((List<?>) r[1]).size());
		assertEquals("failure", r[2]);
		assertArrayEquals(update, (byte[]) r[3]);
		assertArrayEquals(Arrays.copyOfRange(update, 2, 7), (byte[]) r[4]);
		assertEquals("failure", r[5]);
		assertEquals("failure", r[6]);
	}

	/**
	 * Puts the list, or the text "failure", into slot i, so a failed call can be told apart from
	 * an empty list.
	 */
	static CandoGetFileListListener list(Object[] r, int i) {
		return new CandoGetFileListListener() {
			public void onSuccess(List<CandoFileInfo> fileList) { r[i] = fileList; }
			public void onFailure() { r[i] = "failure"; }
		};
	}

	static CandoDownloadFileListener download(Object[] r, int i) {
		return new CandoDownloadFileListener() {
			public void onSuccess(byte[] data) { r[i] = data; }
			public void onFailure() { r[i] = "failure"; }
			// Progress is ignored, and only the final outcome is recorded.
			public void onProgress(long received, long total) {}
		};
	}
}
