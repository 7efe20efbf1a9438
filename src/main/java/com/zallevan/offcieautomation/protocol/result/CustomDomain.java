/*
 * Holds one customer address book domain as Jackson reads it, and derives a key from the
 * comma-separated full name.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomDomain implements Serializable {

    private String id;
    private String parentid;
    /**
     * getPId reads this value as text split by commas, so it must be non-null and hold at least
     * one comma.
     */
    private String fullname;
    private String fk_companyid;
    private String name;
    private String own_userid;
    private String parent_fullname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getFk_companyid() {
        return fk_companyid;
    }

    public void setFk_companyid(String fk_companyid) {
        this.fk_companyid = fk_companyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwn_userid() {
        return own_userid;
    }

    public void setOwn_userid(String own_userid) {
        this.own_userid = own_userid;
    }

    public String getParent_fullname() {
        return parent_fullname;
    }

    public void setParent_fullname(String parent_fullname) {
        this.parent_fullname = parent_fullname;
    }

    /**
     * 获取父域id
     * @return 域全名中第一个逗号之前的部分
     */
    public String getPId() {
        // Returns the text before the first comma, e.g. "a,b,c" gives "a". With no comma, indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException; a null fullname throws
        // NullPointerException. The result comes from fullname, not from parentid.
        return fullname.substring(0, fullname.indexOf(","));
    }
}
