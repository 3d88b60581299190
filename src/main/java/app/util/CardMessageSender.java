/*
 * Builds one chat message carrying a card payload and sends it over the connection held by
 * ChatServiceApi.
 */
package app.util;

import com.alibaba.fastjson.JSONObject;

import com.example.service.smack.ChatServiceApi;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.MimeType;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class CardMessageSender {

	/**
	 * The message asks for a delivery receipt and is tagged with the "card/received" MIME type.
	 * The JSON body holds packageID, c_id and price, and the packet is handed raw to the given
	 * server.
	 */
	public static void sendCardMessage(ChatServiceApi chatServiceApi, String server, String jid, String packageID, String cID, double price) {
		Message msg = new Message(jid, Message.Type.chat);

		DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
		MimeType.set(msg, "card/received");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("packageID", packageID);
		jsonObject.put("c_id", cID);
		jsonObject.put("price", price);
		// The JSON text goes through CipherUtil.encrypt before it is set as the body.
		msg.setBody(CipherUtil.encrypt(jsonObject.toJSONString()));
		chatServiceApi.sendRawPacket(server, msg);
	}
}
