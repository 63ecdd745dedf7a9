/*
 * Lazily builds one shared Retrofit service for API.BASE_URL. It uses a plain OkHttpClient and the
 * scalars converter, so replies arrive as raw strings for HttpUtils.parse to read.
 */
package com.dalnevo.reader.http;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class Http {

    private static APIService sService;

    private Http() {
    }

    /**
     * Synchronized so that two threads making the first call cannot build two services.
     */
    public static synchronized APIService getService() {
        if (sService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API.BASE_URL)
                    .client(new OkHttpClient())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            sService = retrofit.create(APIService.class);
        }
        return sService;
    }
}
