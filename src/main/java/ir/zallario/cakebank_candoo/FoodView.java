/*
 * Shows one food in a Food_Viewer. The food to show is read from the static foodid and fooditem
 * fields, which Foods sets before starting this activity. onResume pushes both into the viewer
 * each time, so whatever values were set last before the screen returns are the ones shown.
 */
package ir.zallario.cakebank_candoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import ir.zallario.cakebank_candoo.ui.Food_Item;
import ir.zallario.cakebank_candoo.ui.Food_Viewer;
import ir.zallario.cakebank_candoo.ui.TopBar;

public final class FoodView extends Activity{

	private static Activity activity = null;
	public final static Activity getActivity(){
		return activity;
	}
	public FoodView(){
		activity = this;
	}
	public static final void Show(Activity fromact){
		fromact.startActivity(new Intent(fromact,FoodView.class));
	}

	/**
	 * Starts at -1 until a caller assigns a food ID; read only in onResume.
	 */
	public static int foodid = -1;
	/**
	 * The list row view the food was tapped from, handed to the viewer alongside the ID.
	 */
	public static Food_Item fooditem = null;
	
	private TopBar topbar;
	private Food_Viewer foodviewer;
	
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_food);
        this.topbar = (TopBar) findViewById(R.id.topBar);
        this.foodviewer = (Food_Viewer)findViewById(R.id.foodViewer);
        this.topbar.setOnBackClick(this);
        this.topbar.setOnSearchClick(this);
    }
    
    @Override
    protected final void onResume() {
    	super.onResume();
		// setFoodItem runs before setItem, and setFontSize runs last, after the viewer has its
		// content and gravity.
		this.foodviewer.setFoodItem(fooditem);
    	this.foodviewer.setItem(foodid);
    	this.foodviewer.setGravity2(Gravity.RIGHT);
    	this.topbar.setUpdatesCount();
    	this.foodviewer.setFontSize();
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
	
}
