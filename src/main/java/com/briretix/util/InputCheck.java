/*
 * Tests whether a whole string matches a simple email pattern.
 */
package com.briretix.util;

public class InputCheck {

    public static boolean isEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
    }
}
