/*
 * Drives the recipe screen the way a user reaches it: Foods filtered by a category, a tap on the
 * recipe's row, then the FoodView screen that tap starts, whose Food_Viewer the tests read. The
 * first test checks the shown sections, the visited mark, and the favourite and rating writes
 * surviving a reload; the second checks the share text and how the share settings trim it.
 */
package ir.zallario.cakebank_candoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.ui.Food_Viewer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RecipeTest extends ScreenTest {

	/** Opens the recipe from the Foods list of its category, as a user taps it. */
	static Food_Viewer open(String title) {
		// These static Foods fields are set before the activity is built because the test hands
		// Foods its filter through them; the other three are cleared so a filter left by an
		// earlier open or test does not carry over.
		Foods.food_catid = food(title).CategoryID;
		Foods.food_title = null;
		Foods.food_isfav = null;
		Foods.food_isvisited = null;
		Foods foods = Robolectric.buildActivity(Foods.class).setup().visible().get();
		ListView list = (ListView) foods.findViewById(R.id.list);
		tap(list, indexOf(list, title));
		// next checks that the tap started FoodView and builds it from that intent, and the
		// Food_Viewer inside is what the tests read.
		return (Food_Viewer) next(foods, FoodView.class).findViewById(R.id.foodViewer);
	}

	@Test
	public void recipeViewShowsItsSectionsFavouriteAndRatingAndMarksVisited() {
		Food_Viewer view = open("Classic Vanilla Sponge Cake");
		Food food = view.getItem();
		assertEquals("Classic Vanilla Sponge Cake", view.txt_Title.getText().toString());
		assertTrue(view.img_Title.isShown());
		assertEquals("B", view.pv_DefLevel.txt_Text.getText().toString());
		assertEquals(FoodView.fooditem.txt_score.getText().toString(), view.pv_DefLevel.txt_Text.getText().toString());
		assertEquals("35 min", view.pv_CookTime.txt_Text.getText().toString());
		assertTrue(view.pv_CookTime.isShown() && view.pv_Des.isShown() && view.pv_Asks.isShown() && view.pv_Source.isShown());
		assertEquals(food.Des, view.pv_Des.txt_Text.getText().toString());
		// Nothing in the test sets isVisited, so the 1 stored here comes from opening the recipe.
		assertEquals(1, (int) myApp.database.tblFood.Get(food.ID).isVisited);

		view.img_Fav.performClick();
		assertEquals(1, (int) myApp.database.tblFood.Get(food.ID).isFav);
		assertEquals(R.drawable.favorit, shadowOf(view.img_Fav.getDrawable()).getCreatedFromResId());
		view.rb_RateBar.setRating(4f);
		// Stars stores the bar's progress, not the float rating, so the two are compared instead
		// of a fixed number.
		assertEquals(view.rb_RateBar.getProgress(), (int) myApp.database.tblFood.Get(food.ID).Stars);

		// Reloading the foods and opening a fresh viewer shows the rating and favourite come back
		// from the table, not from the first viewer.
		myApp.load_foods();
		Food_Viewer again = open("Classic Vanilla Sponge Cake");
		assertEquals(4f, again.rb_RateBar.getRating(), 0f);
		assertEquals(R.drawable.favorit, shadowOf(again.img_Fav.getDrawable()).getCreatedFromResId());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.btn_history).performClick();
		ListView history = (ListView) next(main, Foods.class).findViewById(R.id.list);
		assertEquals(1, history.getCount());
		assertEquals(0, indexOf(history, "Classic Vanilla Sponge Cake"));

		// A recipe without Tips leaves that section out.
		assertFalse(open("Chocolate Mug Cake").pv_Asks.isShown());
	}

	@Test
	public void shareSendsTheTextTheShareSettingsAsk() {
		Food_Viewer view = open("Fudgy Brownies");
		view.img_Share.performClick();
		Intent sent = shadowOf(FoodView.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("Fudgy Brownies\n\n"));
		assertTrue(text.contains("Difficulty: C\n"));
		assertTrue(text.contains("Cooking time: 45 min\n"));
		assertTrue(text.contains(view.getItem().Des));

		// The same viewer is clicked again, so the changed share settings take effect on the next
		// share without reopening the screen.
		myApp.prefeditor.putBoolean("share_cooktime", false).putBoolean("share_des", false).commit();
		view.img_Share.performClick();
		text = shadowOf(FoodView.getActivity()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("Difficulty: C\n"));
		assertFalse(text.contains("Cooking time"));
		assertFalse(text.contains(view.getItem().Des));
	}
}
