/*
 * Lists the fonts, languages and categories that still need buying, downloading or updating, with
 * a heading row before each group. showProducts rebuilds the shared items list on every resume,
 * refresh or reshow click. It then hands the list to a new ItemAdapter and swaps between the list
 * and an empty-state panel. Purchase results come back through onActivityResult, which matches the
 * request code to a myRequest kept in the static Requests registry. The returned status code
 * either marks the product bought and redraws its row, or shows an error toast.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.zallario.cakebank_candoo.api.hText;
import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.data.MarketItem;
import ir.zallario.cakebank_candoo.data.aProduct;
import ir.zallario.cakebank_candoo.data.myRequest;
import ir.zallario.cakebank_candoo.ui.Market_Item;
import ir.zallario.cakebank_candoo.ui.TopBar;
import ir.zallario.cakebank_candoo.update.Update;

import java.util.ArrayList;
import java.util.List;

public final class Market extends Activity {
	
	/**
	 * Filled by the add methods and passed by reference to each new ItemAdapter, so clearing it
	 * also empties the adapter that is currently attached.
	 */
	private final ArrayList<MarketItem> items = new ArrayList<MarketItem>();	
	/**
	 * Set in the constructor and cleared in onDestroy only when it still points to the instance
	 * being destroyed, so an older instance dying late does not wipe out a newer one.
	 */
	private static Activity activity = null;
	public static final Activity getActivity() { return activity; }
	
	public static final void Show(Activity context) {
		context.startActivity(new Intent(context, Market.class));
	}
	public static final void Show(Context context) {
		context.startActivity(new Intent(context, Market.class));
	}
		
	public Market() { super();
		activity = this;
	}
	
	/////////DATA/////////
	public static aProduct focusedProduct = null;
	
	/////////VIEWS/////////
	private TopBar topbar;
	private ListView list;
	private View noproduct_session;
	private TextView noproduct_title;
	private Button noproduct_reshow;
	private Button noproduct_update;
	
	
	/**
	 * Appends a heading, then runs three passes that pick products by lock mode in the order
	 * no-purchase, no-download, new-version, so rows are grouped by lock mode rather than list
	 * order. Products in any other mode are skipped. Example: two no-download items and one item
	 * in another mode give the heading plus two rows, count 2. With count 0 the heading is
	 * removed, so an empty group leaves no trace.
	 */
	private final void addCats() {
		List<Category> products = myApp.cats;
		
		final Resources res = getResources();
		final String spacor_title = res.getString(R.string.market_spacor_cats);
		final MarketItem spacor = new MarketItem(true,spacor_title);		
		items.add(spacor);
		int count = 0;
		
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NOPURCHASE)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NODOWNLOAD)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NEWVERSION))  count++;
		}

		if (count <= 0) items.remove(spacor);
	}
	/**
	 * Same heading and three-pass scheme as addCats, applied to the font list.
	 */
	private final void addFonts() {
		List<Font> products = myApp.fonts;
		
		final Resources res = getResources();
		final String spacor_title = res.getString(R.string.market_spacor_fonts);
		final MarketItem spacor = new MarketItem(true,spacor_title);		
		items.add(spacor);
		int count = 0;
		
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NOPURCHASE)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NODOWNLOAD)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NEWVERSION))  count++;
		}

		if (count <= 0) items.remove(spacor);
	}
	/**
	 * Same heading and three-pass scheme as addCats, applied to the language list.
	 */
	private final void addLangs() {
		List<Language> products = myApp.langs;
		
		final Resources res = getResources();
		final String spacor_title = res.getString(R.string.market_spacor_langs);
		final MarketItem spacor = new MarketItem(true,spacor_title);		
		items.add(spacor);
		int count = 0;
		
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NOPURCHASE)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NODOWNLOAD)) count++;
		}
		for (aProduct ap : products) {
			if (ap != null && addProduct(ap, aProduct.LOCKMODE_NEWVERSION))  count++;
		}

		if (count <= 0) items.remove(spacor);
	}
	/**
	 * Adds a row only on an exact lock-mode match; the boolean result lets callers count added
	 * rows to decide whether to keep their heading.
	 */
	public final boolean addProduct(aProduct product, int lockmode) {
		if (product != null && product.getLockMode() == lockmode ) {
			items.add( new MarketItem(product.getType() , product) );
			return true;
		}
		return false;
	}
	
	
	/**
	 * Static, so pending requests outlive any single Market instance and can still be found when a
	 * result arrives.
	 */
	public static final class Requests {
		
		private static final ArrayList<myRequest> requests = new ArrayList<myRequest>();
		
		public static final void add(myRequest req) {
			requests.add(req);
		}
		/**
		 * Linear scan that returns the first request with this id, or null when none matches or
		 * the list is empty.
		 */
		public static final myRequest get(int id) {
			for (myRequest req : requests) {
				if (req != null && req.ReqId == id) return req;
			}
			return null;
		}		
		/**
		 * Returns the smallest positive id not yet registered; with ids 1 and 3 present it returns
		 * 2. It does not register the request, so the caller must add it or the next call hands
		 * out the same id.
		 */
		public static final myRequest getNew() {
			int i = 1;
			while (i < Integer.MAX_VALUE) {
				if (get(i) == null) {// found ReqId
					final myRequest req = new myRequest();
					req.ReqId = i;
					return req;
				}
				i++;
			}
			return null;
		}		
	}
	/**
	 * Results are handled only for a known request code with RESULT_OK; anything else is ignored
	 * after the superclass call.
	 */
	@Override protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final myRequest req = Requests.get(requestCode);
        if (req != null && resultCode == RESULT_OK) {
    		// A missing status extra falls back to -1 and so shows the no-service message.
    		req.State = data.getIntExtra("status-code", -1);		
     		switch (req.State) {
     		case -2 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_nocando), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case -1 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_noservice), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 1 : {
     			// Status 1 marks the product bought, persists it through UpdateDb, then redraws
     			// its row; without a product attached, success does nothing.
     			if (req.Product != null) { 
     				req.Product.isBuyed = 1;
     				req.Product.UpdateDb();
     				if (req.UI != null) req.UI.showItem(); 
     			}
     			break;
     		}
     		case 2 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_nopurchase), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 3 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_noitem), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 4 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_nouser), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 5 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_nopass), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 6 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_nonetwork), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		case 7 : {
     			Toast.makeText(this, getText(R.string.purchasing_error_noparams), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		// Code 8 and any unlisted code share the generic purchasing error text.
     		case 8 : {
     			Toast.makeText(this, getText(R.string.purchasing_error), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		default : {
     			Toast.makeText(this, getText(R.string.purchasing_error), Toast.LENGTH_SHORT).show();
     			break;
     		}
     		}
        }
	}
	@Override protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		
		topbar = (TopBar)findViewById(R.id.topBar);
		list = (ListView)findViewById(R.id.list);
	    noproduct_session = findViewById(R.id.noitem);
	    noproduct_title = (TextView)findViewById(R.id.txt_noproduct);
	    noproduct_reshow = (Button)findViewById(R.id.btn_refresh);
	    noproduct_update = (Button)findViewById(R.id.btn_update);
		
	    // Text is reshaped before the current font's typeface is applied below, if one is set.
	    hText.Reshape(noproduct_title);
	    hText.Reshape(noproduct_reshow);
	    hText.Reshape(noproduct_update);
	    
	    // The market button is hidden because this screen is the market.
	    this.topbar.setMarketButtonVisibility(false);
	    this.topbar.setOnBackClick(new View.OnClickListener() {
			// Back in the top bar opens Main instead of finishing, unlike the hardware back key
			// handled in onKeyDown.
			@Override public final void onClick(View v) { startActivity(new Intent(Market.this, Main.class)); }
		});
	    
	    this.topbar.setOnSearchClick(Market.this);
	    
	    
		if (myApp.curfont != null) {
		    this.noproduct_title.setTypeface(myApp.curfont.typeface);
		    this.noproduct_reshow.setTypeface(myApp.curfont.typeface);
		    this.noproduct_update.setTypeface(myApp.curfont.typeface);
		}

	    this.noproduct_reshow.setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {  
				showProducts();
			}
		});
	    // Shared by the top-bar refresh and a successful data update; failures in showProducts are
	    // swallowed so the update count is still refreshed.
	    final Runnable onDataUpdate_S = new Runnable() {				
			@Override public void run() {	
				try { showProducts(); } catch (Exception e) {}
				Market.this.topbar.setUpdatesCount();
			} 
		};
	    this.noproduct_update.setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) { 				
				
				
				// Null callbacks are passed for app-update success and failure and for data-update
				// failure, so only data-update success triggers a redraw.
				Runnable  onAppUpdate_S = null;
				Runnable  onAppUpdate_F = null;
				
				Runnable  onDataUpdate_F = null;
				

				Update.checkserver(myApp.context, onAppUpdate_S,onAppUpdate_F,onDataUpdate_S,onDataUpdate_F);
			}
		});
	    topbar.setOnRefreshClick(onDataUpdate_S);
		
	}
	
	/**
	 * Rows are recycled: a Market_Item is built and set up only when no old view is offered. Every
	 * row is then rebound to its MarketItem and its selected state is set against focusedProduct.
	 */
	private final class ItemAdapter extends BaseAdapter
	{
		private final Context context;
		private final ArrayList<MarketItem> items;

		public ItemAdapter(Context context, ArrayList<MarketItem> items) {
			this.context = context;
			this.items = items;
		}
		
		@Override public final int getCount() { return items.size(); }

		@Override public final Object getItem(int position) { return items.get(position); }

		@Override public final long getItemId(int position) { return position; }

		@Override public final View getView(int position, View convertView, ViewGroup parent) {
			Market_Item item;
			if (convertView == null) {
				item = new Market_Item(this.context);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				item.setPadding(0, 0, 0, 0);
				item.setOnClickListener();
			} else item = (Market_Item)convertView;

			MarketItem marketItem = (MarketItem)this.getItem(position);
			item.setItem(marketItem,false);
			item.setItemSelected(focusedProduct ,true);

			return item;
		}
	}
	
	/**
	 * Back finishes this screen and consumes the key; every other key goes to the default
	 * handling.
	 */
	@Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnme = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Market.this.finish();
			returnme = true;
			break;
		}

		if (!returnme) {
			return super.onKeyDown(keyCode, event);
		}

		return returnme;
	}
	public Runnable reqonseccess = null;
	@Override protected final void onResume() {
		super.onResume();
		this.showProducts();
		this.topbar.setUpdatesCount();

	}
	@Override protected final void onDestroy() {
		if (activity == this) activity = null;
		super.onDestroy();
	}
	/**
	 * Groups appear in the order fonts, languages, categories. Empty groups drop their headings,
	 * so a non-empty list always holds at least one product row. That is why the size alone picks
	 * between the list and the empty panel.
	 */
	private final void showProducts() {
		
		items.clear();
		addFonts();
		addLangs();
		addCats();
		
		
		
		
		final ItemAdapter ia = new ItemAdapter(Market.this,items);
		list.setAdapter(ia);
		

		final boolean haveproduct = ia.items.size() > 0;
		list.setVisibility( haveproduct ? View.VISIBLE : View.GONE );
		noproduct_session.setVisibility( haveproduct ? View.GONE : View.VISIBLE );
	}


}
