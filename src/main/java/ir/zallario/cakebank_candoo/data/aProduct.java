/*
 * Base for market products that carries both listing data and local state, and drives purchase and
 * download through the CanDo services. getLockMode combines price, purchase, download and version
 * state into one mode, and MarketClick turns that mode into a call to Buy or Download. Download
 * and Buy share isInDownloadOrBuy as a busy flag, so a call made while one is running returns
 * -999; Download_Preview has its own flag. Subclasses supply the type, parse the downloaded data
 * and save themselves through AddDb and UpdateDb.
 */
package ir.zallario.cakebank_candoo.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.lannedor.cando.CanDo;
import com.lannedor.cando.CanDoService;
import com.lannedor.cando.file.CandoDownloadFileListener;
import com.lannedor.cando.file.CandoFileService;

import ir.zallario.cakebank_candoo.Market;
import ir.zallario.cakebank_candoo.R;
import ir.zallario.cakebank_candoo.api.hFile;
import ir.zallario.cakebank_candoo.api.hPicture;
import ir.zallario.cakebank_candoo.myApp;
import ir.zallario.cakebank_candoo.ui.Market_Item;

public abstract class aProduct
{
	public abstract int getType();
    
    /**
     * Called by Download with the fetched data file bytes; the boolean it returns is ignored
     * there.
     */
    public abstract boolean parseOnlineData(Context context, byte[] filedata);
    public abstract void AddDb();
    public abstract void UpdateDb();
    
    public String Code               = null;
    public String DataFileId         = null;
    public String DataFileAdd        = null;
    public String PreviewFileId      = null;
    /**
     * Local address of the saved preview, built by Download_Preview as SDCART_ADD_PREFIX plus the
     * file path and read back by getPreview_Bitmap.
     */
    public String PreviewFileAdd     = null;
    public String BuySerial          = null;
    /**
     * Starts at 0, so a product counts as free until a price is set; getPrice also reads null as
     * 0.
     */
    public Long   Price              = 0L;
    public String Title              = null;
    public String Des                = null;
    public Long   VersionNow         = 0L;
    public Long   VersionNew         = 0L;
    public Integer isDownloaded      = 0;
    public Integer isBuyed           = 0;
    public Integer ID                = null;
    public boolean isInDownloadPreview = false;
    public boolean isInDownloadOrBuy   = false;
    public String Tag1               = null;
    public String Tag2               = null;
    public String Tag3               = null;
    
    
 	//////////////////////////////
 	// 3.	بررسی یک محصول آنلاین و انلاین
 	
 	// returns 1 when started, -1 when not allowed, -999 when busy, -3 for an unknown type
 	public final int                  Download                 (Market_Item ui)
 	{
 		// res is 1 once the download has been requested, before it completes; the listener reports
 		// the outcome only through the busy flag and the ui refresh.
 		int res = 1;
 		if (!getCanDownload())
 		{
 			res = -1;
 		}
 		else if (isInDownloadOrBuy)
 		{
 			res = -999;
 		}
 		else
 		{
 			// Set before the async request; the listener clears it on failure, or after a
 			// successful parse once ui has been refreshed.
 			isInDownloadOrBuy = true;
 			int type = getType();
 			// Only the three known types fetch data; any other type returns -3.
 			if (type==TYPE_CATEGORY || type==TYPE_FONT || type==TYPE_LANGUAGE)
 			{
 				final Context ctx = myApp.context;
 				CandoFileService fileService = CandoFileService.getInstance();
 				if (DataFileId != null)
    			{
 					// The app package name together with DataFileId identifies the file for the
 					// CanDo file service.
 					fileService.asyncDownloadFile(ctx.getPackageName(), DataFileId, new CandoDownloadFileListener()
    				{
 						@Override
                        public final void onFailure()
 						{
 							isInDownloadOrBuy = false;
                        }
 						
                        @Override
        				public final void onProgress(final long received, final long maxSize)
                        {
                       	 	isInDownloadOrBuy = true;
        				}
        				
                        @Override
        				public final void onSuccess(final byte[] fileData)
                        {
        					// The bytes reach the subclass parser first, so the item view shows
        					// the parsed state when it is refreshed.
        					parseOnlineData(ctx,fileData);
                        	if (ui!=null)
                        	{
                        		ui.showItem();
                        		isInDownloadOrBuy = false;
                        	}
        				}
        			});
    			}
        		
 				
 			}
 			else
 			{
 				res = -3;
 			}
 		}
 		
 	    return res;
 	}
 	
