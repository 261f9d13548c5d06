/*
 * Header control pairing an image with a label. Construction inflates the layout, finds both views
 * by tag and applies the app's current font. setContent replaces the label from either a text or a
 * string resource.
 */
package ir.zallario.cakebank_candoo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.myApp;

public final class HeaderButton extends LinearLayout
{
	private final Context context;
	
	public ImageView img = null;
	public TextView txt = null;
	
	public HeaderButton(Context c)
	{
		super(c);
		context = c;
		makeUI();
	}
	public HeaderButton(Context c, AttributeSet a)
	{
		super(c, a);
		context = c;
		makeUI();
	}
	

	
	
	
	
	private final void makeUI()
	{
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.headerbutton, this);
		
		img = (ImageView)findViewWithTag("img");
		txt = (TextView)findViewWithTag("txt");
		
		
		setFontSize();
		setTypeface();
	}
	
	public final void setContent(CharSequence content)
	{
		// Reshape is called after every text change, so it works on the new label.
		txt.setText(content);
		hText.Reshape(this);
	}
	
	public final void setContent(int resid)
	{
		txt.setText(resid);
		hText.Reshape(this);
	}

	
	
	
	public final void setFontSize(float fontsize)
	{
		if(fontsize <= 0f) return;
		
		// The label runs five units above the app size, so 14 gives 19. Zero or less leaves it
		// unchanged.
		txt.setTextSize(fontsize + 5);
	}
	public final void setFontSize()
	{
		if(myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}
	public final void setTypeface(Typeface typeface)
	{
		if(typeface == null) return;
		
		txt.setTypeface(typeface);
	}
	public final void setTypeface()
	{
		if(myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}
}
