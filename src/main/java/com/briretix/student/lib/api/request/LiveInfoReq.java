/*
 * Gson writes ids as a JSON array of integers, omitting it when null.
 */
package com.briretix.student.lib.api.request;

import java.util.List;

public class LiveInfoReq {
    public List<Integer> ids;
}