 	public final void                 Download_Preview         (Context context)
 	{
 		if (isInDownloadPreview)
 			return;
 		
 		// Set before the request, so repeated calls during a running preview download return at
 		// once.
 		isInDownloadPreview = true;
 		CandoFileService fileService = CandoFileService.getInstance();
 		if (PreviewFileId != null)
			{
 				fileService.asyncDownloadFile(context.getPackageName(), PreviewFileId, new CandoDownloadFileListener()
 			{
 					@Override
                    public final void onFailure()
 					{
 						isInDownloadPreview = false;
                    }

                    @Override
    				public final void onProgress(final long received, final long maxSize)
                    {
    					isInDownloadPreview = true;
    				}

                    @Override
    				public final void onSuccess(final byte[] fileData)
    				{
    					isInDownloadPreview = false;
                        
                        // Saves the bytes as a temp file with prefix pv_ and suffix .hco in the
                        // pictures directory; a null path leaves PreviewFileAdd null.
                        String savepath = hFile.WriteTempFile(myApp.SDCart.getDir_Pictures(), "pv_", ".hco", fileData);
        			    PreviewFileAdd = (savepath==null) ? null : SDCART_ADD_PREFIX+savepath;
        			    
                        // Persists the new preview address through the subclass.
                        UpdateDb();
    				}
                    
    			});
			}
 	}
 	
 	// returns 1 when the request was sent, -1 when not needed, -999 when busy,
 	// -2 without CanDo, -4 without the purchase service, -5 when sending failed
 	public final int                  Buy                      (Market_Item ui)
 	{
 	    int res = 1;
 	    // A free or already bought item needs no purchase, so the result is -1.
 	    if (getIsFree() || getIsBuyed())
 	    {
 	    	res = -1;
 	    }
 	    else if (isInDownloadOrBuy)
 		{
 			res = -999;
 		}
 	    else
 		{
 			isInDownloadOrBuy = true;
 	 	    
 	 	    final Context ctx  = myApp.context; 
 	 	    CanDo        cando = null;
 		    
 	 	    // do-while(false) runs exactly once and lets each failed check break out with its own
 	 	    // code, while still reaching the flag reset after the loop.
 	 	    do
 		    {
 		        cando = CanDo.getInstance();
 		        cando.init();
 		        
 		        if (!cando.isCanDoAvailable(ctx))
 		        {
 		            res = -2;
 		            Toast.makeText(ctx, ctx.getResources().getText(R.string.purchasing_error_nocando), Toast.LENGTH_LONG).show();
 		            break;
 		        }
 		        if (!cando.isServiceAvailable(ctx, CanDoService.PURCHASE))
 		        {
 		            res = -4;
 		            Toast.makeText(ctx, ctx.getResources().getText(R.string.purchasing_error_noservice), Toast.LENGTH_LONG).show();
 		            break;
 		        }
 		        
 		        Bundle data = new Bundle();
 		        data.putString("app-id", ctx.getPackageName());
 		        data.putString("item-id", BuySerial);
 		        // The request is registered with this product and ui before it is sent, and its
 		        // ReqId is passed as the request code, so a reply carrying that id can be matched
 		        // back to both.
 		        myRequest req = Market.Requests.getNew();
 		        req.Product = this;
 		        req.UI      = ui;
 		        Market.Requests.add(req);
 		       	if (cando.sendRequest(CanDoService.PURCHASE, Market.getActivity(), req.ReqId, data)==false)
 		       	{
 		       	    res = -5;
 		       	    break;
 		       	}
 		    } while (false);
 		    // The busy flag covers only the synchronous checks and the send, not the wait for the
 		    // purchase result.
 		    isInDownloadOrBuy = false;
 	 		
 		}
 	    
 	    return res;
 	}
 	
