/*
 * Checks hText's Persian text shaping on a plain JVM. In mode 1 letters are joined into their
 * presentation forms. Mode 2 also reverses the whole string, and mode 3 reverses it but keeps
 * digit runs in reading order. Any result fed back in comes out unchanged. The last test covers
 * the view-tree walk, which reads the static Reshape_Mode field.
 */
package ir.zallario.cakebank_candoo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Robolectric runner with a bare Application lets real TextView and Button objects be built
 * and laid out without a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class hTextTest {

	// "salam 12" in Persian letters: seen, lam, alef, meem
	private static final String TEXT = "\u0633\u0644\u0627\u0645 12";

	@Test
	public void reshapesEachModeAndOnlyOnce() {
		// Null passes through as null, and mode 0 leaves the text untouched.
		assertNull(hText.ReShape(null, 3));
		assertEquals(TEXT, hText.ReShape(TEXT, 0));
		assertEquals("Cake 12", hText.ReShape("Cake 12", 3));

		String joined = hText.ReShape(TEXT, 1);
		// seen initial, lam-alef ligature, meem final: joined in reading order
		assertEquals("\uFEB3\uFEFC\uFEE1 12", joined);
		// Mode 2 reverses every character of the joined result, digits included, so "12" turns
		// into "21".
		assertEquals("21 \uFEE1\uFEFC\uFEB3", hText.ReShape(TEXT, 2));
		// bidi order: the letters are reversed, the digits keep their reading order
		assertEquals("12 \uFEE1\uFEFC\uFEB3", hText.ReShape(TEXT, 3));

		// Feeding each mode's output back in must not join or reverse it a second time.
		for (int mode = 1; mode <= 3; mode++) {
			String once = hText.ReShape(TEXT, mode);
			assertEquals(once, hText.ReShape(once, mode));
		}
	}

	@Test
	public void joinsPersianLettersWithTheirFormsFromPresentationFormsA() {
		// pe-dal-re, kaf-yeh-kaf, seen-waw-pe space jeem-waw
		assertEquals("\uFB58\uFEAA\uFEAD", hText.ReShape("\u067E\u062F\u0631", 1));
		assertEquals("\uFB90\uFBFF\uFB8F", hText.ReShape("\u06A9\u06CC\u06A9", 1));
		String soup = "\u0633\u0648\u067E \u062C\u0648";
		// The space breaks joining, so pe before it takes its final form and jeem after it its
		// initial form.
		assertEquals("\uFEB3\uFEEE\uFB56 \uFE9F\uFEEE", hText.ReShape(soup, 1));
		// gaf-cheh-zheh-gaf: zheh joins only to the letter before it
		assertEquals("\uFB94\uFB7D\uFB8B\uFB92", hText.ReShape("\u06AF\u0686\u0698\u06AF", 1));
		// The text holds no digits, so modes 2 and 3 give the same reversed string.
		assertEquals("\uFEEE\uFE9F \uFB56\uFEEE\uFEB3", hText.ReShape(soup, 2));
		assertEquals("\uFEEE\uFE9F \uFB56\uFEEE\uFEB3", hText.ReShape(soup, 3));
		for (int mode = 1; mode <= 3; mode++)
			assertEquals(hText.ReShape(soup, mode), hText.ReShape(hText.ReShape(soup, mode), mode));
	}

	@Test
	public void reshapesTextViewsInsideGroupsInTheChosenMode() {
		LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		Button button = new Button(RuntimeEnvironment.getApplication());
		text.setText(TEXT);
		button.setText(TEXT);
		group.addView(text);
		group.addView(button);

		hText.Reshape_Mode = 1;
		hText.Reshape(group);
		assertEquals(hText.ReShape(TEXT, 1), text.getText().toString());
		assertEquals(hText.ReShape(TEXT, 1), button.getText().toString());
		// Guards against the asserts above passing only because nothing was changed.
		assertNotEquals(TEXT, text.getText().toString());
		// Reshape_Mode is static and outlasts this test, so it is set back to 3 here.
		hText.Reshape_Mode = 3;
	}
}
