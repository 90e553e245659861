package com.briretix.student.lib.fragment.pad;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

/**
 * Builds the addresses of the server's single pages: the page path, then a query that callers
 * extend with more "&name=value" parameters.
 */
public class SingleUrlGetter {

    private final StringBuilder url = new StringBuilder();

    public static SingleUrlGetter Builder() {
        return new SingleUrlGetter();
    }

    public SingleUrlGetter baseUrl() {
        url.append(BriretixProp.getSinglePagePath()).append("static/singlepage/index.html?");
        return this;
    }

    public SingleUrlGetter appType(String appType) {
        url.append("appType=").append(appType);
        return this;
    }

    @Override
    public String toString() {
        return url.toString();
    }

    /** The lessons page for role "t" (teacher) or "s" (student), with the session's token. */
    public static String lessFragmentNew(String role) {
        return Builder().baseUrl().appType("lessons") + "&role=" + role
                + "&token=" + AppLike.getAppLike().getEncodeToken();
    }
}
