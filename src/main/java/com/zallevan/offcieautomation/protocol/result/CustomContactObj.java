/*
 * Holds the domain groups and the users of a customer address book response; CustomDomain and
 * CustomUser carry the fields that tie users to domains.
 */
package com.zallevan.offcieautomation.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomContactObj {
    /**
     * Both lists start empty, so a response missing one of these keys still gives an empty list.
     */
    private List<CustomDomain> domainsList = new ArrayList<>();

    private List<CustomUser> usersList = new ArrayList<>();

    public List<CustomDomain> getDomainsList() {
        return domainsList;
    }

    public void setDomainsList(List<CustomDomain> domainsList) {
        this.domainsList = domainsList;
    }

    public List<CustomUser> getUsersList() {
        return usersList;
    }

    public void setUsersList(List<CustomUser> usersList) {
        this.usersList = usersList;
    }
}
