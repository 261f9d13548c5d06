/*
 * Custom LinearLayout row that renders one MarketItem, either as a titled spacer or as a product
 * entry with title, description, price, lock icon, preview image and a count bubble. Construction
 * inflates the marketitem layout, caches the child views, applies the app-wide font size and
 * typeface from myApp.curfont and clears the row. Callers set the data with setItem and the
 * selection with setItemSelected, but text, images and background only change when showItem runs,
 * which rebuilds everything from item and isSelected. Clicks reach the product only after the
 * no-argument setOnClickListener has been called.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.MarketItem;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.myApp;

/**
 * Custom view for market list items, will load/show data from dataProvider
 */
public final class Market_Item extends LinearLayout {

	public View marketitem_item;
	public View marketitem_sep1;
	public TextView marketitem_spacor_title;
	public View marketitem_spacor;
	public View marketitem_sep2;
	public LinearLayout marketitem_text_section;
	public RelativeLayout marketitem_header_session;
	public LinearLayout marketitem_extra_section;
	public ImageView marketitem_header_image;
	public TextView marketitem_text_header;
	public TextView marketitem_text_des;
	public ImageView marketitem_extra_lock;
	public TextView marketitem_extra_price;
	public TextView marketitem_count;

	/**
	 * Read only by showItem to pick the background colour; setItemSelected changes it, so the
	 * colour only changes once the row is shown again.
	 */
	public boolean isSelected = false;

	/** the data we are showing */
	public MarketItem item = null;

	/**
	 * Kept for inflating the layout and for loading the preview bitmap in setHeaderImage.
	 */
	private final Context context;

	public Market_Item(Context context) {
		super(context);
		this.context = context;
		makeUI();
	}

