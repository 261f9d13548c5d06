/*
 * A row of a market list: either a spacer that carries a title, or an entry that pairs a data type
 * code with a product.
 */
package ir.zallario.cakebank_candoo.data;

public final class MarketItem {
	public boolean isSpacor = false;
	public int dataType = 0;
	public String spacorTitle = null;

	public aProduct dataContent = null;
	
	// ============
	public MarketItem() {
	}
	public MarketItem(int m_dataType, aProduct m_dataContent) {
		dataType = m_dataType;
		dataContent = m_dataContent;
	}
	public MarketItem(boolean m_isSpacor, String m_spacorTitle) {
		isSpacor = m_isSpacor;
		spacorTitle = m_spacorTitle;
	}
	
}
