package com.evrinia.yueliao.module_base.funtion.contact.bean;

/**
 * A contact of the phone's address book: the name and the number.
 */
public class ContactsBean {

    private String name;
    private String telephone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

}
