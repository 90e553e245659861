/*
 * Converts Retrofit bodies with one shared Gson instance: each request is serialized as JSON using
 * its declared type, and each response is parsed as a BasicResp envelope around the type the
 * service method declares.
 */
package com.briretix.student.lib.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.briretix.student.lib.api.response.BasicResp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Request bodies as JSON; each answer read as BasicResp of the declared type, or, for a nonzero
 * code, with obj (the error's message) as sent.
 */
public class GsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");
    private final Gson gson = new Gson();

    public static GsonConverterFactory create() {
        return new GsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(new TypeAdapter<BasicResp<?>>() {
            @Override
            public BasicResp<?> read(JsonReader in) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                // A missing code counts as success; for a nonzero code obj is read as a plain
                // Object, so an error message doesn't have to fit the payload type. E.g.
                // {"code":5,"obj":"bad"} yields a BasicResp whose obj is the string "bad", while
                // code 0 parses obj as the declared type.
                boolean error = json.has("code") && json.get("code").getAsInt() != 0;
                return gson.fromJson(json, TypeToken.getParameterized(BasicResp.class, error ? Object.class : type).getType());
            }

            @Override
            public void write(JsonWriter out, BasicResp<?> value) {
                // A response adapter only reads, so writing is rejected.
                throw new UnsupportedOperationException();
            }
        });
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Serializing by the declared parameter type instead of the runtime class follows the
        // service method's signature.
        return value -> RequestBody.create(gson.toJson(value, type), JSON);
    }
}
