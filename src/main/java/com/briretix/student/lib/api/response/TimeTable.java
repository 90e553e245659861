/*
 * Gson fills total and list from JSON members of those names, with list holding LiveClassEntity
 * items.
 */
package com.briretix.student.lib.api.response;

import com.briretix.student.lib.model.LiveClassEntity;

import java.util.List;

public class TimeTable {
    public int total;
    public List<LiveClassEntity> list;
}
