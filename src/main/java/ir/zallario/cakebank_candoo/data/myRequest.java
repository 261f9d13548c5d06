/*
 * Ties one purchase request id to the product and list item it was sent for, with a state starting
 * at -1.
 */
package ir.zallario.cakebank_candoo.data;

import ir.zallario.cakebank_candoo.ui.Market_Item;

public final class myRequest
{
	public int    ReqId                    = 0;
    public aProduct Product                  = null;
    public Market_Item   UI                  = null;
    
	public int    State                    = -1;
}
