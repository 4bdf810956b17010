/*
 * Converts dashboard Card objects to and from JSON text using one fixed set of keys. convertToJson
 * writes a single card as an object, and convertToCard reads one back through the Card constructor
 * plus setExecuted. convertToCards parses an array and sends each element through the single-card
 * path. Parse failures become null results rather than exceptions.
 */
package crop.computer.askey.askeymeshwifi.model.json_converter;

import crop.computer.askey.askeymeshwifi.dashboard.model.Card;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardJsonConverter {
    public static final String CARD_LIST_JSON = "card.list.json";
    private static final String DEVICE_NUMBER = "deviceNumber";
    private static final String STATE = "state";
    private static final String IS_EXECUTED = "isExecuted";
    private static final String ICON = "icon";
    private static final String NAME = "name";
    private static final String ISSUE_NUMBER = "issueNumber";
    private static final String IS_SCHEDULED = "isScheduled";

    /**
     * Returns null if any put fails; the keys written here must match those read in convertToCard
     * for a card to survive a round trip.
     */
    public static String convertToJson(Card card) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(ICON, card.getMainIcon());
            jsonObject.put(NAME, card.getName());
            jsonObject.put(STATE, card.getState());
            jsonObject.put(IS_EXECUTED, card.isExecuted());
            jsonObject.put(IS_SCHEDULED, card.isScheduled());
            jsonObject.put(DEVICE_NUMBER, card.getDeviceNumber());
            jsonObject.put(ISSUE_NUMBER, card.getIssueNumber());
        } catch (JSONException e) {
            return null;
        }

        return jsonObject.toString();
    }

    public static String convertToJsonArr(ArrayList<Card> deviceCardList) {


        return deviceCardList.toString();
    }

    public static Card convertToCard(String processedEntity) {
        try {
            JSONObject jsonObject = new JSONObject(processedEntity);
            int icon = jsonObject.getInt(ICON);
            // Icon and name are read as ints, so a non-numeric value throws and the whole call
            // returns null.
            int name = jsonObject.getInt(NAME);
            String state = jsonObject.getString(STATE);
            boolean isExecuted = jsonObject.getBoolean(IS_EXECUTED);
            boolean isScheduled = jsonObject.getBoolean(IS_SCHEDULED);
            int deviceNumber = jsonObject.getInt(DEVICE_NUMBER);
            int issueNumber = jsonObject.getInt(ISSUE_NUMBER);
            Card card = new Card(icon, name, state, deviceNumber, issueNumber, isScheduled);
            // The executed flag is not a constructor argument, so it is applied after
            // construction.
            card.setExecuted(isExecuted);
            return card;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Re-serialises the array element so that the string-based parser handles it, keeping a single
     * parsing path.
     */
    private static Card convertToCard(JSONObject jsonObject) {
        return CardJsonConverter.convertToCard(jsonObject.toString());

    }

    public static ArrayList<Card> convertToCards(String processedEntity) {
        try {
            ArrayList<Card> results = new ArrayList<Card>();
            JSONArray jsonArray = new JSONArray(processedEntity);
            int totalSize = jsonArray.length();
            for (int i = 0; i < totalSize; i++) {
                Card card = convertToCard(jsonArray.getJSONObject(i));
                // Elements that fail to parse are dropped, so the list can be shorter than the
                // array; for example, three elements with one lacking "state" give two cards.
                if (card != null) results.add(card);
            }
            return results;
        } catch (JSONException e) {
            // Text that is not an array, or an element that is not an object, gives null for the
            // whole list.
            return null;
        }
    }
}