 	public final int                  MarketClick              (Market_Item ui)
 	{
 		// Maps the mode to an action: the free mode returns 0 with no action, the not-purchased
 		// mode calls Buy, and both the new-version and not-downloaded modes call Download.
 		int actionmode = getLockMode();
 		if (actionmode==LOCKMODE_FREE)
 		{
 			return 0;
 		}
 		else if (actionmode==LOCKMODE_NOPURCHASE)
 		{
 			return Buy(ui);
 		}
 		return Download(ui);
 	}
 	
 	public final Boolean              getIsFree                ()
 	{
 	    // A null, zero or negative price counts as free; for example, Price -1 gives true.
 	    return (getPrice()<=0) ? true : false; 
 	}
 	
 	//////////////////////////////
 	// 4. نمایش آیکن تصویر
 	public final Bitmap               getPreview_Bitmap        (Context context)
 	{
 	    return hPicture.getThisBitmap(context, PreviewFileAdd);
 	}

 	//////////////////////////////
 	// 1.	گرفتن مشخصات
 	
 	public final boolean              haveUpdate                   ()
 	{
 	    // A null version reads as -1, so VersionNow null with VersionNew 2 reports an update.
 	    return (getVersionNow()<getVersionNew()) ? true : false;  
 	}
 	
 	/**
 	 * Downloads are allowed only for free or bought items; Download returns -1 otherwise.
 	 */
 	public final boolean              getCanDownload               ()
 	{
 		return getIsFree() || getIsBuyed();
 	}
 	
 	public final long                 getPrice                     ()
 	{
 	    return (Price==null) ? 0L : Price;
 	}
 	
 	public final boolean               getIsDownloaded               ()
 	{
 	    return (isDownloaded!=null && isDownloaded>0) ? true : false;
 	}
 	
 	public final boolean               getIsBuyed                   ()
 	{
 	    return (isBuyed!=null && isBuyed>0) ? true : false;
 	}
 	
 	public final long                   getVersionNow                   ()
 	{
 	    return (VersionNow==null)       ? -1L : VersionNow;
 	}
 	
 	public final long                   getVersionNew                   ()
 	{
 	    return (VersionNew==null)       ? -1L : VersionNew;
 	}
 	
 	
 	public final static int           TYPE_CATEGORY 		= 1;
    public final static int           TYPE_FONT     		= 2;
    public final static int           TYPE_LANGUAGE 		= 3;
    
    public final static int           LOCKMODE_FREE   		 	= 0;
 	public final static int           LOCKMODE_NOPURCHASE      	= 1;
 	public final static int           LOCKMODE_NODOWNLOAD      	= 2;
 	public final static int           LOCKMODE_NEWVERSION      	= 3;
 	
 	/**
 	 * Purchase is checked first, then version, then download state. For example, price 100 and not
 	 * bought gives NOPURCHASE. Bought with VersionNow 1 and VersionNew 2 gives NEWVERSION, even
 	 * when already downloaded. Bought, with equal versions and downloaded, gives FREE; if not
 	 * downloaded, it gives NODOWNLOAD.
 	 */
 	public final int                  getLockMode              ()
 	{
 	    boolean isdl           = getIsDownloaded();
 	    boolean isbdd          = getIsBuyed();
 	    boolean isfree         = getIsFree();
 	    boolean canbuy         = (!isbdd && !isfree) ? true : false; 
 	    boolean newv           = (getVersionNow()<getVersionNew()) ? true : false;
 	    return (canbuy) ? LOCKMODE_NOPURCHASE : ((newv) ? LOCKMODE_NEWVERSION : (isdl ? LOCKMODE_FREE : LOCKMODE_NODOWNLOAD));  
 	}
 	
 	/**
 	 * Prefixes that mark a local address as an app asset or a file path; Download_Preview uses the
 	 * file form.
 	 */
 	public static final String         ASSETS_ADD_PREFIX        = "assets:///";
 	public static final String         SDCART_ADD_PREFIX        = "file:///";
}
