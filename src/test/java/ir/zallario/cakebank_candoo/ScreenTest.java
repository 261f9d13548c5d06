package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ir.zallario.cakebank_candoo.data.Food;

import org.robolectric.Robolectric;

/** Helpers of the screen tests: the host's part of starting the next screen, and taps on rows. */
public abstract class ScreenTest extends AppTest {

	/** Builds the activity that `from` asked for, as the host would, after checking it is `cls`. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Robolectric records a started activity without launching it. This fails with a
		// NullPointerException if nothing was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The recorded intent is passed on so the new screen gets its extras.
		return Robolectric.buildActivity(cls, i).setup().visible().get();
	}

	/** The row the list shows at i, built as the list builds it. */
	static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a fresh row from the item's current state.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row at i. */
	static void tap(AdapterView<?> list, int i) {
		// The position is also passed as the row id.
		list.performItemClick(row(list, i), i, i);
	}

	/**
	 * Returns -1 when no row has this title. Tapping at -1 fails.
	 */
	static int indexOf(AdapterView<?> list, String title) {
		for (int i = 0; i < list.getCount(); i++)
			if (title.equals(((Food) list.getItemAtPosition(i)).Title))
				return i;
		return -1;
	}

	/**
	 * Returns null when no loaded recipe has this title. Callers then fail with a
	 * NullPointerException.
	 */
	static Food food(String title) {
		for (Food f : myApp.foods)
			if (title.equals(f.Title))
				return f;
		return null;
	}
}
