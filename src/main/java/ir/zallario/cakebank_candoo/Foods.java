/*
 * Lists the foods in myApp.foods that pass up to four optional filters held in static fields:
 * category ID, title substring, favourite flag and visited flag. Callers set all four and then
 * call Show. On every resume a new adapter copies the matching foods into its own list. Tapping a
 * row passes its ID and view to FoodView through that class's static fields. The img_fav view of
 * each row flips the food's isFav flag and writes it back to the database.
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
import android.widget.ListView;

import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.ui.Food_Item;
import ir.zallario.cakebank_candoo.ui.TopBar;

import java.util.ArrayList;

public final class Foods extends Activity {
	
	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	public Foods(){ activity = this; }
	public static final void Show(Activity fromact){ fromact.startActivity(new Intent(fromact,Foods.class)); }

	/**
	 * Boxed types so that null can mean no filter; a catid of 0 or below is ignored as well.
	 */
	public static Integer food_catid = null;
	public static String food_title = null;
	public static Boolean food_isfav = null;
	public static Boolean food_isvisited = null;
	
	private TopBar topbar;
	private ListView list;
	private View nofood_session;
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_foods);
        this.topbar = (TopBar) findViewById(R.id.topBar);
        this.list = (ListView) findViewById(R.id.list);
        this.nofood_session = findViewById(R.id.noitem);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		// The cast relies on the adapter producing only Food_Item rows.
        		final Food_Item item = (Food_Item)view;
        		if(item != null){
        			final Food food = item.getItem();
        			if(food != null){
        				// Both FoodView fields are set before the start, because FoodView reads
        				// them in onResume.
        				FoodView.foodid = food.ID;
        				FoodView.fooditem = item;
        				Foods.this.startActivity(new Intent(Foods.this,FoodView.class));
        			}
        		}
        	}
        });
        this.topbar.setOnBackClick(this);
        this.topbar.setOnSearchClick(this);
    }
    
    @Override
    protected final void onResume() {
    	super.onResume();
    	// show foods
    	ItemAdapter ia = new ItemAdapter(this,myApp.foods,Foods.food_catid,
    			Foods.food_title,Foods.food_isfav,Foods.food_isvisited);
    	this.list.setAdapter(ia);
    	// Emptiness comes from the filtered list, so a filter matching nothing shows the noitem
    	// view.
    	boolean haveproduct = ia.items.size() > 0;
    	this.list.setVisibility(haveproduct ? View.VISIBLE : View.GONE);
    	this.nofood_session.setVisibility(haveproduct ? View.GONE : View.VISIBLE);
    	// update views
    	this.topbar.setUpdatesCount();
    }

	@Override
	public final boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}
    
    private class ItemAdapter extends BaseAdapter{

    	private final Context context;
		/**
		 * Filtered copy, public so onResume can check its size.
		 */
		public final ArrayList<Food> items;
		
    	public ItemAdapter(Context c, final ArrayList<Food> foods,final Integer catid,
    							final String title, final Boolean isfav, final Boolean isvisited){
    		this.context = c;
    		// A new list, so filtering never changes myApp.foods itself.
    		this.items = new ArrayList<Food>();
    		this.searchItem(foods, catid, title,isfav,isvisited);
    	}
    	
    	// null filters are ignored
    	private void searchItem(final ArrayList<Food> foods,final Integer catid,
										final String title, final Boolean isfav, final Boolean isvisited){
    		this.items.clear();
    		for(Food food : foods){
    			if(food == null)continue;
    			boolean isin = true;
    			// For example, catid 4 keeps only foods whose CategoryID is 4, while catid 0 or
    			// null keeps all categories.
    			if(catid != null && catid > 0){
    				if(food.CategoryID != catid)isin = false;
    			}
    			// Each later test runs only while isin is still true. For example, title "cake"
    			// keeps a food titled "Chocolate Cake", and a food with a null Title fails any
    			// title filter.
    			if(isin && title != null){
    				if(food.Title == null)isin = false;
    				else{
    					// Both sides are lowercased, so the match ignores case.
    					if(food.Title.toLowerCase().indexOf(title.toLowerCase()) < 0)
    						isin = false;
    				}
    			}
    			if(isin && isfav != null){
    				// A food with null isFav fails any favourite filter, whether true or false is
    				// asked for. Otherwise any value above 0 counts as favourite, so isFav 2
    				// passes a true filter.
    				if(food.isFav == null)isin = false;
    				else{
    					if( (food.isFav > 0) != isfav)
    						isin = false;
    				}
    			}
    			// Same rule for isVisited: null fails, and a value above 0 means visited.
    			if(isin && isvisited != null){
    				if(food.isVisited == null)isin = false;
    				else{
    					if( (food.isVisited > 0) != isvisited)
    						isin = false;
    				}
    			}
    			if(isin) this.items.add(food);
    		}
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
		
		@Override public final View getView(final int position, final View convertView, ViewGroup parent) {
			final Food_Item boundItem;
			if (convertView == null) {
				boundItem = new Food_Item(this.context);
				boundItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				boundItem.setPadding(0, 0, 0, 0);
				// Attached once per new row. It reads boundItem's current food at click time, so
				// it still acts on the right food after the row is recycled.
				boundItem.img_fav.setOnClickListener(new View.OnClickListener(){
					@Override public final void onClick(View v) {
						final Food f = boundItem.getItem();
						if(f != null){
							// 1 becomes 0, and any other number, such as 0 or 2, becomes 1.
							f.isFav = f.isFav == 1 ? 0 : 1;
							// The change is saved and the row redrawn, but the list is not
							// filtered again. On the favourites screen an unfavourited food stays
							// visible until the next resume.
							f.UpdateDb();
							boundItem.showItem();
						}
					}
				});
			} else {
				boundItem = (Food_Item) convertView;
			}
			// bind to model
			final Food food = (Food)this.getItem(position);
			// Rebinding on every call is what makes recycled rows show the food at this position.
			boundItem.setItem(food);
			return boundItem;
		}
    }
    
}
