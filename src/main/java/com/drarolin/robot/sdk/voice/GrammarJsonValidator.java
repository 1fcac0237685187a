package com.drarolin.robot.sdk.voice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the structure of a grammar constraint's JSON before it is parsed, as documented at
 * {@link Recognizer#createGrammarConstraint(String)}.
 */
class GrammarJsonValidator {

    /**
     * @param json the JSON text
     * @return true only for an object with a string "name" and an array "slotList" of slots, each
     * with a string "name", an "isOptional" that is a boolean or "true"/"false", and an array
     * "word" of strings
     */
    boolean validate(String json) {
        try {
            JSONObject grammar = new JSONObject(json);
            JSONArray slotList = grammar.optJSONArray("slotList");
            if (!(grammar.opt("name") instanceof String) || slotList == null) {
                return false;
            }
            for (int i = 0; i < slotList.length(); i++) {
                JSONObject slot = slotList.optJSONObject(i);
                if (slot == null || !isSlot(slot)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean isSlot(JSONObject slot) {
        Object optional = slot.opt("isOptional");
        JSONArray words = slot.optJSONArray("word");
        if (!(slot.opt("name") instanceof String)
                || !(optional instanceof Boolean || "true".equals(optional) || "false".equals(optional))
                || words == null) {
            return false;
        }
        for (int i = 0; i < words.length(); i++) {
            if (!(words.opt(i) instanceof String)) {
                return false;
            }
        }
        return true;
    }
}
