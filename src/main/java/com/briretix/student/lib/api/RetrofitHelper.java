/*
 * Builds and caches Retrofit instances keyed by base URL, each derived from a lazily created
 * template that carries the DataService HTTP client, the Gson converter factory and the RxJava3
 * call adapter. Both getService overloads read the base URL from BriretixProp on each call, so a
 * changed setting yields a new cached instance rather than a reused one.
 */
package com.briretix.student.lib.api;

import com.briretix.student.lib.service.DataService;
import com.briretix.util.BriretixProp;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class RetrofitHelper {

    private static Retrofit retrofitTemplate;
    private static Map<String, retrofit2.Retrofit> retrofitCache = new HashMap<>();

    public static YxtService getService() {
        return getRetrofit(BriretixProp.getRealoem_server()).create(YxtService.class);
    }

    /**
     * Another service interface on the same cached Retrofit (client, converter, call adapter).
     */
    public static <T> T getService(Class<T> service) {
        return getRetrofit(BriretixProp.getRealoem_server()).create(service);
    }

    private static Retrofit getRetrofit(String baseUrl) {
        assertTemplateRetrofit();
        retrofit2.Retrofit retrofit = retrofitCache.get(baseUrl);
        if (retrofit == null) {
            // newBuilder keeps the template's client, converter and call adapter; only the base
            // URL differs.
            retrofit = retrofitTemplate.newBuilder().baseUrl(baseUrl).build();
            retrofitCache.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private static void assertTemplateRetrofit() {
        if (retrofitTemplate == null) {
            String baseUrl = BriretixProp.getRealoem_server();
            retrofitTemplate = new Retrofit.Builder().baseUrl(baseUrl).client(DataService.getService().getHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build();
            // Stored under its own URL so the first lookup reuses the template instead of building
            // a copy.
            retrofitCache.put(baseUrl, retrofitTemplate);
        }
    }
}
