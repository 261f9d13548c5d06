/*
 * Holds one product entry read from a market XML listing and turns it into a typed aProduct. parse
 * fills the public fields from the child elements of a product node. makenew then picks an
 * aProduct subclass from Type, copies the fields across, sets both version fields from Version and
 * stores the result through AddDb. This means parse has to run before makenew for the new product
 * to carry any listing data.
 */
package ir.zallario.cakebank_candoo.data;

import ir.zallario.cakebank_candoo.api.hXml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Product
{
	/**
	 * Tag names are kept lowercased because parse lowercases each child node name before
	 * comparing, which makes the match case-insensitive; for example, both VERSIONNEW and
	 * VersionNew set Version.
	 */
	public static final String XMLTAG_PRODUCTS                = "Products".toLowerCase();
	private static final String XMLTAG_PRODUCT                = "Product".toLowerCase();
	private static final String XMLTAG_CODE                   = "Code".toLowerCase();
	private static final String XMLTAG_TITLE                  = "Title".toLowerCase();
	private static final String XMLTAG_DES                    = "Des".toLowerCase();
	private static final String XMLTAG_DATA                   = "Data".toLowerCase();
	private static final String XMLTAG_PREVIEW                = "Preview".toLowerCase();
	private static final String XMLTAG_VERSION		          = "VersionNew".toLowerCase();
	private static final String XMLTAG_TYPE					  = "Type".toLowerCase();
	private static final String XMLTAG_PRICE                  = "Price".toLowerCase();
	private static final String XMLTAG_BUYSERIAL			  = "BuySerial".toLowerCase();
	private static final String XMLTAG_TAG1                   = "Tag1".toLowerCase();
	private static final String XMLTAG_TAG2                   = "Tag2".toLowerCase();
	private static final String XMLTAG_TAG3                   = "Tag3".toLowerCase();
	
	/**
	 * Type codes that makenew maps to Category, Font and Language; any other value, or a missing
	 * one, yields no product.
	 */
	public static final int TYPE_FOODBOX                = 1;
    public static final int TYPE_FONT                   = 2;
    public static final int TYPE_LANG                   = 4;
    
    public String BuySerial            = null;
	public String Code                 = null;
	public String DataFileId           = null; 
	public String Des                  = null;
	public String PreviewFileId        = null;
	public Long   Price               = null;
	public String Tag1                 = null;
	public String Tag2                 = null;
	public String Tag3                 = null;
	public String Title                = null;
	public Integer Type                = null;
	public Long Version               = null;
	
	public final void clear()
    {
		this.Code          = null;
		this.Price             = null;
		this.BuySerial     = null;
		this.Title         = null;
		this.Version      = null;
		this.Type            = null;
		this.DataFileId        = null;
		this.PreviewFileId          = null;
    }
        
    
    /**
     * Copies the descriptive and file fields into ap; Type and Version are not copied here,
     * because makenew sets the two version fields itself. A null ap is ignored.
     */
    public final void copyTo(aProduct ap)
    {
    	if (ap!=null)
    	{
    		ap.Code   = Code;
    		ap.Price= Price;
    		ap.BuySerial  = BuySerial;
    		ap.Title  = Title;
    		ap.Des    = Des;
    		ap.DataFileId  = DataFileId;
    		ap.PreviewFileId    = PreviewFileId;
    		ap.Tag1   = Tag1;
    		ap.Tag2   = Tag2;
    		ap.Tag3   = Tag3;
    	}
    }
    
    /**
     * Returns null when Type is null or is not one of the three codes, and then nothing is stored.
     * Otherwise the new product starts unbought and undownloaded, with VersionNow equal to
     * VersionNew. For example, Version 5 gives 5 and 5, so haveUpdate stays false until a later
     * listing raises VersionNew.
     */
    public final aProduct makenew()
    {
    	aProduct product = null;
    	if      (Type==null         ) return null;
    	else if (Type==TYPE_FOODBOX ) product = new Category();
    	else if (Type==TYPE_FONT    ) product = new Font();
    	else if (Type==TYPE_LANG    ) product = new Language();
        
    	if (product != null)
        {
            copyTo(product);
            product.isBuyed      = 0;
            product.isDownloaded = 0;
            product.VersionNow   = Version;
            product.VersionNew   = Version;
            // Stores the product through the subclass only after every field above has been set.
            product.AddDb();
        }
  
    	return product;
    }
    public final boolean parse(Node root)
    {
    	// Rejects a null node, or one whose name is not product when compared case-insensitively;
    	// nothing is changed in that case.
    	if (root==null || !root.getNodeName().equalsIgnoreCase(XMLTAG_PRODUCT))
    		return false;
    	
    	clear();
    	try
    	{
    		String nodename;
	        NodeList subroot = root.getChildNodes();
	        // Each recognised child sets one field and unknown children are skipped; if a tag
	        // appears twice, the later one wins.
	        for (int i=0; i<subroot.getLength(); i++)
	        {
	            Node childNode = subroot.item(i);
	            if (childNode == null)
	            	continue;
	            
	            String nname = childNode.getNodeName();
	            if (nname == null)
	            	continue;
	            nodename = nname.toLowerCase();
	            
	            if (nodename.equals(XMLTAG_TITLE))
	                this.Title = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_DES))
	                this.Des = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_CODE))
	                this.Code = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_DATA))
	                this.DataFileId = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_PREVIEW))
	                this.PreviewFileId  = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_VERSION))
	                this.Version = hXml.getLong(childNode);
	            else if (nodename.equals(XMLTAG_PRICE))
                    this.Price = hXml.getLong(childNode);
	            else if (nodename.equals(XMLTAG_TYPE))
                    this.Type = hXml.getInt(childNode);
	            else if (nodename.equals(XMLTAG_BUYSERIAL))
                    this.BuySerial = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_TAG1))
                    this.Tag1 = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_TAG2))
                    this.Tag2 = hXml.getString(childNode);
	            else if (nodename.equals(XMLTAG_TAG3))
                    this.Tag3 = hXml.getString(childNode);
	        }
    	}

        catch (Exception e)
        {
            // An exception ends the loop but keeps the fields already read, and parse still
            // returns true.
            e.printStackTrace();
        }
    	return true;
    }
}
