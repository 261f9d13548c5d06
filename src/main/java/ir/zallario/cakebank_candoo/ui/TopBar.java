/*
 * Custom LinearLayout title bar with a back area, a logo and buttons for options, market, refresh
 * and search, inflated from the topbar layout. Construction caches the child views, shows search
 * and market (which hides refresh), computes the badge count and binds the option, market, refresh
 * and search buttons to default actions: settings, the market screen, an update check and the
 * search screen. A setOn...Click overload called later replaces that default, since a view keeps a
 * single click listener, and the back area has no listener until setOnBackClick is called. The
 * badge count comes from the product lists in myApp and is shared by the market and refresh
 * badges.
 */
package ir.zallario.cakebank_candoo.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.zallario.cakebank_candoo.Market;
import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.Search;
import ir.zallario.cakebank_candoo.Settings;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.myApp;
import ir.zallario.cakebank_candoo.update.Update;

public final class TopBar extends LinearLayout {

	public LinearLayout top_bar_back;

	public ImageView top_bar_arrow;
	public ImageView top_bar_logo;
	public LinearLayout top_bar_buttons;
	
	public LinearLayout top_bar_option_section;
	public ImageButton top_bar_option_button;
	public LinearLayout top_bar_refresh_section;
	public FrameLayout top_bar_refresh_frame;
	public ImageButton top_bar_refresh_button;
	public TextView top_bar_refresh_number;

	public LinearLayout top_bar_market_section;
	public FrameLayout top_bar_market_frame;
	public ImageButton top_bar_market_button;
	public TextView top_bar_market_number;

	public LinearLayout top_bar_search_section;
	public ImageButton top_bar_search_button;

	public View top_bar_sep1;
	public View top_bar_sep2;
	public View top_bar_sep3;
	public View top_bar_sep4;

	public boolean autoupdatecounts_calc = true;

	private final Context context;

	public TopBar(Context context) {
		super(context);
		this.context = context;
		makeUI();
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		makeUI();
	}

	/**
	 * initialize UI and it's sub resourceses
	 * 
	 */
	private final void makeUI() {
		// initialize views painter
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view lets the lookups below find the bar's children.
		inflater.inflate(R.layout.topbar, this);

		top_bar_back = (LinearLayout) findViewById(R.id.top_bar_back);

		top_bar_arrow = (ImageView) findViewById(R.id.top_bar_arrow);
		top_bar_logo = (ImageView) findViewById(R.id.top_bar_logo);
		top_bar_buttons = (LinearLayout) findViewById(R.id.top_bar_buttons);

		top_bar_option_section = (LinearLayout) findViewById(R.id.top_bar_option_section);
		top_bar_sep1 = findViewById(R.id.top_bar_sep1);
		top_bar_option_button = (ImageButton) findViewById(R.id.top_bar_option_button);

		top_bar_refresh_section = (LinearLayout) findViewById(R.id.top_bar_refresh_section);
		top_bar_sep2 = findViewById(R.id.top_bar_sep2);
		top_bar_refresh_frame = (FrameLayout) findViewById(R.id.top_bar_refresh_frame);
		top_bar_refresh_button = (ImageButton) findViewById(R.id.top_bar_refresh_button);
		top_bar_refresh_number = (TextView) findViewById(R.id.top_bar_refresh_number);

		top_bar_market_section = (LinearLayout) findViewById(R.id.top_bar_market_section);
		top_bar_sep3 = findViewById(R.id.top_bar_sep3);
		top_bar_market_frame = (FrameLayout) findViewById(R.id.top_bar_market_frame);
		top_bar_market_button = (ImageButton) findViewById(R.id.top_bar_market_button);
		top_bar_market_number = (TextView) findViewById(R.id.top_bar_market_number);

		top_bar_search_section = (LinearLayout) findViewById(R.id.top_bar_search_section);
		top_bar_sep4 = findViewById(R.id.top_bar_sep4);
		top_bar_search_button = (ImageButton) findViewById(R.id.top_bar_search_button);

		// set default settings
		setSearchButtonVisibility(true);
		// With market shown, refresh is hidden, so by default the bar offers market rather than
		// refresh; setUpdatesCount fills both badges either way.
		setMarketButtonVisibility(true);
		setUpdatesCount();
		
		// base events
		setOnOptionClick();
		setOnMarketClick();
		setOnRefreshClick();
		setOnSearchClick();
	}

	// ================= UI sets
	// ================================================================================//

	public final void setBackVisibility(boolean isvisible) {
		// INVISIBLE rather than GONE keeps the arrow's space, so hiding it does not shift the rest
		// of the bar.
		top_bar_arrow.setVisibility(isvisible ? View.VISIBLE : View.INVISIBLE);
	}

