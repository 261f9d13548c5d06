/*
 * Lists the fonts in myApp.fonts in a ListView, building a new adapter on each resume. When the
 * list is empty, the noitem view is shown instead of the list. Tapping a row shows that font's
 * Title in a short toast. Unlike the food screen, the adapter wraps the shared myApp.fonts list
 * itself rather than a filtered copy.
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
import android.widget.Toast;

import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.ui.Font_Item;
import ir.zallario.cakebank_candoo.ui.TopBar;

import java.util.ArrayList;

public final class Fonts extends Activity {
	
	/**
	 * Set by the constructor to each new instance and not cleared here, so getActivity returns the
	 * latest one created.
	 */
	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	public Fonts(){ activity = this; }
	public static final void Show(Activity fromact){ fromact.startActivity(new Intent(fromact,Fonts.class)); }
	
	private TopBar topbar;
	private ListView list;
	private View nofont_session;
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_fonts);
        this.topbar = (TopBar) findViewById(R.id.topBar);
        this.list = (ListView) findViewById(R.id.list);
        this.nofont_session = findViewById(R.id.noitem);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		// The cast assumes every row is a Font_Item made by ItemAdapter; its item field is
        		// the font bound to it in getView.
        		Font_Item item = (Font_Item)view;
        		Toast.makeText(Fonts.this, item.item.Title, Toast.LENGTH_SHORT).show();
        	}
        });
        this.topbar.setOnBackClick(this);
        this.topbar.setOnSearchClick(this);
    }
    
    @Override
    protected final void onResume() {
    	super.onResume();
    	// show fonts
    	ItemAdapter ia = new ItemAdapter(this,myApp.fonts);
    	this.list.setAdapter(ia);
    	// Emptiness is read from the same shared list the adapter shows, so list and noitem view
    	// always agree.
    	boolean haveproduct = myApp.fonts.size() > 0;
    	this.list.setVisibility(haveproduct ? View.VISIBLE : View.GONE);
    	this.nofont_session.setVisibility(haveproduct ? View.GONE : View.VISIBLE);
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
		private final ArrayList<Font> items;
		
    	public ItemAdapter(Context c, ArrayList<Font> items){
    		this.context = c;
    		this.items = items;
    	}
    	
    	@Override public final int getCount() {
			return items.size();
		}
		@Override public final Object getItem(final int position) {
			return items.get(position);
		}
		/**
		 * The row id is simply the position, since fonts carry no id used here.
		 */
		@Override public final long getItemId(final int position) {
			return position;
		}
			
		/**
		 * Only new rows get layout params and zero padding; a recycled convertView keeps them and
		 * is just rebound to the font at this position.
		 */
		@Override public final View getView(final int position, final View convertView, ViewGroup parent) {
			final Font_Item item;
			if (convertView == null) {
				item = new Font_Item(this.context);
				// Each row is full width and as tall as its content.
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				item.setPadding(0, 0, 0, 0);
			} else {
				item = (Font_Item) convertView;
			}
			// bind to model
			final Font font = (Font)this.getItem(position);
			item.setItem(font);
			return item;
		}
    }
    
}
