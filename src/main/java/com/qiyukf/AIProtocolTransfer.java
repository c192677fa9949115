/*
 * Converts AI model call parameters to JSON strings for sending, and parses a RAG info list back
 * from JSON. Each method returns null for null input, for an empty list where a list is taken, and
 * after logging an error it catches. The keys written by ragListToJson are the same ones
 * ragListFromJson reads, so a RAG list survives a round trip.
 */
package com.qiyukf;

import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.ai.model.NIMAIRAGInfo;
import com.qiyukf.nimlib.sdk.ai.params.NIMAIModelCallContent;
import com.qiyukf.nimlib.sdk.ai.params.NIMAIModelCallMessage;
import com.qiyukf.nimlib.sdk.ai.params.NIMAIModelConfigParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIProtocolTransfer {

    public static String contentToJson(NIMAIModelCallContent content) {
        if (content == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            // With Android's org.json, putting a null value removes the key, so a null msg or type
            // is simply absent from the output.
            object.put("msg", content.getMsg());
            object.put("type", content.getType());
            return object.toString();
        } catch (JSONException e) {
            LogUtil.error("AIProtocolTransfer", "toJson NIMAIModelCallContent error", e);
            return null;
        }
    }

    public static String ragListToJson(List<NIMAIRAGInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            // Throwable is caught here, so a null element or any other error in the loop makes the
            // whole result null rather than a partial array.
            for (NIMAIRAGInfo info : list) {
                JSONObject object = new JSONObject();
                object.put("name", info.getName());
                object.put("icon", info.getIcon());
                object.put("title", info.getTitle());
                object.put("desc", info.getDescription());
                object.put("time", info.getTime());
                object.put("url", info.getUrl());
                array.put(object);
            }
            return array.toString();
        } catch (Throwable th) {
            LogUtil.error("AIProtocolTransfer", "toJsonOfRAGList error", th);
            return null;
        }
    }

    public static String messagesToJson(List<NIMAIModelCallMessage> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (NIMAIModelCallMessage message : list) {
                JSONObject object = new JSONObject();
                // A null role leaves out the role key; otherwise its getValue result is stored,
                // not the role object.
                if (message.getRole() != null) {
                    object.put("role", message.getRole().getValue());
                }
                object.put("msg", message.getMsg());
                object.put("type", message.getType());
                array.put(object);
            }
            return array.toString();
        } catch (JSONException e) {
            LogUtil.error("AIProtocolTransfer", "toJson NIMAIModelCallMessage list error", e);
            return null;
        }
    }

    public static String configToJson(NIMAIModelConfigParams params) {
        if (params == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("prompt", params.getPrompt());
            object.put("maxTokens", params.getMaxTokens());
            object.put("topP", params.getTopP());
            object.put("temperature", params.getTemperature());
            return object.toString();
        } catch (JSONException e) {
            LogUtil.error("NIMAIModelConfigParams", "toJson error", e);
            return null;
        }
    }

    public static List<NIMAIRAGInfo> ragListFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            // An element that is not a JSON object makes getJSONObject throw, and the catch below
            // then returns null for the whole list.
            ArrayList<NIMAIRAGInfo> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Missing keys fall back to optString's empty string and optLong's 0; for example
                // [{"name":"a"}] yields one info with name a, empty icon, title, desc and url, and
                // time 0.
                String name = object.optString("name");
                String icon = object.optString("icon");
                String title = object.optString("title");
                String desc = object.optString("desc");
                long time = object.optLong("time");
                list.add(new NIMAIRAGInfo(name, icon, title, desc, time, object.optString("url")));
            }
            return list;
        } catch (Throwable th) {
            LogUtil.error("AIProtocolTransfer", "fromJson: parse json failed, json=".concat(String.valueOf(json)), th);
            return null;
        }
    }
}
