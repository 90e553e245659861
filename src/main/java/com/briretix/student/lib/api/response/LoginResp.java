/*
 * Holds the decoded login result: the user's profile fields, the session access token, the current
 * organization in MyOrgBean and any other matched organizations. Gson fills the private fields by
 * name, so each field name, the snake_case ones included, must match the server's JSON key. Helper
 * methods at the end read through myOrg and return an empty string or 0 when it is absent.
 */
package com.briretix.student.lib.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginResp extends BasicResp {

    /**
     * The failed-attempt count and leftFreezeTime both stay 0 when the server omits them, as Gson
     * leaves unset primitives at their default.
     */
    public int getErrLoginTimes() {
        return errLoginTimes;
    }

    public void setErrLoginTimes(int errLoginTimes) {
        this.errLoginTimes = errLoginTimes;
    }

    public long getLeftFreezeTime() {
        return leftFreezeTime;
    }

    public void setLeftFreezeTime(long leftFreezeTime) {
        this.leftFreezeTime = leftFreezeTime;
    }

    private int id;
    private String loginname;
    private String mobile;
    private String name;
    private String school;
    private String namepinyin;
    private String bz;
    private int sex;
    private int register_from;
    private String myFav;
    private String myFile;
    private String myMini;
    private int supportDownload;
    /**
     * lastLogin, expire_date and leftFreezeTime are long, unlike the int counters, so JSON numbers
     * beyond the int range decode without failing.
     */
    private long lastLogin;
    private int active;
    private int userLevel;
    private int formalFlag;
    private String avatarUrl;
    private String createAt;
    private String city;
    private String desc;
    private String email;
    private String service_phone;
    private long expire_date;
    private long leftFreezeTime;
    private String profile;
    private int userType;
    /**
     * myid and mytype are distinct from id and userType and come from their own JSON keys.
     */
    private int myid;
    private int mytype;
    /**
     * loginName and loginname are separate fields because Gson matches keys case-sensitively; each
     * is filled only from its own key.
     */
    private String loginName;
    private String access_token;
    /**
     * myOrg stays null when the key is missing, which is why getMyServicePhone and getMyOrgCode
     * test it before reading.
     */
    private MyOrgBean myOrg;
    /**
     * org_id is an int, so a missing key reads as 0 and cannot be told apart from an organization
     * numbered 0.
     */
    private int org_id;
    private int powers;
    private int siteId;
    private int errLoginTimes;
    private String externalUserId;

    /**
     * Null rather than an empty list when the server sends no matchedOrgs key.
     */
    private List<MatchedOrgsBean> matchedOrgs;

    /**
     * Reads the user-level phone only and never falls back to myOrg's.
     */
    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public long getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(long expire_date) {
        this.expire_date = expire_date;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getFormalFlag() {
        return formalFlag;
    }

    public void setFormalFlag(int formalFlag) {
        this.formalFlag = formalFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public int getOrg_id() {
        return org_id;
    }

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getNamepinyin() {
        return namepinyin;
    }

    public void setNamepinyin(String namepinyin) {
        this.namepinyin = namepinyin;
    }

    public int getRegister_from() {
        return register_from;
    }

    public void setRegister_from(int register_from) {
        this.register_from = register_from;
    }

    public String getMyFile() {
        return myFile;
    }

    public void setMyFile(String myFile) {
        this.myFile = myFile;
    }

    public String getMyFav() {
        return myFav;
    }

    public void setMyFav(String myFav) {
        this.myFav = myFav;
    }

    public String getMyMini() {
        return myMini;
    }

    public void setMyMini(String myMini) {
        this.myMini = myMini;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSupportDownload() {
        return supportDownload;
    }

    public void setSupportDownload(int supportDownload) {
        this.supportDownload = supportDownload;
    }

    public int getPowers() {
        return powers;
    }

    public void setPowers(int powers) {
        this.powers = powers;
    }

    public int getMytype() {
        return mytype;
    }

    public void setMytype(int mytype) {
        this.mytype = mytype;
    }

    public int getMyid() {
        return myid;
    }

    public void setMyid(int myid) {
        this.myid = myid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Current-organization details. The class is Serializable so the object can go through Java
     * serialization, which also needs every field to be serializable, as these strings and numbers
     * are.
     */
    public static class MyOrgBean implements Serializable {

        private String name;
        private String shortName;
        private String ownerName;
        /**
         * The JSON key code is read into codeX; the Java field can be renamed freely as long as
         * the annotation keeps the key.
         */
        @SerializedName("code")
        private String codeX;
        private int parentId;
        /**
         * A long of its own, separate from the top-level expire_date.
         */
        private long expire_date;
        private String ownerMobile;
        private int formal_limitaccount;
        private String service_phone;
        private int maxChildOrgCount;

        /**
         * This service_phone is the one getMyServicePhone returns.
         */
        public String getService_phone() {
            return service_phone;
        }

        public void setService_phone(String service_phone) {
            this.service_phone = service_phone;
        }

        public int getMaxChildOrgCount() {
            return maxChildOrgCount;
        }

        public void setMaxChildOrgCount(int maxChildOrgCount) {
            this.maxChildOrgCount = maxChildOrgCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getCodeX() {
            return codeX;
        }

        /**
         * Parses codeX as a decimal long: "1024" gives 1024, while null, "12a" or a value beyond
         * the long range throws and yields 0.
         */
        public long getCodeXLong() {
            try{
                return Long.parseLong(codeX);
            }catch (Exception e){
                return 0L;
            }
        }

        public void setCodeX(String codeX) {
            this.codeX = codeX;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public long getExpire_date() {
            return expire_date;
        }

        public void setExpire_date(long expire_date) {
            this.expire_date = expire_date;
        }

        public String getOwnerMobile() {
            return ownerMobile;
        }

        public void setOwnerMobile(String ownerMobile) {
            this.ownerMobile = ownerMobile;
        }

        public int getFormal_limitaccount() {
            return formal_limitaccount;
        }

        public void setFormal_limitaccount(int formal_limitaccount) {
            this.formal_limitaccount = formal_limitaccount;
        }
    }

    /**
     * A further organization matched for the login; only name, myid and oemName are read from each
     * entry.
     */
    public static class MatchedOrgsBean implements Serializable {

        private String name;
        private int myid;
        private String oemName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMyid() {
            return myid;
        }

        public void setMyid(int myid) {
            this.myid = myid;
        }

        public String getOemName() {
            return oemName;
        }

        public void setOemName(String oemName) {
            this.oemName = oemName;
        }
    }

    public MyOrgBean getMyOrg() {
        return myOrg;
    }

    /**
     * Reads myOrg's service_phone, not the top-level one. It gives an empty string instead of null
     * when myOrg is absent, though a present myOrg with no phone still returns null.
     */
    public String getMyServicePhone() {
        if (myOrg != null) {
            return myOrg.service_phone;
        }
        return "";
    }

    public void setMyOrg(MyOrgBean myOrg) {
        this.myOrg = myOrg;
    }

    /**
     * Returns the decoded list itself, so changes to it change this object.
     */
    public List<MatchedOrgsBean> getMatchedOrgs() {
        return matchedOrgs;
    }

    public void setMatchedOrgs(List<MatchedOrgsBean> matchedOrgs) {
        this.matchedOrgs = matchedOrgs;
    }

    /**
     * Returns 0 both when myOrg is null and when its code is missing or not a number, so 0 does
     * not prove the organization's code is literally 0.
     */
    public long getMyOrgCode(){
        return myOrg!=null?myOrg.getCodeXLong():0;
    }
}
