/*
 * Holds one page of recorded classes as parsed from the server: a total and the list rs of RsBean
 * entries. Each entry carries its teacher, description, length in seconds, creation time, star
 * flag and a FileCommonBean with its file's storage path and cover. In RsBean only the star flag
 * has a setter, so a row can follow a collection call without the page being fetched again.
 */
package com.briretix.student.lib.model;

import java.util.List;

/**
 * One page of recorded classes, newest first: POST gt/servlet/liveClass/history with a
 * LiveClassReq body. gt/servlet/liveClass/collection ({"id", "collection"}) sets or clears a star.
 */
public class HistoryClassEntity {

    public int total;
    public List<RsBean> rs;

    public static class RsBean {

        private int id;
        private String teacherName;
        private String shortDesc;
        /**
         * Seconds.
         */
        private int duration;
        private long createTime;
        private boolean collection;
        private FileCommonBean fileCommon;

        public int getId() {
            return id;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public int getDuration() {
            return duration;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isCollection() {
            return collection;
        }

        /**
         * The only setter in RsBean, so a row's star can be flipped in place while every other
         * field keeps its parsed value.
         */
        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        public FileCommonBean getFileCommon() {
            return fileCommon;
        }
    }

    public static class FileCommonBean {

        private String id;
        private String locationPath;
        private String cover;

        public String getId() {
            return id;
        }

        public String getLocationPath() {
            return locationPath;
        }

        public String getCover() {
            return cover;
        }
    }
}
