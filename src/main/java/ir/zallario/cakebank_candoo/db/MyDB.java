/*
 * Opens one SQLite database through a helper and exposes one accessor object per table that turns
 * rows into data objects and back. open() gets a writable handle and builds all four accessors
 * around that same handle, while close() closes it and drops them, so the accessors exist only
 * between these calls. Each accessor pairs a fillValues method, which builds ContentValues from a
 * record, with an Extract method, which reads the current cursor row; Get, List, Insert, Update,
 * Delete, Clear and NewId build on these. The category, font and language accessors delegate their
 * common columns to a static helper.
 */
package ir.zallario.cakebank_candoo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.zallario.cakebank_candoo.data.Category;
import ir.zallario.cakebank_candoo.data.Font;
import ir.zallario.cakebank_candoo.data.Food;
import ir.zallario.cakebank_candoo.data.Language;
import ir.zallario.cakebank_candoo.data.aProduct;

import java.util.ArrayList;

public class MyDB
{
	/**
	 * These four fields are null until open() runs and again after close(), so callers must open
	 * first.
	 */
	public tbl_Food tblFood;
	public tbl_Category tblCategory;
	public tbl_Font tblFont;
	public tbl_Language tblLanguage;
	
	/**
	 * Built once in the constructor from the name and version in Constants.
	 */
	private final MyDBHelper dbhelper;
	/**
	 * Set by open() and handed to all four accessors.
	 */
	private SQLiteDatabase db;
	private final Context context;
	
	/**
	 * Only stores the context and builds the helper; no database handle is obtained here.
	 */
	public MyDB(final Context context)
	{
		this.context = context;
		dbhelper = new MyDBHelper(this.context, 
			Constants.DATABASE_NAME , null,
			Constants.DATABASE_VERSION);
	}
	
	public final void open()
	{
		// Each call obtains a handle and replaces all four accessors with fresh ones bound to it.
		db = dbhelper.getWritableDatabase();
		tblFood = new tbl_Food(db);
		tblCategory = new tbl_Category(db);
		tblFont = new tbl_Font(db);
		tblLanguage = new tbl_Language(db);
	}

	public final void close()
	{
		// Needs open() to have run first, since db is null before that.
		db.close();
		tblFood = null;
		tblCategory = null;
		tblFont = null;
		tblLanguage=null;
	}
	
	/**
	 * Accessor for the foods table; it keeps the handle it was given when open() built it.
	 */
	public final class tbl_Food
	{
		private final SQLiteDatabase db;

		public tbl_Food(final SQLiteDatabase db)
		{
			this.db = db;
		}
		
