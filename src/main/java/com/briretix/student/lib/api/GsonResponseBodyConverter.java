/*
 * Unwraps the server's JSON envelope. The body is read as text and parsed with the supplied Gson
 * adapter, and when the code is zero only the inner payload from getObj is returned. Any other
 * code becomes an ErrorResp that ErrorHandler sees first and that is then thrown, and the body is
 * closed on every path.
 */
package com.briretix.student.lib.api;

import com.google.gson.TypeAdapter;
import com.briretix.student.lib.api.response.BasicResp;
import com.briretix.student.lib.api.response.ErrorResp;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.log4j.Logger;

import retrofit2.Converter;

/**
 * Convert response to object.
 *
 * @param <T> generic type
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
    Logger logger = Logger.getLogger(GsonResponseBodyConverter.class);
    private final TypeAdapter<T> adapter;
    private ErrorHandler errorHandler;

    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
        errorHandler = new ErrorHandler();
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try {
            String result = value.string();
            // the body may carry access tokens, so only its size is logged
            logger.debug("response length: " + result.length());
            // The adapter's type must be BasicResp or a subclass, or this cast throws
            // ClassCastException.
            BasicResp resp = (BasicResp) adapter.fromJson(result);
            if (resp.getCode() != 0) {
                ErrorResp errorResp = new ErrorResp(resp.getCode(), resp.getObj());
                errorHandler.dealError(errorResp);
                throw errorResp;
            }
            return resp.getObj();
        } finally {
            value.close();
        }
    }
}
