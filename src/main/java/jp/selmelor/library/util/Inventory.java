package jp.selmelor.library.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as the billing service reported them.
 */
public class Inventory {

	/** Owned purchases by SKU. */
	public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
