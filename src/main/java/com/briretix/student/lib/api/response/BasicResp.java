package com.briretix.student.lib.api.response;

/**
 * The envelope of every answer: code 0 carries the payload in obj, any other code an error
 * whose obj is the message.
 */
public class BasicResp<T> {
    private int code;
    private T obj;

    public int getCode() {
        return code;
    }

    public T getObj() {
        return obj;
    }
}
