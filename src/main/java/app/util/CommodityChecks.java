/*
 * Boolean checks on a Commodity: whether it can be bought given the chat service state, and
 * whether its ID is the special one.
 */
package app.util;

import com.example.bean.Commodity;
import com.example.service.smack.ChatServiceApi;

public class CommodityChecks {

	/**
	 * 同步中且网络可用，并且商品有销售价格
	 */
	public static boolean isPurchasable(ChatServiceApi chatServiceApi, Commodity commodity) {
		return hasSalePrices(chatServiceApi.isSyncing() && chatServiceApi.isNetworkAvailable(), commodity);
	}

	/**
	 * Short-circuits on available, so the prices are read only when the service is ready; a null
	 * or empty price list gives false.
	 */
	public static boolean hasSalePrices(boolean available, Commodity commodity) {
		return available && commodity.getSalesPrices() != null && !commodity.getSalesPrices().isEmpty();
	}

	/**
	 * 是否为id为13的特殊商品
	 */
	public static boolean isSpecialCommodity(Commodity commodity) {
		// The ID is compared as text, so a numeric ID of 13 becomes "13" and matches.
		return isSpecialId(String.valueOf(commodity.getId()));
	}

	public static boolean isSpecialId(String id) {
		return "13".equals(id);
	}
}
