/*
 * Has no fields; Gson serializes an instance as an empty JSON object.
 */
package com.briretix.student.lib.api.request;

public class BindPhoneReq {
}
