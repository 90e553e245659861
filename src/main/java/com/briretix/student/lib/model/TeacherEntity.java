/*
 * Holds one teacher's id, login name, display name and avatar address; the class has getters only
 * and nothing in it sets the fields.
 */
package com.briretix.student.lib.model;

public class TeacherEntity {

    private int id;
    private String loginName;
    private String name;
    private String avatarUrl;

    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
