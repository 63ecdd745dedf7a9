package com.dalnevo.reader.http;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Reads the envelope {code, success, msg, data}: an array in data becomes list, anything else data.
     * Returns null when the body is empty or not such an object.
     */
    public static <T> BaseResponse<T> parse(String json, Class<T> clazz) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object == null) {
                return null;
            }
            BaseResponse<T> response = new BaseResponse<>();
            response.code = object.getIntValue("code");
            response.success = object.getIntValue("success");
            response.msg = object.getString("msg");
            Object data = object.get("data");
            if (data instanceof JSONArray) {
                response.list = ((JSONArray) data).toJavaList(clazz);
            } else if (data != null) {
                response.data = object.getObject("data", clazz);
            }
            return response;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Base64 (standard alphabet, no line breaks) of the UTF-8 bytes; the server decodes it the same way.
     */
    public static String encodeBody(String json) {
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
