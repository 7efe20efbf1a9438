/*
 * Holds one address book contact as Jackson reads it, with unknown keys dropped, and is
 * Serializable for Java serialization. Two groups of fields overlap: id, idPinyin and fk_domainId
 * stand beside userid, userpinyin and fk_companyId. Nothing here copies one group into the other.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 通讯录好友
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactsUser implements Serializable {
    // 用户 id
    private String id;
    // 用户名
    private String username;
    // 用户拼音
    private String idPinyin;
    // 用户头像
    private String icon;
    // 域 id
    private String fk_domainId;
    // 域全名
    private String domain_fullname;

    // 用户帐号
    private String userid;
    // 用户拼音
    private String userpinyin;
    // 公司 id
    private String fk_companyId;
    // 域名
    private String domainName;

    /**
     * Accessor names match the field names, so Jackson binds id and userid as separate properties,
     * and setting one leaves the other unchanged.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getIdPinyin() {
        return idPinyin;
    }

    public void setIdPinyin(String idPinyin) {
        this.idPinyin = idPinyin;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The underscores in getFk_domainId and getDomain_fullname are kept so the derived Jackson
     * property names equal fk_domainId and domain_fullname.
     */
    public String getFk_domainId() {
        return fk_domainId;
    }

    public void setFk_domainId(String fk_domainId) {
        this.fk_domainId = fk_domainId;
    }

    public String getDomain_fullname() {
        return domain_fullname;
    }

    public void setDomain_fullname(String domain_fullname) {
        this.domain_fullname = domain_fullname;
    }

    public String getUserpinyin() {
        return userpinyin;
    }

    public void setUserpinyin(String userpinyin) {
        this.userpinyin = userpinyin;
    }

    public String getFk_companyId() {
        return fk_companyId;
    }

    public void setFk_companyId(String fk_companyId) {
        this.fk_companyId = fk_companyId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
