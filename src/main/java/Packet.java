/*
 * Carries one message with its addressing and object fields. It is built either from field values,
 * with the checksum computed at once, or from a JSON text, which keeps the checksum as received so
 * verifyChecksum can compare it with a fresh sum. toJSONString writes the same eight keys that the
 * parsing constructor reads.
 */
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * One JSON packet of the JSON protocol. The checksum is the sum of the characters of all fields,
 * modulo 65536, so a packet changed on the way fails verifyChecksum.
 */
public class Packet {
	public String senderID;
	public String receiverID;
	public int command;
	public int object_type;
	public int object_instance;
	public int object_property;
	public String value;
	public int checksum;

	public Packet(String senderID, String receiverID, int command, int object_type, int object_instance,
			int object_property, String value) {
		this.senderID = senderID;
		this.receiverID = receiverID;
		this.command = command;
		this.object_type = object_type;
		this.object_instance = object_instance;
		this.object_property = object_property;
		this.value = value;
		this.checksum = calculateChecksum();
	}

	public Packet(String json) throws ParseException, NumberFormatException {
		Object parsed = new JSONParser().parse(json);
		// A JSON array or a bare value parses without error, so anything but an object is turned
		// into a ParseException here.
		if (!(parsed instanceof JSONObject)) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN, parsed);
		}
		JSONObject object = (JSONObject) parsed;
		// String.valueOf turns a missing key into the text "null" rather than null, so missing IDs
		// or value never throw; a missing number key fails in Integer.parseInt with
		// NumberFormatException.
		senderID = String.valueOf(object.get("senderID"));
		receiverID = String.valueOf(object.get("receiverID"));
		command = Integer.parseInt(String.valueOf(object.get("command")));
		object_type = Integer.parseInt(String.valueOf(object.get("object_type")));
		object_instance = Integer.parseInt(String.valueOf(object.get("object_instance")));
		object_property = Integer.parseInt(String.valueOf(object.get("object_property")));
		value = String.valueOf(object.get("value"));
		checksum = Integer.parseInt(String.valueOf(object.get("checksum")));
	}

	public int calculateChecksum() {
		// The int fields join as decimal text, so the sum covers their digits: command 3 adds the
		// character '3', which is 51, not 3.
		String fields = senderID + receiverID + command + object_type + object_instance + object_property + value;
		int sum = 0;
		for (int i = 0; i < fields.length(); i++) {
			sum += fields.charAt(i);
		}
		// The result is the plain sum of char values reduced below 65536, e.g. "ab" gives 97 + 98
		// = 195.
		return sum % 65536;
	}

	public boolean verifyChecksum() {
		return checksum == calculateChecksum();
	}

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject object = new JSONObject();
		object.put("senderID", senderID);
		object.put("receiverID", receiverID);
		object.put("command", command);
		object.put("object_type", object_type);
		object.put("object_instance", object_instance);
		object.put("object_property", object_property);
		object.put("value", value);
		object.put("checksum", checksum);
		return object.toJSONString();
	}
}
