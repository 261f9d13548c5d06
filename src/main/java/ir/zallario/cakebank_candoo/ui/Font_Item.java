/*
 * Shows one font product as a row whose sample texts and title are drawn in that font, with an
 * icon for its lock mode. Construction inflates the layout, finds the views by tag, sizes the
 * texts from the app's current font and shows an empty row. setItem stores a font and redraws
 * through showItem.
 */
package ir.zallario.cakebank_candoo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.myApp;

public final class Font_Item extends LinearLayout
{
	private final Context context;
	
	public ImageView img = null;
	public TextView txt_fa = null;
	public TextView txt_en = null;
	public TextView txt_num = null;
	
	public TextView txt_title = null;
	
	public Font item = null;
	public Font_Item(Context c)
	{
		super(c);
		context = c;
		makeUI();
	}
	public Font_Item(Context c, AttributeSet a)
	{
		super(c, a);
		context = c;
		makeUI();
	}
	
	
	
	private final void makeUI()
	{
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_font, this);
		
		img = (ImageView)findViewWithTag("img");
		txt_fa = (TextView)findViewWithTag("txt_fa");
		txt_en = (TextView)findViewWithTag("txt_en");
		txt_num = (TextView)findViewWithTag("txt_num");
		
		txt_title = (TextView)findViewWithTag("txt_title");
		
		
		setFontSize();
		setTypeface();
		setItem(null);
	}
	public final void setItem(Font item)
	{
		this.item = item;
		showItem();
	}
	public final Font getItem()
	{
		return item;
	}
	public final void showItem()
	{
		// The lock image and empty title are set before the null check, so a null item shows as
		// locked with no title.
		img.setImageResource(R.drawable.lock);
		txt_title.setText(null);
		if(item != null)
		{
			// The font's typeface is loaded first, because all four texts take item.typeface right
			// after.
			item.loadTypeface(context);
			txt_fa.setTypeface(item.typeface);
			txt_en.setTypeface(item.typeface);
			txt_num.setTypeface(item.typeface);
			txt_title.setTypeface(item.typeface);
			
			txt_title.setText(item.Title);
			
			
			final int lmode = item.getLockMode();
			
			// Same mapping as the category rows: update, download or purchase, and the tick for
			// any other mode.
			img.setImageResource(lmode == aProduct.LOCKMODE_NEWVERSION ? R.drawable.update : 
				(lmode == aProduct.LOCKMODE_NODOWNLOAD ? R.drawable.download : 
					(lmode == aProduct.LOCKMODE_NOPURCHASE ? R.drawable.purchase : R.drawable.tick)));
			
			// An unlocked item drops the icon from the layout; any other mode shows it.
			img.setVisibility(lmode == aProduct.LOCKMODE_FREE ? View.GONE : View.VISIBLE);
			
		}
		// Reshape runs after the title text and typefaces are set.
		hText.Reshape(this);
	}
	public final void setFontSize(float fontsize)
	{
		if(fontsize <= 0f) return;
		
		// The samples run one unit under the app size and the title five units over it, so 16
		// gives 15 and 21.
		txt_fa.setTextSize(fontsize - 1);
		txt_en.setTextSize(fontsize - 1);
		txt_num.setTextSize(fontsize - 1);
		
		txt_title.setTextSize(fontsize + 5);
	}
	public final void setFontSize()
	{
		if(myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}
	public final void setTypeface()
	{
		if(myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}
	public final void setTypeface(Typeface typeface)
	{
		if(typeface == null) return;
		
	}
}
