/*
 * Shows one recipe as a list row: title, cook time, a difficulty character and a star rating, plus
 * on/off icons for favourite, visited and three cooker kinds. Construction inflates the layout,
 * finds the views by tag, applies the app's current font and shows an empty row. setItem stores a
 * food and redraws through showItem. Food_Viewer can hold a reference to a row and call showItem
 * or set its rateBar, so the list reflects edits made in the detail view.
 */
package ir.zallario.cakebank_candoo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.db.Constants;
import ir.zallario.cakebank_candoo.myApp;

public final class Food_Item extends LinearLayout
{
	private final Context context;
	
	public ImageView img_fav = null;
	public ImageView img_gas = null;
	public ImageView img_grill = null;
	public ImageView img_wave = null;
	public ImageView img_view = null;
	
	public TextView txt_title = null;
	public TextView txt_min = null;
	public TextView txt_score = null;
	
	public RatingBar rateBar = null;
	
	public Food item = null;
	
	public Food_Item(Context c)
	{
		super(c);
		context = c;
		makeUI();
	}
	public Food_Item(Context c, AttributeSet a)
	{
		super(c, a);
		context = c;
		makeUI();
	}
	
	

	
	
	private final void makeUI()
	{
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_food, this);
		
		
		img_fav = (ImageView)findViewWithTag("fav");
		img_gas = (ImageView)findViewWithTag("gas");
		img_grill = (ImageView)findViewWithTag("grill");
		img_wave = (ImageView)findViewWithTag("wave");
		img_view = (ImageView)findViewWithTag("view");
		
		txt_title = (TextView)findViewWithTag("title");
		txt_min = (TextView)findViewWithTag("min");
		txt_score = (TextView)findViewWithTag("score");
		
		rateBar = (RatingBar)findViewWithTag("rateBar");
		
		

		setFontSize();
		setTypeface();
		setItem(null);

	}
	public final void setItem(Food item)
	{
		this.item = item;
		showItem();
	}
	public final Food getItem()
	{
		return item;
	}
	public final void showItem()
	{
		// Every text and icon is reset to its empty or "no" form first, so a reused row keeps
		// nothing from the food it showed before.
		txt_title.setText(null);
		txt_min.setText(null);
		txt_score.setText(null);

		img_fav.setImageResource(R.drawable.nofavorit);
		img_view.setImageResource(R.drawable.noeye);
		img_gas.setImageResource(R.drawable.nogas);
		img_grill.setImageResource(R.drawable.nogrill);
		img_wave.setImageResource(R.drawable.nowave);
		
		if(item != null)
		{
			txt_title.setText(item.Title);
			txt_min.setText(item.CookTime);
			// DefLevel indexes one character of Food.LEVELS; for example, 2 picks the third. It
			// must lie between 0 and the length minus one, or subSequence throws.
			txt_score.setText(Food.LEVELS.subSequence(item.DefLevel, item.DefLevel+1));
			
			// CookerType is a bit set: a food with the Gas and Wave bits lights those two icons
			// and leaves grill off.
			if((item.CookerType & Constants.Food.CookerType.Gas) != 0) img_gas.setImageResource(R.drawable.gas);
			if((item.CookerType & Constants.Food.CookerType.Grill) != 0) img_grill.setImageResource(R.drawable.grill);
			if((item.CookerType & Constants.Food.CookerType.Wave) != 0) img_wave.setImageResource(R.drawable.wave);
			
			// Any nonzero flag counts as set.
			if(item.isFav != 0) img_fav.setImageResource(R.drawable.favorit);
			if(item.isVisited != 0) img_view.setImageResource(R.drawable.eye);
			
			// Stars goes in as the bar's raw progress, not as a rating fraction.
			rateBar.setProgress(item.Stars);
		}
		hText.Reshape(this);
	}
	public final void setFontSize(float fontsize)
	{
		if(fontsize <= 0f) return;
		
		txt_min.setTextSize(fontsize);
		txt_score.setTextSize(fontsize);
		
		// The title sits five units above the app size and the other texts equal it, so 14 gives
		// 19 and 14.
		txt_title.setTextSize(fontsize + 5);
	}
	public final void setFontSize()
	{
		if(myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}
	public final void setTypeface(Typeface typeface)
	{
		if(typeface == null) return;

		txt_min.setTypeface(typeface);
		txt_score.setTypeface(typeface);
		
		txt_title.setTypeface(typeface);
	}
	public final void setTypeface()
	{
		if(myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}
}
