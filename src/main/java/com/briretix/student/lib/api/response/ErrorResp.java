package com.briretix.student.lib.api.response;

/**
 * A nonzero code of an answer, thrown so the caller's stream ends in it.
 */
public class ErrorResp extends RuntimeException {
    private final int code;
    private final Object obj;

    public ErrorResp(int code, Object obj) {
        super(code + ": " + obj);
        this.code = code;
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public Object getObj() {
        return obj;
    }
}
