/*
 * Login request body built with chained setters that each return this. role starts at 0, while
 * orgId and lastOrgId are boxed so they stay null, and absent from Gson's output, until a
 * qualifying value is set.
 */
package com.briretix.student.lib.api.request;

public class LoginReq extends BasicReq {
    String name;//登陆名(手机号)
    int freeze;
    String ostype;
    String version;
    String passwd;
    int role = 0;
    String oemId;
    Integer orgId;
    Integer lastOrgId;
    String osInfo;

    public int getFreeze() {
        return freeze;
    }

    public LoginReq setFreeze(int freeze) {
        this.freeze = freeze;
        return this;
    }

    public String getName() {
        return name;
    }

    public LoginReq setName(String name) {
        this.name = name;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public LoginReq setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getPasswd() {
        return passwd;
    }

    public LoginReq setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public int getRole() {
        return role;
    }

    public LoginReq setRole(int role) {
        this.role = role;
        return this;
    }

    public String getOemId() {
        return oemId;
    }

    public LoginReq setOemId(String oemId) {
        this.oemId = oemId;
        return this;
    }

    public String getOstype() {
        return ostype;
    }

    public LoginReq setOstype(String ostype) {
        this.ostype = ostype;
        return this;
    }

    public String getOsInfo() {
        return osInfo;
    }

    public LoginReq setOsInfo(String osInfo) {
        this.osInfo = osInfo;
        return this;
    }

    /**
     * Precondition: setOrgId must have stored a value first, since unboxing a null orgId throws
     * NullPointerException; getLastOrgId has the same rule.
     */
    public int getOrgId() {
        return orgId;
    }

    public LoginReq setOrgId(int orgId) {
        // -1 means no organization: setOrgId(-1) keeps the previous value, or null, while
        // setOrgId(0) stores 0.
        if (orgId != -1) {
            this.orgId = orgId;
        }
        return this;
    }

    public int getLastOrgId() {
        return lastOrgId;
    }

    public LoginReq setLastOrgId(int lastOrgId) {
        // Only positive ids are kept; 0 or -5 leave the field as it was.
        if (lastOrgId > 0) {
            this.lastOrgId = lastOrgId;
        }
        return this;
    }
}
