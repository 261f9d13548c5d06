/*
 * Detail view for one recipe, keyed by id. It finds the Food in myApp.foods and shows its title,
 * header picture, favourite state and rating, plus one PartView section for each non-null text
 * field. Showing a food marks it visited, stamps the visit time and writes it to the database. The
 * favourite icon and the rating bar edit the food in place and save it. If a Food_Item was linked
 * with setFoodItem, they update that row too.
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
import android.widget.RatingBar;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.myApp;

public final class Food_Viewer extends LinearLayout
{
	private final Context context;
	
	
	public ImageView img_Share = null;
	public ImageView img_Fav = null;
	public ImageView img_Title = null;
	
	public TextView txt_Title = null;
	
	public RatingBar rb_RateBar = null;
	
	public PartView pv_DefLevel = null;
	public PartView pv_CookTime = null;
	public PartView pv_Des = null;
	public PartView pv_PreTools = null;
	public PartView pv_PreFoods = null;
	public PartView pv_CookOrder = null;
	public PartView pv_Asks = null;
	public PartView pv_Source = null;
	
	/**
	 * -1 is the "nothing shown" id; getItem matches it only if a food really has that id.
	 */
	private int itemid = -1;
	
	/**
	 * Optional list row mirrored on favourite and rating changes; null means there is nothing to
	 * sync.
	 */
	private Food_Item fooditem = null;
	
	
	public Food_Viewer(Context c)
	{
		super(c);
		context = c;
		makeUI();
	}
	public Food_Viewer(Context c, AttributeSet a)
	{
		super(c, a);
		context = c;
		makeUI();
	}
	
	
	
	
	
	private final void makeUI()
	{
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.foodviewer, this);
		
		img_Fav = (ImageView)findViewWithTag("img_Fav");
		img_Share = (ImageView)findViewWithTag("img_Share");
		img_Title = (ImageView)findViewWithTag("img_Header");
		
		
		txt_Title = (TextView)findViewWithTag("txt_Title");
		
		
		rb_RateBar = (RatingBar)findViewWithTag("RateBar");
		
		
		
		pv_DefLevel = (PartView)findViewWithTag("pv_DefLevel");
		pv_CookTime = (PartView)findViewWithTag("pv_CookTime");
		pv_Des = (PartView)findViewWithTag("pv_Des");
		pv_PreTools = (PartView)findViewWithTag("pv_PreTools");
		pv_PreFoods = (PartView)findViewWithTag("pv_PreFoods");
		pv_CookOrder = (PartView)findViewWithTag("pv_CookOrder");
		pv_Asks = (PartView)findViewWithTag("pv_Asks");
		pv_Source = (PartView)findViewWithTag("pv_Source");
		

		

		
		

		// Section headings are fixed here; showItem only fills in and reveals the body text.
		pv_DefLevel.txt_Title.setText(R.string.txt_DefLevel);
		pv_CookTime.txt_Title.setText(R.string.txt_CookTime);
		pv_Des.txt_Title.setText(R.string.txt_Des);
		pv_PreTools.txt_Title.setText(R.string.txt_PreTools);
		pv_PreFoods.txt_Title.setText(R.string.txt_PreFoods);
		pv_CookOrder.txt_Title.setText(R.string.txt_CookOrder);
		pv_Asks.txt_Title.setText(R.string.txt_Asks);
		pv_Source.txt_Title.setText(R.string.txt_Source);
		
		
		
		
		
		

		img_Fav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				final Food item = getItem();
				if(item != null)
				{
					// The toggle treats only 1 as set: 1 becomes 0, and any other value, 0
					// included, becomes 1. After saving, both views are redrawn so their icons
					// agree.
					item.isFav = (item.isFav == 1 ? 0 : 1);
					item.UpdateDb();
					showItem();
					
					if(fooditem != null)
						fooditem.showItem();
				}
			}
		});
		
		img_Share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				final Food item = getItem();
				if(item != null)
					item.Share(context);
			}
		});
		
		rb_RateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// Progress is read instead of the float rating, so Stars keeps the bar's integer
				// scale. The equality check skips a write when showItem sets the bar to the value
				// it already holds, since that programmatic change also reaches this listener.
				final int val = ratingBar.getProgress();
				
				Food food = getItem();
				if(food != null)
					if(food.Stars != val)
					{
						food.Stars = val;
						food.UpdateDb();
					}
				
				if(fooditem != null)
					if(fooditem.rateBar != null)
						fooditem.rateBar.setProgress(val);
			}
		});

		
		
		
		// The current app font is applied to every section before clearUI hides them all.
		setFontSize();
		setTypeface();
		
		clearUI();
	}
	
	
	
	
	
	
	public final void setItem(int id)
	{
		// Only the id is kept, so each read goes back to myApp.foods through getItem.
		itemid = id;
		showItem();
	}
	public final Food getItem()
	{
		// A linear scan that skips null slots and returns the first food with a matching id. It
		// returns null when none match or the list is empty.
		for(Food f : myApp.foods)
			if(f == null) continue;
			else if(f.ID == itemid) return f;
		
		return null;
	}
	public final void clearUI()
	{
		txt_Title.setText(null);
		img_Title.setImageDrawable(null);
		
		img_Fav.setImageResource(R.drawable.nofavorit);
		
		pv_DefLevel.setVisibility(View.GONE);
		pv_CookTime.setVisibility(View.GONE);
		pv_Des.setVisibility(View.GONE);
		pv_PreTools.setVisibility(View.GONE);
		pv_PreFoods.setVisibility(View.GONE);
		pv_CookOrder.setVisibility(View.GONE);
		pv_Asks.setVisibility(View.GONE);
		pv_Source.setVisibility(View.GONE);
	}
	public final void showItem()
	{
		// Starting from clearUI hides every section, so only the fields present on this food
		// reappear below.
		clearUI();
		
		Food food = getItem();	
		
		if(food != null)
		{
			// Each display counts as a visit and is saved, so opening the same food again writes
			// again with a new time.
			food.isVisited = 1;
			food.LastVisit = System.currentTimeMillis();
			food.UpdateDb();
		
			txt_Title.setText(food.Title);
			
			// Without a picture, the header is removed from the layout instead of being left
			// blank.
			final Bitmap bmp = food.Picture_getBitmap(context);
			if(bmp == null)
				img_Title.setVisibility(View.GONE);
			else
			{
				img_Title.setVisibility(View.VISIBLE);
				img_Title.setImageBitmap(bmp);
			}
			
			if(food.isFav != 0)
				img_Fav.setImageResource(R.drawable.favorit);
			
			rb_RateBar.setProgress(food.Stars);
			
			
			
			
			
			if(food.DefLevel != null)
			{
				pv_DefLevel.setVisibility(View.VISIBLE);
				// Same single-character lookup as the list row; DefLevel must index inside LEVELS.
				pv_DefLevel.txt_Text.setText(Food.LEVELS.subSequence(food.DefLevel, food.DefLevel+1));
			}
			if(food.CookTime != null)
			{
				pv_CookTime.setVisibility(View.VISIBLE);
				pv_CookTime.txt_Text.setText(food.CookTime);
			}
			if(food.Des != null)
			{
				pv_Des.setVisibility(View.VISIBLE);
				pv_Des.txt_Text.setText(food.Des);
			}
			if(food.PreTools != null)
			{
				pv_PreTools.setVisibility(View.VISIBLE);
				pv_PreTools.txt_Text.setText(food.PreTools);
			}
			if(food.PreFoods != null)
			{
				pv_PreFoods.setVisibility(View.VISIBLE);
				pv_PreFoods.txt_Text.setText(food.PreFoods);
			}
			if(food.CookOrder != null)
			{
				pv_CookOrder.setVisibility(View.VISIBLE);
				pv_CookOrder.txt_Text.setText(food.CookOrder);
			}
			if(food.Asks != null)
			{
				pv_Asks.setVisibility(View.VISIBLE);
				pv_Asks.txt_Text.setText(food.Asks);
			}
			if(food.Sender != null)
			{
				pv_Source.setVisibility(View.VISIBLE);
				pv_Source.txt_Text.setText(food.Sender);
			}
		}
		else rb_RateBar.setProgress(0);
		
		hText.Reshape(this);
	}
	
	public final void setFontSize(float fontsize)
	{
		if(fontsize <= 0f) return;
		
		// The title and all sections use the same size, unlike the list row.
		txt_Title.setTextSize(fontsize);
		pv_DefLevel.setFontSize(fontsize);
		pv_CookTime.setFontSize(fontsize);
		pv_Des.setFontSize(fontsize);
		pv_PreTools.setFontSize(fontsize);
		pv_PreFoods.setFontSize(fontsize);
		pv_CookOrder.setFontSize(fontsize);
		pv_Asks.setFontSize(fontsize);
		pv_Source.setFontSize(fontsize);
	}
	public final void setFontSize()
	{
		if(myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}
	public final void setTypeface(Typeface typeface)
	{
		if(typeface == null) return;
		
		txt_Title.setTypeface(typeface);
		pv_DefLevel.setTypeface(typeface);
		pv_CookTime.setTypeface(typeface);
		pv_Des.setTypeface(typeface);
		pv_PreTools.setTypeface(typeface);
		pv_PreFoods.setTypeface(typeface);
		pv_CookOrder.setTypeface(typeface);
		pv_Asks.setTypeface(typeface);
		pv_Source.setTypeface(typeface);
	}
	public final void setTypeface()
	{
		if(myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}
	
	public final void setGravity2(int gravity)
	{
		// Passes the gravity through to each section's setGravity2.
		pv_DefLevel.setGravity2(gravity);
		pv_CookTime.setGravity2(gravity);
		pv_Des.setGravity2(gravity);
		pv_PreTools.setGravity2(gravity);
		pv_PreFoods.setGravity2(gravity);
		pv_CookOrder.setGravity2(gravity);
		pv_Asks.setGravity2(gravity);
		pv_Source.setGravity2(gravity);
	}
	
	public final void setFoodItem(Food_Item item)
	{
		this.fooditem = item;
	}
}