	public final void setSearchButtonVisibility(boolean isvisible) {
		top_bar_search_section.setVisibility(isvisible ? View.VISIBLE : View.GONE);
	}

	public final void setMarketButtonVisibility(boolean isvisible) {
		// Market and refresh sections are mutually exclusive: true shows market and hides refresh,
		// false does the reverse.
		top_bar_market_section.setVisibility(isvisible ? View.VISIBLE : View.GONE);
		top_bar_refresh_section.setVisibility(isvisible ? View.GONE : View.VISIBLE);
	}

	public final void setUpdatesCount(long count) {
		// The badge holds one digit: a count of 0 or less gives "0" but hides the badges, 1 to 9
		// show the digit, and 10 or more show "+9"; e.g. 4 gives "4" and 23 gives "+9".
		String countstr = "0";
		if (count <= 0)
			countstr = "0";
		else if (count >= 10)
			countstr = "+9";
		else
			countstr = String.valueOf(count);

		top_bar_market_number.setText(countstr);
		top_bar_refresh_number.setText(countstr);

		// Both badges get the same text and visibility, whichever of the two buttons is currently
		// shown.
		top_bar_market_number.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		top_bar_refresh_number.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public final void setUpdatesCount() {
		// Each non-null category, font and language whose lock mode is anything but LOCKMODE_FREE
		// adds one; the loops iterate myApp.cats, fonts and langs directly, so these lists must be
		// non-null when the bar is built.
		long count = 0;
		for (aProduct pl : myApp.cats)
			if (pl != null && pl.getLockMode() != aProduct.LOCKMODE_FREE)
				++count;
		for (aProduct pl : myApp.fonts)
			if (pl != null && pl.getLockMode() != aProduct.LOCKMODE_FREE)
				++count;
		for (aProduct pl : myApp.langs)
			if (pl != null && pl.getLockMode() != aProduct.LOCKMODE_FREE)
				++count;

		setUpdatesCount(count);
	}

	// ==================== Base Events
	// ==============================================================================//

	public final void setOnBackClick(final Activity activity) {
		setOnBackClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// A null activity makes the back click do nothing instead of failing.
				if (activity != null)
					activity.finish();
			}
		});
	}

	public final void setOnBackClick(View.OnClickListener OnClick) {
		top_bar_back.setOnClickListener(OnClick);
	}

	public final void setOnOptionClick(View.OnClickListener OnClick) {
		top_bar_option_button.setOnClickListener(OnClick);
	}

	public final void setOnMarketClick(View.OnClickListener OnClick) {
		top_bar_market_button.setOnClickListener(OnClick);
	}

	public final void setOnRefreshClick(View.OnClickListener OnClick) {
		top_bar_refresh_button.setOnClickListener(OnClick);
	}

	public final void setOnSearchClick(final Activity activity) {
		setOnSearchClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Delegates to the activity's own search handling, unlike the default listener,
				// which opens the search screen through Search.Show.
				if (activity != null)
					activity.onSearchRequested();
			}
		});
	}

	public final void setOnSearchClick(View.OnClickListener OnClick) {
		top_bar_search_button.setOnClickListener(OnClick);
	}

	// public classes extension
	// ============================================================

	/**
	 * binds to the settings call
	 */
	public final void setOnOptionClick() {
		setOnOptionClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Uses the context the bar was created with.
				Settings.Show(context);
			}
		});
	}
	/**
	 * binds to the market call
	 */
	public final void setOnMarketClick() {
		setOnMarketClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Market.Show(context);
			}
		});
	}

	/**
	 * binds to the update refresh call, spawn its dialog
	 */
	public final void setOnRefreshClick() {
		// The default refresh action recomputes the badge count when the update check reports
		// success.
		setOnRefreshClick(new Runnable() {
			@Override
			public void run() {
				setUpdatesCount();
			}
		});
	}

	/**
	 * binds to the update refresh call, spawn its dialog
	 * 
	 * @param onDataUpdate_Seccess
	 *            callback for seccessed data updates
	 */
	public final void setOnRefreshClick(final Runnable onDataUpdate_Seccess) {
		setOnRefreshClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Only the success callback is passed and the other three arguments are null, so
				// the badge is refreshed only through that callback, not by the click itself.
				Update.checkserver(context, null, null, onDataUpdate_Seccess, null);
			}
		});
	}

	/**
	 * binds to the search call
	 */
	public final void setOnSearchClick() {
		setOnSearchClick(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Search.Show(context);
			}
		});
	}
}
