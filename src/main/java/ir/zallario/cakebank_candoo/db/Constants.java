/*
 * Holds the SQLite database name and version and, for each table, its name, create and drop
 * statements and column-name constants, so the schema and the row-mapping code in MyDB share one
 * spelling of every identifier. The language, font and category tables all start from one shared
 * column list in aProduct and append their own extra columns. The food table spells out its full
 * column list. Every statement is built by string concatenation, and each drop statement uses if
 * exists so it does not fail when the table is absent.
 */
package ir.zallario.cakebank_candoo.db;

public class Constants 
{
	/**
	 * Name and version are handed together to the database helper when MyDB is constructed.
	 */
	public static final String DATABASE_NAME = "candoocakebank";
	public static final int DATABASE_VERSION = 1;
	
  public static final class Language
  {
	  public static final String TABLE_NAME = "langs";
		/**
		 * No extra columns are added, so the shared list is closed directly: create table langs
		 * (<shared columns> );.
		 */
		public static final String SQL_CREATE_TABLE= "create table " + TABLE_NAME + " (" + aProduct.SQL_CREATE_TABLE_COLS
				+ " );";
		public static final String SQL_DROP_TABLE= "drop table if exists " + TABLE_NAME;
	  public static final class Col
	  {
	  }
  }
  
  public static final class Font
  {
	  public static final String TABLE_NAME = "fonts";
		/**
		 * The shared list ends without a comma, so the appended text supplies the separator,
		 * giving create table fonts (<shared columns> , sizeconvert text );.
		 */
		public static final String SQL_CREATE_TABLE= "create table " + TABLE_NAME + " (" + aProduct.SQL_CREATE_TABLE_COLS 
				+ " , "+Col.sizeConvert+" text );";
		public static final String SQL_DROP_TABLE= "drop table if exists " + TABLE_NAME;
	  public static final class Col
	  {
		  public static final String sizeConvert = "sizeconvert";
	  }
  }
  
  public static final class Category
  {
		public static final String TABLE_NAME = "cats";
		/**
		 * Two picture columns follow the shared list, giving create table cats (<shared columns>,
		 * picturefileid text, picturefileadd text );.
		 */
		public static final String SQL_CREATE_TABLE= "create table " + TABLE_NAME + " (" + aProduct.SQL_CREATE_TABLE_COLS 
				+ ", "+Col.PictureFileId+" text, "+Col.PictureFileAdd+" text );";
		public static final String SQL_DROP_TABLE= "drop table if exists " + TABLE_NAME;
	  public static final class Col
	  {
		  public static final String PictureFileId = "picturefileid";
		  public static final String PictureFileAdd = "picturefileadd";
	  }
  }
  
  public static final class Food
  {
	  public static final String TABLE_NAME = "foods";
	  /**
	   * Unlike the other three tables, foods does not reuse the shared column list; its id is
	   * again an autoincrement integer primary key, and catid is the column that DeleteWithCatID
	   * in MyDB filters on.
	   */
	  public static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + " ("+
		Col.ID+" integer primary key autoincrement, "+
		Col.Title+" text, "+
		Col.CookTime+" text, "+
		Col.PreFoods+" text, "+
		  Col.PreTools+" text, "+
		  Col.Des+" text, "+
		  Col.CookOrder+" text, "+
		  Col.Asks+" text, "+
		  
		  Col.Sender+" text, "+
		  Col.PictureFileId+" text, "+
		  Col.PictureFileAdd+" text, "+
		  
		  Col.DefLevel+" integer, "+
		  Col.CookerType+" integer, "+
		  Col.isFav+" integer, "+
		  Col.isVisited+" integer, "+
		  
		  Col.Stars+" long, "+
		  Col.LastVisit+" long, "+
		  
		  Col.CategoryID+" long"+
		");";
		public static final String SQL_DROP_TABLE= "drop table if exists " + TABLE_NAME;
	  /**
	   * MyDB writes these names into ContentValues and reads cursors by them, so a rename here
	   * changes the schema and the mapping together.
	   */
	  public static final class Col
	  {
		  public static final String ID = "id";
		  public final static String Title = "title";
		  public static final String CookTime = "cooktime";
		  public static final String PreFoods = "prefoods";
		  public static final String PreTools = "pretools";
		  public static final String Des = "des";
		  public static final String CookOrder = "cookorder";
		  public static final String Asks = "asks";//درخواست ها
		  public static final String Sender = "sender";//ارسال کننده
		  
		  public static final String PictureFileId = "picturefileid";
		  public static final String PictureFileAdd = "picturefileadd";
		  
		  public static final String DefLevel = "deflevel";
		  public static final String CookerType = "cookertype";
		  public static final String isFav = "isfav";
		  public static final String isVisited = "isvisited";
		  public static final String Stars = "stars";
		  public static final String LastVisit = "lastvisit";
		  
		  public static final String CategoryID = "catid";
	  }
	  
	  /**
	   * The values 1, 2 and 4 are distinct powers of two, so each occupies its own bit of an int.
	   */
	  public static final class CookerType
	  {
		  public final static Integer Gas = 1;
		  public final static Integer Grill = 2;
		  public final static Integer Wave = 4;
	  }
  }
  
  /**
   * Columns common to the language, font and category tables.
   */
  public static final class aProduct
  {
		/**
		 * This is a fragment, not a statement: it has no surrounding parentheses and no trailing
		 * comma, so each table using it must add the opening text and then either more columns or
		 * the closing parenthesis.
		 */
		public static final String SQL_CREATE_TABLE_COLS = 
		Col.ID+" integer primary key autoincrement, "+
		  Col.Code+" text, "+
		  
		  Col.Price+" text, "+
		  Col.BuySerial+" text, "+ 
		  
		  Col.Version+" long, "+
		  Col.NewVersion+" long, "+
		
		  Col.Title+" long, "+
		  Col.Des+" integer, "+
		  
		  Col.isDownloaded+" integer, "+  
		  Col.isBuyed+" integer, "+  
		  
		  Col.DataFileAdd+" text, "+
		  Col.PreviewFileAdd+" text, "+
		  Col.DataFileId+" text, "+
		  Col.PreviewFileId+" text, "+  
		  
		  Col.Tag1+" text, "+  
		  Col.Tag2+" text, "+  
		  Col.Tag3+" text "
		  ;
		
	  /**
	   * These names are used both in the shared fragment and by the shared mapping helper in MyDB;
	   * the category, font and language accessors also use ID in their where clauses.
	   */
	  public final static class Col
	  {
		  public static final String ID = "id";
		  public static final String Code = "code";
		  public static final String Price = "price";
		  public static final String BuySerial = "buyserial";
		  public static final String Version = "version";//code version
		  public static final String NewVersion = "newversion";//code version
		  public static final String Title = "title";//string
		  public static final String Des = "des";//string
		  public static final String DataFileAdd = "datafileadd";//string
		  public static final String PreviewFileAdd = "previewfileadd";//string
		  public static final String DataFileId = "datafileid";//string
		  public static final String PreviewFileId = "previewfileid";//string
		  public static final String isBuyed = "isbuyed";
		  public static final String isDownloaded = "isdownloaded";
		  public static final String Tag1 = "tag1";//string
		  public static final String Tag2 = "tag2";//string
		  public static final String Tag3 = "tag3";//string
	  }
  }
  
}
