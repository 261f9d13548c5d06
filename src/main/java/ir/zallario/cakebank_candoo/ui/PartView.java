/*
 * Custom LinearLayout that shows a title above a description text, inflated from the partview
 * layout. Children are found by view tag rather than by id, and the app-wide font size and
 * typeface from myApp.curfont are applied once at construction. Each text setter passes its text
 * through hText.Reshape right after setting it; text written directly to the public fields skips
 * that step.
 */
package ir.zallario.cakebank_candoo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.myApp;

public final class PartView extends LinearLayout {

	public View sep = null;

	public TextView txt_Title = null;
	public TextView txt_Text = null;

	private final Context context;

	public PartView(Context context) {
		super(context);
		this.context = context;
		makeUI();
	}

	public PartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		makeUI();
	}

	private final void makeUI() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated into this view so that findViewWithTag below searches the new children; a
		// layout without these tags leaves the fields null.
		inflater.inflate(R.layout.partview, this);

		// initalize
		sep = findViewWithTag("sep");
		txt_Title = (TextView) findViewWithTag("txt_Title");
		txt_Text = (TextView) findViewWithTag("txt_Text");

		// apply font
		setFontSize();
		setTypeface();
	}

	// ============================== public API
	// ==================================//

	public final void setTitleText(CharSequence c) {
		txt_Title.setText(c);
		hText.Reshape(txt_Title);
	}

	/**
	 * Resource overload; Reshape runs on the resolved string just as in the CharSequence version.
	 */
	public final void setTitleText(int res) {
		txt_Title.setText(res);
		hText.Reshape(txt_Title);
	}

	public final void setDesText(CharSequence c) {
		txt_Text.setText(c);
		hText.Reshape(txt_Text);
	}

	public final void setDesText(int res) {
		txt_Text.setText(res);
		hText.Reshape(txt_Text);
	}

	/**
	 * Set size of text fonts
	 */
	public final void setFontSize(float size) {
		// Non-positive sizes are ignored; e.g. size 14 makes the title 24 and the description 14.
		if (size <= 0)
			return;

		txt_Title.setTextSize(size + 10);
		txt_Text.setTextSize(size);
	}

	/**
	 * Update text fontsize from the app prefs
	 */
	public final void setFontSize() {
		if (myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}

	/**
	 * Set font for texts
	 * 
	 * @param tf
	 *            typeface to set
	 */
	public final void setTypeface(Typeface tf) {
		if (tf != null) {
			txt_Title.setTypeface(tf);
			txt_Text.setTypeface(tf);
		}
	}

	/**
	 * update text typeface from the app pref
	 */
	public final void setTypeface() {
		if (myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}

	/**
	 * @param g
	 *            gravity for DES text
	 */
	public final void setGravity2(int g) {
		// Changes only the description text's gravity; the container's own setGravity is left
		// untouched.
		txt_Text.setGravity(g);
	}
}
