package com.briretix.student.lib.fragment;

import java.io.Serializable;

public class detailFragment {

    /** One course file of a list: type 2 is a common file whose url is its file id. */
    public static class detailItem implements Serializable {
        public boolean fromShop;
        public String url;
        public boolean preview;
        public int type;
        public String dirId;
        public String title;

        public boolean isFromShop() {
            return fromShop;
        }

        public String getUrl() {
            return url;
        }

        public boolean getPreview() {
            return preview;
        }

        public int getType() {
            return type;
        }

        public String getDirId() {
            return dirId;
        }

        public String getTitle() {
            return title;
        }
    }
}