		/**
		 * writeid controls whether the id column is written. Insert passes true so the row keeps
		 * the record's ID. Update passes false so the key is left unchanged and the row is chosen
		 * by the where clause instead.
		 */
		private final void fillValues(final ContentValues values,final Food rec,final boolean writeid)
		{
			if(writeid)
				values.put(Constants.Food.Col.ID , rec.ID);
			values.put(Constants.Food.Col.Title, rec.Title);
			values.put(Constants.Food.Col.CookTime, rec.CookTime);
			values.put(Constants.Food.Col.PreFoods, rec.PreFoods);
			values.put(Constants.Food.Col.PreTools, rec.PreTools);
			values.put(Constants.Food.Col.Des, rec.Des);
			values.put(Constants.Food.Col.CookOrder, rec.CookOrder);
			values.put(Constants.Food.Col.Asks, rec.Asks);
			values.put(Constants.Food.Col.Sender, rec.Sender);
			values.put(Constants.Food.Col.PictureFileId, rec.PictureFileId);
			values.put(Constants.Food.Col.PictureFileAdd, rec.PictureFileAdd);
			values.put(Constants.Food.Col.DefLevel, rec.DefLevel);
			values.put(Constants.Food.Col.CookerType, rec.CookerType);
			values.put(Constants.Food.Col.isFav, rec.isFav);
			values.put(Constants.Food.Col.isVisited, rec.isVisited);
			values.put(Constants.Food.Col.Stars, rec.Stars);
			values.put(Constants.Food.Col.LastVisit, rec.LastVisit);
			values.put(Constants.Food.Col.CategoryID, rec.CategoryID);
		}
		/**
		 * Reads the cursor's current row by column name, so the column order of the query does not
		 * matter. The caller must already have positioned the cursor on a row. Returns null only
		 * for a null cursor.
		 */
		private final Food Extract(final Cursor c)
		{
			Food result=null;
	      if(c!=null)
	      {
	        	result=new Food();
				result.ID = c.getInt(c.getColumnIndex(Constants.Food.Col.ID));
				result.Title = c.getString(c.getColumnIndex(Constants.Food.Col.Title));
				result.CookTime = c.getString(c.getColumnIndex(Constants.Food.Col.CookTime));
				result.PreFoods = c.getString(c.getColumnIndex(Constants.Food.Col.PreFoods));
				result.PreTools = c.getString(c.getColumnIndex(Constants.Food.Col.PreTools));
				result.Des = c.getString(c.getColumnIndex(Constants.Food.Col.Des));
				result.CookOrder = c.getString(c.getColumnIndex(Constants.Food.Col.CookOrder));
				result.Asks = c.getString(c.getColumnIndex(Constants.Food.Col.Asks));
				result.Sender = c.getString(c.getColumnIndex(Constants.Food.Col.Sender));
				result.PictureFileId = c.getString(c.getColumnIndex(Constants.Food.Col.PictureFileId));
				result.PictureFileAdd = c.getString(c.getColumnIndex(Constants.Food.Col.PictureFileAdd));
				result.DefLevel = c.getInt(c.getColumnIndex(Constants.Food.Col.DefLevel));
				result.CookerType = c.getInt(c.getColumnIndex(Constants.Food.Col.CookerType));
				result.isFav = c.getInt(c.getColumnIndex(Constants.Food.Col.isFav));
				result.isVisited = c.getInt(c.getColumnIndex(Constants.Food.Col.isVisited));
				result.Stars = c.getInt(c.getColumnIndex(Constants.Food.Col.Stars));
				result.LastVisit = c.getLong(c.getColumnIndex(Constants.Food.Col.LastVisit));
				result.CategoryID = c.getInt(c.getColumnIndex(Constants.Food.Col.CategoryID));
	      }
	        return result;	
		}
		
		/**
		 * Tries candidate IDs upward from 1 and returns the first that no listed food uses, so
		 * gaps left by deletes are reused. Example: stored IDs 1, 2 and 4 give 1 taken, 2 taken, 3
		 * free, so the result is 3; an empty table gives 1. Each candidate rescans the whole list,
		 * and null is returned only when every value below Integer.MAX_VALUE is taken.
		 */
		public final Integer NewId()
		{
			ArrayList<Food> items = List();
			for(int i=1;i<Integer.MAX_VALUE;i++)
			{
				boolean change=false;
				for(Food c : items)
				{
					if(c!=null)
					{
						if(c.ID==i)
						{
							change=true;
							break;
						}
					}
				}
				if(!change)
					return i;
			}
			return null;
		}
		
		/**
		 * Removes every food whose catid equals the given id and returns how many rows were
		 * deleted.
		 */
		public final long DeleteWithCatID(final Integer CatId)
		{
			return db.delete(Constants.Food.TABLE_NAME, 
					Constants.Food.Col.CategoryID +" = " +CatId, null);
		}
		
		/**
		 * Returns -1 for a null record; otherwise returns the row count from deleting by its ID.
		 */
		public final long Delete(final Food rec)
		{
			if(rec==null) return -1;
			return Delete(rec.ID);
		}
		/**
		 * The id is concatenated into the where clause; the result is the number of deleted rows,
		 * or 0 when none matched.
		 */
		public final long Delete(final Integer recSerial)
		{
			return db.delete(Constants.Food.TABLE_NAME, 
					Constants.Food.Col.ID +" = " +recSerial, null);
		}
		
		/**
		 * Sums the per-id counts: deleting ids 3 and 5 when only 3 exists returns 1.
		 */
		public final long Delete(final Integer[] recSerial)
		{
			long result=0;
			for(Integer c : recSerial)
				result+=Delete(c);
			return result;
		}
		
		/**
		 * Returns null when no row has the ID.
		 */
		public final Food Get(final int recSerial)
		{
			Food result=null;
			// The cursor is closed on both branches, so none outlives the call; an empty result
			// leaves result null.
			Cursor c=Get_Cursor(recSerial);
			if (c != null && c.moveToFirst()) 
			{
					result=Extract(c);
					if(!c.isClosed())
						c.close();
			}
			else if (c != null)
				c.close();
			return result;
		}
		
