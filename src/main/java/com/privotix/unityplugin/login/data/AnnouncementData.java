/*
 * Parses bulletin JSON into two string lists through parseFromString, the only code that fills
 * them. Entries at the same index form one announcement's title and content. The getters return
 * the lists themselves, not copies.
 */
package com.privotix.unityplugin.login.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bulletin's content: a JSON object whose "titles" and "contents" arrays hold one BBCode
 * string per announcement, such as {"titles":["Update"],"contents":["[b]New[/b] heroes"]}.
 */
public class AnnouncementData {
    private final List<String> titles = new ArrayList<String>();
    private final List<String> contents = new ArrayList<String>();

    /**
     * Throws JSONException when the text is not such an object, an empty text included.
     */
    public static AnnouncementData parseFromString(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        AnnouncementData data = new AnnouncementData();
        // Both keys are required: a missing key or a non-array value throws JSONException. The two
        // arrays' lengths are not checked against each other.
        addAll(json.getJSONArray("titles"), data.titles);
        addAll(json.getJSONArray("contents"), data.contents);
        return data;
    }

    private static void addAll(JSONArray array, List<String> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // getString turns non-string elements such as numbers into their text.
            list.add(array.getString(i));
        }
    }

    public List<String> getTitles() {
        return titles;
    }

    public List<String> getContents() {
        return contents;
    }
}
