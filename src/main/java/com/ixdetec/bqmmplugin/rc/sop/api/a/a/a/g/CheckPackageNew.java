/*
 * Fetches the new-emoji tip from "/checkpackage/new" by passing the path and a
 * CheckPackageNewCallback to the inherited a. The callback runs parseResponse, then uses hasTip to
 * decide whether the caller gets the parsed result or an exception.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.a.a.a.g;

import com.ixdetec.bqmmplugin.rc.sop.api.a.e;
import com.ixdetec.bqmmplugin.rc.sop.api.a.q;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPackageNew extends e {

	public void a(final q<NewEmojiTip> callback) {
		super.a("/checkpackage/new", new CheckPackageNewCallback(this, callback));
	}

	Boolean hasTip(com.ixdetec.bqmmplugin.rc.sop.api.models.a<NewEmojiTip> responseResult) {
		if (responseResult.c() == null) {
			return false;
		} else {
			return true;
		}
	}
	
	
    com.ixdetec.bqmmplugin.rc.sop.api.models.a<NewEmojiTip> parseResponse(com.ixdetec.bqmmplugin.rc.sop.api.models.b res) throws JSONException {
		com.ixdetec.bqmmplugin.rc.sop.api.models.a<NewEmojiTip> responseResult = new com.ixdetec.bqmmplugin.rc.sop.api.models.a<NewEmojiTip>();
		// Copies res.a() and res.b() into the result unchanged; only the JSON text from res.c() is
		// parsed further.
		responseResult.a(res.a());
		responseResult.a(res.b());
		JSONObject merchantObjects = new JSONObject(res.c());
		JSONObject dataObject = null;
		// isNull is true both for a missing "data" key and for a JSON null, so either case leaves
		// dataObject null and parseTip returns null instead of throwing.
		if (!merchantObjects.isNull("data")) {
			dataObject = merchantObjects.getJSONObject("data");
		}
		responseResult.a(parseTip(dataObject));
		return responseResult;
	}


	private NewEmojiTip parseTip(JSONObject merchantObjects) throws JSONException {
		if (merchantObjects == null) {
			return null;
		}
		NewEmojiTip emoji = new NewEmojiTip();
		// getInt and getString throw JSONException when a field is missing, and the callback
		// passes that on to the caller as a failure.
		emoji.setNewEmojiCount(merchantObjects.getInt("newEmojiCount"));
		emoji.setNewEmojiCountTimestamp(merchantObjects.getString("newEmojiCountTimestamp"));
		return emoji;
	}
}
