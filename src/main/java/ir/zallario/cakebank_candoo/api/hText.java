package ir.zallario.cakebank_candoo.api;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.icu.text.Bidi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Reshapes Persian/Arabic text for displays that neither join the letters nor order the line:
 * 0 leaves it as it is, 1 joins the letters into their presentation forms, 2 joins them and
 * reverses the whole line, 3 joins them and puts the line into visual order by the bidi rules.
 */
public final class hText {

	/**
	 * The mode that Reshape(View) applies.
	 */
	public static Integer Reshape_Mode = 3;

	public static final String ReShape(final String text, final Integer mode) {
		// Text with no Arabic letters comes back unchanged, and so does any text under mode 0 or a
		// null mode.
		if (text == null || mode == null || mode == 0 || !hasArabicLetters(text))
			return text;
		final String shaped;
		try {
			shaped = shapePersian(text, new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.TEXT_DIRECTION_LOGICAL));
		}
		catch (ArabicShapingException e) {
			// On a shaping failure the text is shown unshaped rather than dropped.
			return text;
		}
		if (mode == 1)
			return shaped;
		// Limit -1 keeps trailing empty lines, so trailing newlines survive the join. Each line is
		// reordered on its own.
		final String[] lines = shaped.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// Every mode other than 1 and 2, 3 included, takes the bidi path.
			lines[i] = mode == 2
				? new StringBuilder(lines[i]).reverse().toString()
				: new Bidi(lines[i], Bidi.RTL).writeReordered(Bidi.DO_MIRRORING);
		}
		return TextUtils.join("\n", lines);
	}

	/**
	 * Rewrites every TextView under view, descending through groups. Other views are left alone.
	 */
	public static final void Reshape(final View view) {
		if (view instanceof TextView) {
			final TextView tv = (TextView) view;
			final CharSequence text = tv.getText();
			if (text != null)
				tv.setText(ReShape(text.toString(), Reshape_Mode));
		}
		else if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				Reshape(group.getChildAt(i));
		}
	}

	// Persian letters that ArabicShaping joins to their neighbours but leaves in their logical
	// forms, the Arabic letter of the same joining that it does shape in their place, and the
	// first of their forms in Presentation Forms-A (isolated, final, initial, medial).
	private static final String PERSIAN_LETTERS = "\u067E\u0686\u0698\u06A9\u06AF\u06CC";
	private static final String SHAPED_IN_PLACE = "\u0628\u0628\u0632\u0628\u0628\u0628";
	private static final String PERSIAN_FORMS   = "\uFB56\uFB7A\uFB8A\uFB8E\uFB92\uFBFC";

	/**
	 * Shapes the text, then gives each Persian letter the form that its stand-in letter took
	 * in the same place.
	 */
	private static final String shapePersian(final String text, final ArabicShaping shaping) throws ArabicShapingException {
		final String shaped = shaping.shape(text);
		final char[] standIns = text.toCharArray();
		for (int i = 0; i < standIns.length; i++) {
			final int p = PERSIAN_LETTERS.indexOf(standIns[i]);
			if (p >= 0)
				standIns[i] = SHAPED_IN_PLACE.charAt(p);
		}
		final char[] forms = shaping.shape(new String(standIns)).toCharArray();
		final char[] result = shaped.toCharArray();
		for (int i = 0; i < result.length; i++) {
			final int p = PERSIAN_LETTERS.indexOf(result[i]);
			if (p >= 0) // isolated forms: beh U+FE8F, zain U+FEAF
				result[i] = (char) (PERSIAN_FORMS.charAt(p) + forms[i] - (p == 2 ? '\uFEAF' : '\uFE8F'));
		}
		return new String(result);
	}

	/**
	 * Letters of the Arabic block, which shaping turns into presentation forms.
	 */
	private static final boolean hasArabicLetters(final String text) {
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c >= '\u0600' && c <= '\u06FF' && Character.isLetter(c))
				return true;
		}
		return false;
	}
}
