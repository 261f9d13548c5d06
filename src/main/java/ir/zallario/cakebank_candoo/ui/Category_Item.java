/*
 * Shows one category as a list row with its title, its picture and an icon for its lock mode.
 * Construction inflates the layout, finds the children by tag, applies the app's current font size
 * and typeface, then shows an empty row. setItem stores a category and redraws through showItem,
 * which always starts from clearUI.
 */
package ir.zallario.cakebank_candoo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.myApp;

public final class Category_Item extends LinearLayout
{
	private static final boolean NOLOCKVIEW = false;
	
	private final Context context;
	
	public ImageView img_item = null;
	public ImageView img_lock = null;
	
	public Category item = null;
	
	public TextView txt_title = null;
	
	public Category_Item(Context c)
	{
		super(c);
		context = c;
		makeUI();
	}
	public Category_Item(Context c, AttributeSet a)
	{
		super(c, a);
		context = c;
		makeUI();
	}
	
	public final void clearUI()
	{
		txt_title.setText(null);
		img_item.setImageDrawable(null);
		img_lock.setVisibility(View.VISIBLE);
	}
	public final Category getItem()
	{
		return item;
	}
	private final void makeUI()
	{
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_category, this);
		
		// Views are looked up by tag, so the tags in adapter_category must match these strings, or
		// the fields stay null and later calls throw.
		img_lock = (ImageView)findViewWithTag("img_lock");
		img_item = (ImageView)findViewWithTag("img_cat");
		txt_title = (TextView)findViewWithTag("txt_cat");
		
		
		
		setFontSize();
		setTypeface();
		setItem(null);
	}
	public final void setFontSize()
	{
		if(myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}
	public final void setFontSize(float fontsize)
	{
		if(fontsize <= 0f) return;
		
		// The title runs two units under the app size, so 16 becomes 14. Zero or negative sizes
		// are ignored above.
		txt_title.setTextSize(fontsize - 2);
	}
	public final void setItem(Category item)
	{
		this.item = item;
		showItem();
	}
	public final void setTypeface()
	{
		if(myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}
	public final void setTypeface(Typeface typeface)
	{
		if(typeface == null) return;
		
		txt_title.setTypeface(typeface);
	}
	public final void showItem()
	{
		// Clearing first keeps a reused row from showing the previous category's title or picture.
		// A null item stays cleared, with the lock visible.
		clearUI();
		if(item != null)
		{
			txt_title.setText(item.Title);
			
			final int lmode = item.getLockMode();
			
			// Modes map to the update, download or purchase icons. Any other mode, free included,
			// gets the tick.
			img_lock.setImageResource(lmode == aProduct.LOCKMODE_NEWVERSION ? R.drawable.update : 
				(lmode == aProduct.LOCKMODE_NODOWNLOAD ? R.drawable.download :
					(lmode == aProduct.LOCKMODE_NOPURCHASE ? R.drawable.purchase : R.drawable.tick)));
			
			// INVISIBLE keeps the icon's space, so free and locked rows stay aligned.
			img_lock.setVisibility(lmode == aProduct.LOCKMODE_FREE ? View.INVISIBLE : View.VISIBLE);
			
			final Bitmap bmp = item.getPicture_Bitmap2(context);
			
			// Without a bitmap, the row falls back to the cake drawable.
			if(bmp == null)
				img_item.setImageResource(R.drawable.cake);
			else
				img_item.setImageBitmap(bmp);
				
		}
		// Called last so it sees the final title text.
		hText.Reshape(this);
	}
}
