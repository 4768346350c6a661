package com.calvotor.personal.my.hokm.bt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message between devices: its type, the sender's user id and a payload, sent as one line of
 * JSON.
 */
public final class BtMessage {
    private final String type;
    private final String from;
    private final String payload;

    public BtMessage(String type, String from, String payload) {
        this.type = type;
        this.from = from;
        this.payload = payload;
    }

    public String getType() { return type; }
    public String getFrom() { return from; }
    public String getPayload() { return payload; }

    /** One line of JSON, without a line break. */
    public String encode() {
        try {
            // JSONObject.put with a null value removes the key, so a null payload is left out.
            return new JSONObject().put("type", type).put("from", from).put("payload", payload).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message in a line that encode produced, or null when the line is not such a message. */
    public static BtMessage parse(String line) {
        try {
            JSONObject obj = new JSONObject(line);
            // A JSON line without "type" is not a message.
            if (!obj.has("type")) return null;
            // A missing from reads as an empty string. A missing or null payload reads as null.
            return new BtMessage(obj.getString("type"), obj.optString("from", ""),
                    obj.isNull("payload") ? null : obj.optString("payload", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