		private final Cursor Get_Cursor(final int recSerial)
		{
	        // A null column list selects every column, which Extract needs because it looks each
	        // one up by name.
	        Cursor c = db.query(Constants.Food.TABLE_NAME, null,
	        		Constants.Food.Col.ID + "=" + recSerial, null, null, null, null);
	        return  c;
		}
		
		/**
		 * Returns the new row id from SQLiteDatabase.insert, or -1 for a null record or a failed
		 * insert, such as one reusing an existing primary key, since the ID is written explicitly.
		 */
		public final long Insert(final Food rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, true);
			return db.insert(Constants.Food.TABLE_NAME, null, values);
		}

		/**
		 * Returns null only if the query gives no cursor; an empty table yields an empty list.
		 */
		public final ArrayList<Food> List()
		{
			Cursor c = List_Cursor();
			if(c==null)
				return null;
			else
			{
				ArrayList<Food> items=new ArrayList<Food>();
				// The do-while reads the first row before advancing, so no row is skipped and
				// moveToNext ends the loop after the last one.
				if (c.moveToFirst())
				{
					do
					{
						items.add(Extract(c));
					} while (c.moveToNext());
				}
				if (!c.isClosed())
					c.close();
				return items;
			}
		}
		
		private final Cursor List_Cursor()
		{
	        Cursor c = db.query(Constants.Food.TABLE_NAME, null, null, null, null, null, null);
	        return c;
		}

