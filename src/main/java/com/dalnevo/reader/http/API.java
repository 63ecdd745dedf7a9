/*
 * Reads the base URL once, from the reader.api system property or a local default.
 */
package com.dalnevo.reader.http;

public final class API {

    public static final String BASE_URL = System.getProperty("reader.api", "http://127.0.0.1:8080/api/apiClient/index/");

    private API() {
    }
}