	public Market_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		makeUI();
	}

	/**
	 * Clears the texts and resets the images
	 */
	public final void clearUI() {
		// Null text empties each field; the spacer title and the count bubble are not touched
		// here, so showItem sets those itself.
		marketitem_text_header.setText(null);
		marketitem_text_des.setText(null);
		marketitem_extra_price.setText(null);

		// Both image helpers read the current item, so after setItem they already show the new
		// item's icons; with no item they fall back to the tick and to no header image.
		setExtraImage();
		setHeaderImage();
	}

	/**
	 * Find sub resources inside the layout
	 */
	private final void makeUI() {
		// initialize views painter
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's views as children of the row,
		// which the findViewById lookups below depend on.
		inflater.inflate(R.layout.marketitem, this);

		marketitem_item = findViewById(R.id.item);
		marketitem_spacor = findViewById(R.id.spacor);
		marketitem_spacor_title = (TextView) findViewById(R.id.marketitem_spacor_title);
		marketitem_header_image = (ImageView) findViewById(R.id.marketitem_header_image);
		marketitem_sep1 = findViewById(R.id.marketitem_sep1);
		marketitem_text_section = (LinearLayout) findViewById(R.id.marketitem_text_section);
		marketitem_text_header = (TextView) findViewById(R.id.marketitem_text_header);
		marketitem_text_des = (TextView) findViewById(R.id.marketitem_text_des);
		marketitem_sep2 = findViewById(R.id.marketitem_sep2);
		marketitem_extra_section = (LinearLayout) findViewById(R.id.marketitem_extra_section);
		marketitem_extra_lock = (ImageView) findViewById(R.id.marketitem_extra_lock);
		marketitem_extra_price = (TextView) findViewById(R.id.marketitem_extra_price);

		marketitem_header_session = (RelativeLayout) findViewById(R.id.merketitem_header_session);
		marketitem_count = (TextView) findViewById(R.id.marketitem_count);

		// initialize fonts
		setFontSize();
		// Fonts are applied once here; a later change to myApp.curfont only reaches this row
		// through explicit setFontSize or setTypeface calls.
		setTypeface();
		clearUI();
	}

	/**
	 * A helper for settign item extra image
	 */
	private final void setExtraImage() {
		// Update, download and purchase have their own icons; any other mode, or no item, shows
		// the tick.
		int lockState = aProduct.LOCKMODE_FREE;
		if (item != null && item.dataContent != null) {
			lockState = item.dataContent.getLockMode();
		}

		// Example: a product whose lock mode is LOCKMODE_NODOWNLOAD gets the download drawable,
		// while LOCKMODE_FREE falls through to the tick.
		int resImg = lockState == aProduct.LOCKMODE_NEWVERSION ? R.drawable.update : lockState == aProduct.LOCKMODE_NODOWNLOAD ? R.drawable.download
				: lockState == aProduct.LOCKMODE_NOPURCHASE ? R.drawable.purchase : R.drawable.tick;
		marketitem_extra_lock.setImageResource(resImg);
	}

	/**
	 * update text fontsize from the app pref
	 */
	public final void setFontSize() {
		if (myApp.curfont != null)
			setFontSize(myApp.curfont.getFontSize());
	}

	/**
	 * @param size
	 *            text fontsize
	 */
	public final void setFontSize(float size) {
		// Sizes of 3 or below are ignored, so the count bubble, drawn at size minus 2, always gets
		// more than 1; e.g. size 12 gives header 17, description 12, price 13, spacer title 19 and
		// count 10.
		if (size <= 3)
			return;

		marketitem_text_header.setTextSize(size + 5);
		marketitem_text_des.setTextSize(size);
		marketitem_extra_price.setTextSize(size + 1);

		marketitem_spacor_title.setTextSize(size + 7);

		marketitem_count.setTextSize(size - 2);
	}

	private final void setHeaderImage() {
		// Type 0 and no bitmap are the defaults when there is no item or no product, which leads
		// to resource 0 below.
		int type = 0;
		Bitmap dataImage = null;

		if (item != null && item.dataContent != null) {
			type = item.dataContent.getType();
			dataImage = item != null ? item.dataContent.getPreview_Bitmap(context) : null;
		}

		if (dataImage != null)
			marketitem_header_image.setImageBitmap(dataImage);

		else {
			// header image, if fail use default data images
			int resImg = type == aProduct.TYPE_CATEGORY ? R.drawable.cake
					: type == aProduct.TYPE_FONT ? R.drawable.font
							: type == aProduct.TYPE_LANGUAGE ? R.drawable.lang : 0;
			// Types other than category, font and language map to resource 0, which leaves the
			// header without an image.
			marketitem_header_image.setImageResource(resImg);
		}
	}

	/**
	 * Only stores the item; with showItem false the row keeps its previous content until showItem
	 * is called.
	 */
	public final void setItem(MarketItem item, boolean showItem) {
		this.item = item;

		if (showItem)
			showItem();
	}

	/**
	 * @param focusedItem
	 *            current itemset that is focused by the user
	 * @param showItem
	 *            re-show the item
	 */
	public final void setItemSelected(aProduct focusedItem, boolean showItem) {

		// Selection compares by reference: the row is selected only if its product is the very
		// object passed in, and spacer rows or rows with no item are never selected.
		isSelected = item != null && !item.isSpacor && item.dataContent == focusedItem;
		if (showItem)
			showItem();
	}

	/**
	 * bypass this to the item's base event-handler
	 */
	public final void setOnClickListener() {
		// The listener reads item at click time, so a row given a new item by setItem routes
		// clicks to the new product without rebinding; rows with no product ignore clicks.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (item != null && item.dataContent != null)
					item.dataContent.MarketClick(Market_Item.this);
			}
		});
	}

	/**
	 * update text typeface from the app pref
	 */
	public final void setTypeface() {
		if (myApp.curfont != null)
			setTypeface(myApp.curfont.typeface);
	}

	/**
	 * set font for texts
	 * 
	 * @param tf
	 *            typeface to set
	 */
	public final void setTypeface(Typeface tf) {
		if (tf != null) {
			marketitem_text_header.setTypeface(tf);
			marketitem_text_des.setTypeface(tf);
			marketitem_extra_price.setTypeface(tf);

			marketitem_spacor_title.setTypeface(tf);

			marketitem_count.setTypeface(tf);
		}
	}

	// ============================================= ALL THAT MAGIC
	// ===============================================

	/**
	 * Fills the UI with the current item data
	 */
	public final void showItem() {
		// Clearing first drops the previous item's texts and refreshes both images, so a row with
		// a null item is left blank and skips the reshaping at the end.
		clearUI();
		if (item == null)
			return;

		// A row shows exactly one of the product block and the spacer block, chosen by isSpacor.
		marketitem_item.setVisibility(item.isSpacor ? View.GONE : View.VISIBLE);
		marketitem_spacor.setVisibility(item.isSpacor ? View.VISIBLE : View.GONE);

		marketitem_item.setBackgroundResource(isSelected ? R.color.marketitem_selected : R.color.marketitem_normall);

		// show spacors first
		if (item.isSpacor) {
			marketitem_spacor_title.setText(item.spacorTitle);
		}

		// data items are also a plates, show its data instead
		else if (item.dataContent != null) {
			aProduct pl = item.dataContent;

			// get data

			String headerText = pl.Title;
			String descriptionText = pl.Des;
			long price = pl.getPrice();

			marketitem_text_header.setText(headerText);
			marketitem_text_des.setText(descriptionText);
			// A price of zero or less shows the free label; otherwise the number is followed by
			// the price sign string, e.g. 2500 becomes "2500" plus that sign.
			marketitem_extra_price.setText(price <= 0 ? getResources().getString(R.string.price_free) : 
				price + getResources().getString(R.string.price_sign) );
			// A null or empty header or description is set to GONE so it takes no space in the
			// row.
			marketitem_text_header.setVisibility(headerText != null && headerText.length() > 0 ? View.VISIBLE : View.GONE);
			marketitem_text_des.setVisibility(descriptionText != null && descriptionText.length() > 0 ? View.VISIBLE : View.GONE);

			// setup contents
			setExtraImage();
			setHeaderImage();

			// count bubble
			String countStr = null;
			// Types 1, 2 and 4 show Tag1 in the count bubble; any other type leaves countStr null
			// and hides the bubble.
			switch (pl.getType()) {
			case 1: {
				countStr = pl.Tag1;
				break;
			}
			case 2: {
				countStr = pl.Tag1;
				break;
			}
			case 4:
				countStr = pl.Tag1;
				break;
			default:
				break;
			}

			// A non-null Tag1 keeps the bubble visible even when it is an empty string.
			boolean isVisible = countStr != null;
			marketitem_count.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			marketitem_count.setText(countStr);
		}

		// reshape texts
		hText.Reshape(this);
	}
}