		/**
		 * Returns the number of rows changed: 0 when no row has rec.ID, and -1 for a null record.
		 */
		public final long Update(final Food rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, false);
			return db.update(Constants.Food.TABLE_NAME, values,
					Constants.Food.Col.ID + " = " + rec.ID, null);
		}

		/**
		 * With the where clause "1", every row matches and delete returns how many rows were
		 * removed.
		 */
		public final long Clear()
		{
			return db.delete(Constants.Food.TABLE_NAME, "1", null);
		}

	}
	
	/**
	 * Same pattern as the food accessor, for the cats table; the common columns go through
	 * tbl_aProduct and only the two picture columns are handled here.
	 */
	public final class tbl_Category
	{
		private final SQLiteDatabase db;

		public tbl_Category(final SQLiteDatabase db)
		{
			this.db = db;
		}
		
		private final void fillValues(final ContentValues values,final Category rec,final boolean writeid)
		{
			// The shared helper writes the common columns, plus the id when writeid is true,
			// before the picture columns are added.
			tbl_aProduct.fillValues(values, rec,writeid);
			values.put(Constants.Category.Col.PictureFileAdd, rec.PictureFileAdd);
			values.put(Constants.Category.Col.PictureFileId, rec.PictureFileId);
		}
		private final Category Extract(final Cursor c)
		{
			Category result=null;
	      if(c!=null)
	      {
	        	result=new Category();
				// The shared columns are filled into the new Category first, then its own picture
				// columns.
				tbl_aProduct.Extract(c, result);
				result.PictureFileAdd = c.getString(c.getColumnIndex(Constants.Category.Col.PictureFileAdd));
				result.PictureFileId = c.getString(c.getColumnIndex(Constants.Category.Col.PictureFileId));
	      }
	        return result;	
		}
		
		/**
		 * Same lowest-free-ID search as for foods, run over the category list.
		 */
		public final Integer NewId()
		{
			ArrayList<Category> items = List();
			for(int i=1;i<Integer.MAX_VALUE;i++)
			{
				boolean change=false;
				for(Category c : items)
				{
					if(c!=null)
					{
						if(c.ID==i)
						{
							change=true;
							break;
						}
					}
				}
				if(!change)
					return i;
			}
			return null;
		}
		
		public final long Delete(final Category rec)
		{
			return Delete(rec.ID);
		}
		public final long Delete(final Integer recSerial)
		{
			// Matches on the shared id column name, which is also this table's primary key.
			return db.delete(Constants.Category.TABLE_NAME, 
					Constants.aProduct.Col.ID +" = " +recSerial, null);
		}
		
		public final long Delete(final Integer[] recSerial)
		{
			// The total is the sum of rows removed for each id in the array.
			long result=0;
			for(Integer c : recSerial)
				result+=Delete(c);
			return result;
		}
		
		public final Category Get(final int recSerial)
		{
			Category result=null;
			Cursor c=Get_Cursor(recSerial);
			// Returns null when no row has the ID; the cursor is closed either way.
			if (c != null && c.moveToFirst()) 
			{
					result=Extract(c);
					if(!c.isClosed())
						c.close();
			}
			else if (c != null)
				c.close();
			return result;
		}
		
		private final Cursor Get_Cursor(final int recSerial)
		{
	        Cursor c = db.query(Constants.Category.TABLE_NAME, null,
	        		Constants.aProduct.Col.ID + "=" + recSerial, null, null, null, null);
	        return  c;
		}
		
		public final long Insert(final Category rec)
		{
			// The record's own ID is written, so the insert returns -1 for a null record or a
			// clashing key.
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, true);
			return db.insert(Constants.Category.TABLE_NAME, null, values);
		}

		public final ArrayList<Category> List()
		{
			Cursor c = List_Cursor();
			if(c==null)
				return null;
			else
			{
				ArrayList<Category> items=new ArrayList<Category>();
				// An empty table skips the loop and returns an empty list.
				if (c.moveToFirst())
				{
					do
					{
						items.add(Extract(c));
					} while (c.moveToNext());
				}
				if (!c.isClosed())
					c.close();
				return items;
			}
		}
		
		private final Cursor List_Cursor()
		{
	        Cursor c = db.query(Constants.Category.TABLE_NAME, null, null, null, null, null, null);
	        return c;
		}

		public final long Update(final Category rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, false);
			// Update leaves the id column out of values and selects the row by rec.ID instead.
			return db.update(Constants.Category.TABLE_NAME, values,
					Constants.aProduct.Col.ID + " = " + rec.ID, null);
		}

		public final long Clear()
		{
			// Deletes every category row and returns the count; foods referring to them are not
			// touched here.
			return db.delete(Constants.Category.TABLE_NAME, "1", null);
		}

	}
	
	/**
	 * Accessor for the fonts table; beyond the common columns it maps only sizeConvert.
	 */
	public final class tbl_Font
	{
		private final SQLiteDatabase db;

		public tbl_Font(final SQLiteDatabase db)
		{
			this.db = db;
		}
		
		private final void fillValues(final ContentValues values,final Font rec,final boolean writeid)
		{
			tbl_aProduct.fillValues(values, rec,writeid);
			values.put(Constants.Font.Col.sizeConvert, rec.sizeConvert);
		}
		private final Font Extract(final Cursor c)
		{
			Font result=null;
	      if(c!=null)
	      {
	        	result=new Font();
				tbl_aProduct.Extract(c, result);
				// sizeConvert is read back as a float.
				result.sizeConvert = c.getFloat(c.getColumnIndex(Constants.Font.Col.sizeConvert));
	      }
	        return result;	
		}
		
		public final Integer NewId()
		{
			// Lowest unused font ID, found with the same upward scan as the other tables.
			ArrayList<Font> items = List();
			for(int i=1;i<Integer.MAX_VALUE;i++)
			{
				boolean change=false;
				for(Font c : items)
				{
					if(c!=null)
					{
						if(c.ID==i)
						{
							change=true;
							break;
						}
					}
				}
				if(!change)
					return i;
			}
			return null;
		}
		
		public final long Delete(final Font rec)
		{
			if(rec==null) return -1;
			return Delete(rec.ID);
		}
		public final long Delete(final Integer recSerial)
		{
			// The count is 0 when no font has that id.
			return db.delete(Constants.Font.TABLE_NAME, 
					Constants.aProduct.Col.ID +" = " +recSerial, null);
		}
		
		public final long Delete(final Integer[] recSerial)
		{
			long result=0;
			for(Integer c : recSerial)
				result+=Delete(c);
			return result;
		}
		
		public final Font Get(final int recSerial)
		{
			Font result=null;
			Cursor c=Get_Cursor(recSerial);
			if (c != null && c.moveToFirst()) 
			{
					result=Extract(c);
					if(!c.isClosed())
						c.close();
			}
			else if (c != null)
				c.close();
			return result;
		}
		
		private final Cursor Get_Cursor(final int recSerial)
		{
	        Cursor c = db.query(Constants.Font.TABLE_NAME, null,
	        		Constants.aProduct.Col.ID + "=" + recSerial, null, null, null, null);
	        return  c;
		}
		
		public final long Insert(final Font rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, true);
			// Returns the new row id, or -1 for a null record or a failed insert.
			return db.insert(Constants.Font.TABLE_NAME, null, values);
		}

		public final ArrayList<Font> List()
		{
			Cursor c = List_Cursor();
			if(c==null)
				return null;
			else
			{
				ArrayList<Font> items=new ArrayList<Font>();
				if (c.moveToFirst())
				{
					do
					{
						items.add(Extract(c));
					} while (c.moveToNext());
				}
				if (!c.isClosed())
					c.close();
				return items;
			}
		}
		
		private final Cursor List_Cursor()
		{
	        Cursor c = db.query(Constants.Font.TABLE_NAME, null, null, null, null, null, null);
	        return c;
		}

		public final long Update(final Font rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			// false keeps the id out of values, so the existing key stays as it is.
			fillValues(values, rec, false);
			return db.update(Constants.Font.TABLE_NAME, values,
					Constants.aProduct.Col.ID + " = " + rec.ID, null);
		}

		public final long Clear()
		{
			return db.delete(Constants.Font.TABLE_NAME, "1", null);
		}

	}
	
	/**
	 * Accessor for the langs table, which has only the common columns, so both mapping methods
	 * just delegate to tbl_aProduct.
	 */
	public final class tbl_Language
	{
		private final SQLiteDatabase db;

		public tbl_Language(final SQLiteDatabase db)
		{
			this.db = db;
		}
		
		private final void fillValues(final ContentValues values,final Language rec,final boolean writeid)
		{
			tbl_aProduct.fillValues(values, rec,writeid);
		}
		private final Language Extract(final Cursor c)
		{
			Language result=null;
	      if(c!=null)
	      {
	        	result=new Language();
				tbl_aProduct.Extract(c, result);
	      }
	        return result;	
		}
		
		public final Integer NewId()
		{
			// Lowest unused language ID, found by the same upward scan.
			ArrayList<Language> items = List();
			for(int i=1;i<Integer.MAX_VALUE;i++)
			{
				boolean change=false;
				for(Language c : items)
				{
					if(c!=null)
					{
						if(c.ID==i)
						{
							change=true;
							break;
						}
					}
				}
				if(!change)
					return i;
			}
			return null;
		}
		
		public final long Delete(final Language rec)
		{
			if(rec==null) return -1;
			return Delete(rec.ID);
		}
		public final long Delete(final Integer recSerial)
		{
			return db.delete(Constants.Language.TABLE_NAME, 
					Constants.aProduct.Col.ID +" = " +recSerial, null);
		}
		
		public final long Delete(final Integer[] recSerial)
		{
			long result=0;
			for(Integer c : recSerial)
				result+=Delete(c);
			return result;
		}
		
		public final Language Get(final int recSerial)
		{
			Language result=null;
			Cursor c=Get_Cursor(recSerial);
			// The cursor is closed whether or not a row was found.
			if (c != null && c.moveToFirst()) 
			{
					result=Extract(c);
					if(!c.isClosed())
						c.close();
			}
			else if (c != null)
				c.close();
			return result;
		}
		
		private final Cursor Get_Cursor(final int recSerial)
		{
	        Cursor c = db.query(Constants.Language.TABLE_NAME, null,
	        		Constants.aProduct.Col.ID + "=" + recSerial, null, null, null, null);
	        return  c;
		}
		
		public final long Insert(final Language rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, true);
			return db.insert(Constants.Language.TABLE_NAME, null, values);
		}

		public final ArrayList<Language> List()
		{
			Cursor c = List_Cursor();
			if(c==null)
				return null;
			else
			{
				ArrayList<Language> items=new ArrayList<Language>();
				if (c.moveToFirst())
				{
					do
					{
						// Each row becomes a new Language, with only the shared columns filled in.
						items.add(Extract(c));
					} while (c.moveToNext());
				}
				if (!c.isClosed())
					c.close();
				return items;
			}
		}
		
		private final Cursor List_Cursor()
		{
	        Cursor c = db.query(Constants.Language.TABLE_NAME, null, null, null, null, null, null);
	        return c;
		}

		public final long Update(final Language rec)
		{
			if(rec==null) return -1;
			ContentValues values = new ContentValues();
			fillValues(values, rec, false);
			return db.update(Constants.Language.TABLE_NAME, values,
					Constants.aProduct.Col.ID + " = " + rec.ID, null);
		}

		public final long Clear()
		{
			// Removes all language rows and returns how many were deleted.
			return db.delete(Constants.Language.TABLE_NAME, "1", null);
		}

	}
	
	/**
	 * Static mapping helpers for the common columns, shared by the category, font and language
	 * accessors; each accessor passes its own aProduct subtype.
	 */
	private final static class tbl_aProduct
	{
		  /**
		   * Maps VersionNow to the version column and VersionNew to newversion. The id is written
		   * only when writeid is true, following the same rule as the per-table methods.
		   */
		  private static final void fillValues(final ContentValues values,final aProduct rec,final boolean writeid)
		  {
			  if(writeid)
				  values.put(Constants.aProduct.Col.ID, rec.ID);
			  values.put(Constants.aProduct.Col.Code, rec.Code);
			  values.put(Constants.aProduct.Col.Price, rec.Price);
			  values.put(Constants.aProduct.Col.BuySerial, rec.BuySerial);
			  values.put(Constants.aProduct.Col.Version, rec.VersionNow);
			  values.put(Constants.aProduct.Col.NewVersion, rec.VersionNew);
			  values.put(Constants.aProduct.Col.Title, rec.Title);
			  values.put(Constants.aProduct.Col.Des, rec.Des);
			  values.put(Constants.aProduct.Col.isBuyed, rec.isBuyed);
			  values.put(Constants.aProduct.Col.isDownloaded, rec.isDownloaded);
			  values.put(Constants.aProduct.Col.DataFileAdd, rec.DataFileAdd);
			  values.put(Constants.aProduct.Col.PreviewFileAdd, rec.PreviewFileAdd);
			  values.put(Constants.aProduct.Col.DataFileId, rec.DataFileId);
			  values.put(Constants.aProduct.Col.PreviewFileId, rec.PreviewFileId);
			  values.put(Constants.aProduct.Col.Tag1, rec.Tag1);
			  values.put(Constants.aProduct.Col.Tag2, rec.Tag2);
			  values.put(Constants.aProduct.Col.Tag3, rec.Tag3);
		  }
		  
		  /**
		   * Fills the given record in place instead of creating one, so each accessor can
		   * construct its own type first and then add its extra columns. A null cursor leaves the
		   * record unchanged.
		   */
		  public static final void Extract(final Cursor c,final aProduct rec)
		  {
			  if(c!=null)
			  {
				  rec.ID= c.getInt(c.getColumnIndex(Constants.aProduct.Col.ID));
				  rec.Code= c.getString(c.getColumnIndex(Constants.aProduct.Col.Code));
				  rec.Price= c.getLong(c.getColumnIndex(Constants.aProduct.Col.Price));
				  rec.BuySerial= c.getString(c.getColumnIndex(Constants.aProduct.Col.BuySerial));
				  rec.VersionNow= c.getLong(c.getColumnIndex(Constants.aProduct.Col.Version));
				  rec.VersionNew= c.getLong(c.getColumnIndex(Constants.aProduct.Col.NewVersion));
				  rec.Title= c.getString(c.getColumnIndex(Constants.aProduct.Col.Title));
				  rec.Des= c.getString(c.getColumnIndex(Constants.aProduct.Col.Des));
				  rec.isBuyed= c.getInt(c.getColumnIndex(Constants.aProduct.Col.isBuyed));
				  rec.isDownloaded= c.getInt(c.getColumnIndex(Constants.aProduct.Col.isDownloaded));
				  rec.DataFileAdd= c.getString(c.getColumnIndex(Constants.aProduct.Col.DataFileAdd));
				  rec.PreviewFileAdd= c.getString(c.getColumnIndex(Constants.aProduct.Col.PreviewFileAdd));
				  rec.DataFileId= c.getString(c.getColumnIndex(Constants.aProduct.Col.DataFileId));
				  rec.PreviewFileId= c.getString(c.getColumnIndex(Constants.aProduct.Col.PreviewFileId));
				  rec.Tag1= c.getString(c.getColumnIndex(Constants.aProduct.Col.Tag1));
				  rec.Tag2= c.getString(c.getColumnIndex(Constants.aProduct.Col.Tag2));
				  rec.Tag3= c.getString(c.getColumnIndex(Constants.aProduct.Col.Tag3));
			  }
		  }
	}
}
