package com.lannedor.cando.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.zallario.cakebank_candoo.AppTest;
import ir.zallario.cakebank_candoo.myApp;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Crash reports from myApp's reporter to the stub crash service. */
public class CrashReportTest extends AppTest {
	/**
	 * Unique on each run, so reports left on the stub by earlier tests never match.
	 */
	final String marker = "crash-test-" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		startStubServer();
		CrashTestSupport.sendThread().join(); // the start's look for saved reports is over
	}

	@After
	public void clearUser() {
		myApp.userId = null;
		// Passing null restores the JVM's default zone for the tests that follow.
		TimeZone.setDefault(null);
	}

	/** The report of this test, as the stub crash service received it (form-encoded), or null. */
	String received() throws Exception {
		try (InputStream in = new URL("https://services.fileservice.example/dev-util-web/service/app/"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/crash/params").openStream()) {
			for (String report : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
				if (report.contains(marker))
					return report;
		}
		return null;
	}

	@Test
	public void uncaughtExceptionIsSentWithTheUserAndTheDateThenDeleted() throws Exception {
		myApp.userId = "tester";
		// a zone where it is now afternoon, so a 12-hour clock would give a wrong hour
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// Chooses the offset that makes the local hour 15. At 03 GMT, (15-3+36)%24-12 = -12, and
		// 3-12 wraps round to 15.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - hour + 36) % 24 - 12)));
		// Truncated to whole seconds, since the report's date carries no milliseconds.
		long before = System.currentTimeMillis() / 1000 * 1000;
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(marker));
		String report = received();
		assertTrue(report.contains("&user=tester&"));
		Matcher date = Pattern.compile("crash-date=([^&]*)").matcher(URLDecoder.decode(report, "UTF-8"));
		assertTrue(date.find());
		// H reads a 24-hour value. A date written on a 12-hour clock would land 12 hours off and
		// fail the range check.
		long sent = new SimpleDateFormat("yyyy-M-d H:m:s").parse(date.group(1)).getTime();
		assertTrue(date.group(1), sent >= before && sent <= System.currentTimeMillis());
		assertEquals(0, CrashDataSource.getInstance().getAll().size());
		assertEquals("an error occured", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportSavedWhileTheServiceWasDownIsSentAtTheNextStart() throws Exception {
		// what the handler leaves when sending fails: the report stored, not deleted
		CrashDataSource.getInstance().insert(CrashDataFactory.createCrashData(new IllegalStateException(marker), Thread.currentThread()));
		// Nothing has been sent yet. Only the next start's scan should send it.
		assertEquals(null, received());

		CrashTestSupport.reset(); // the next start, a new process
		CrashReporter.getInstance().init(RuntimeEnvironment.getApplication(), CrashReporter.getInstance().getDeveloperId());
		// Waits for that start's scan to send the stored report and delete it.
		CrashTestSupport.sendThread().join();
		assertTrue(received() != null);
		assertEquals(0, CrashDataSource.getInstance().getAll().size());
	}
}
