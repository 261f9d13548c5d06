/*
 * Shows the categories from myApp.cats in a grid, rebuilt on every resume so that categories with
 * lock mode 0 or 3 come first, then 2, then 1. Tapping a cell opens one of two screens. A locked
 * category is handed to Market through its static focusedProduct field. Any other category is
 * written into the static filter fields of Foods, which is then opened. Data passes between
 * screens through static fields, so the caller must set them before calling Show.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.ui.Category_Item;
import ir.zallario.cakebank_candoo.ui.TopBar;

import java.util.ArrayList;
import java.util.List;

public final class Categories extends Activity {
	
	/**
	 * The constructor stores each new instance here and nothing in this class clears it, so
	 * getActivity returns the latest instance created.
	 */
	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	
	public static final void Show(Activity fromact){
		fromact.startActivity(new Intent(fromact,Categories.class));
	}
	public Categories(){
		activity = this;
	}
	
	private TopBar topbar;
	private GridView grid;
	private View nocategory_session;
	/**
	 * Working list rebuilt by addCategories; the adapter made in onResume is given this same list
	 * object.
	 */
	private final List<Category> cats = new ArrayList<Category>();
	
	
	// categories are listed grouped by lock mode, in the order 0, 3, 2, 1
	private final void addCategories(){
		// onResume runs this every time, so without the clear the grid would list each category
		// again on every return.
		cats.clear(); 
		for(Category p : myApp.cats){
			this.addCategory(p,0);
		}
		for(Category p : myApp.cats){
			this.addCategory(p,3);
		}
		for(Category p : myApp.cats){
			this.addCategory(p,2);
		}
		for(Category p : myApp.cats){
			this.addCategory(p,1);
		}
	}
	/**
	 * Adds prod only when it is non-null and its lock mode equals mode, and returns whether it was
	 * added. A category whose lock mode is outside 0 to 3, such as 5, matches none of the four
	 * passes and is never shown.
	 */
	private final boolean addCategory(Category prod,int mode){
		return (prod != null && prod.getLockMode() == mode) ? this.cats.add(prod) : false;
	}
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_categories);
        
        this.topbar = (TopBar) findViewById(R.id.topBar);
        this.grid = (GridView) findViewById(R.id.grid);
        this.nocategory_session = findViewById(R.id.noitem);
        
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The cast relies on the adapter producing only Category_Item cells.
				Category_Item item = (Category_Item)view;
				if(item != null){
					Category category = item.item;
					if(category != null){
						final int lockmode = category.getLockMode();
						// locked categories are opened in the market
						if( lockmode != 0 && lockmode != 3){
							Market.focusedProduct = category;
							Market.Show(Categories.this);
						} else {
							// Resetting the other three filters to null makes Foods list every
							// food of this category, with no title, favourite or visited filter
							// left over from an earlier screen.
							Foods.food_catid = category.ID;
							Foods.food_title = null;
							Foods.food_isfav = null;
							Foods.food_isvisited = null;
							Foods.Show(Categories.this);
						}
					}
				}
			}
        });
        
        this.topbar.setOnBackClick(this);
        this.topbar.setOnSearchClick(this);
    }
    
    @Override
	public final boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		// Back finishes this screen and returns true so the default key handling does not also
		// run.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}
    
    @Override
    protected final void onResume() {
    	super.onResume();
		this.addCategories();
		// show categories
		ItemAdapter ia = new ItemAdapter(this,this.cats);
		this.grid.setAdapter(ia);
		// With no categories, the grid is hidden and the noitem view is shown in its place.
		boolean haveproduct = ia.items.size() > 0;
		this.grid.setVisibility(haveproduct ? View.VISIBLE : View.GONE);
		this.nocategory_session.setVisibility(haveproduct ? View.GONE : View.VISIBLE);
		// update views
    	this.topbar.setUpdatesCount();
    }
    
    private class ItemAdapter extends BaseAdapter {

    	private final Context context;
		private final List<Category> items;
		
    	public ItemAdapter(Context c, List<Category> cats){
    		this.context = c;
    		this.items = cats;
    	}
    	
    	@Override public final int getCount() {
			return items.size();
		}
		@Override public final Object getItem(final int position) {
			return items.get(position);
		}
		@Override public final long getItemId(final int position) {
			return position;
		}
		
		/**
		 * New cells get wrap-content layout params and 5 px padding. Recycled cells already carry
		 * both, so only the category is rebound.
		 */
		@Override public final View getView(final int position, final View convertView, ViewGroup parent) {
			final Category_Item item;
			if (convertView == null) {
				item = new Category_Item(context);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				item.setPadding(5, 5, 5, 5);
			} else {
				item = (Category_Item) convertView;
			}
			// bind to model
			final Category category = (Category)this.getItem(position);
			item.setItem(category);
			return item;
		}
    }
}
