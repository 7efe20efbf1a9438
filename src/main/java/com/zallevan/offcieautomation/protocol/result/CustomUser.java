/*
 * Holds one customer address book user as Jackson reads it, and derives the part of userid before
 * the at sign.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.offcieautomation.util.StringUtil;

import java.io.Serializable;

/**
 * 用户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomUser implements Serializable {

    /**
     * getUserId relies on this value holding an at sign whenever it is not blank.
     */
    private String userid;
    private String username;
    private String userpinyin;
    private String fk_companyid;
    private String fk_domainid;
    private String icon;
    private String domain_fullname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpinyin() {
        return userpinyin;
    }

    public void setUserpinyin(String userpinyin) {
        this.userpinyin = userpinyin;
    }

    public String getFk_companyid() {
        return fk_companyid;
    }

    public void setFk_companyid(String fk_companyid) {
        this.fk_companyid = fk_companyid;
    }

    public String getFk_domainid() {
        return fk_domainid;
    }

    public void setFk_domainid(String fk_domainid) {
        this.fk_domainid = fk_domainid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDomain_fullname() {
        return domain_fullname;
    }

    public void setDomain_fullname(String domain_fullname) {
        this.domain_fullname = domain_fullname;
    }

    /**
     * 获取ldap用户id
     * @return ldap用户id
     */
    public String getUserId() {
        // If StringUtil.isNotBlank rejects userid, this returns an empty string. Otherwise it
        // returns the text before the first "@", e.g. "abc@xyz" gives "abc". A non-blank userid
        // without "@" makes substring(0, -1) throw StringIndexOutOfBoundsException. The name
        // differs from getUserid only by case, and the two return different values.
        return StringUtil.isNotBlank(userid) ? userid.substring(0, userid.indexOf("@")) : "";
    }
}
