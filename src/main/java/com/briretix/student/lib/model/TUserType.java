package com.briretix.student.lib.model;

/**
 * A user's type; the ordinal is the login's mytype.
 */
public enum TUserType {
    STUDENT, TEACHER
}
