/*
 * An empty model class, with no fields or methods.
 */
package com.briretix.student.lib.model;

public class ScoreRecordEntity {
}
