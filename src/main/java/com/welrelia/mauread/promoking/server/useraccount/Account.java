/*
 * Plain holder for account form data, with public fields for sign-in or registration values and
 * constructors that fill different subsets of them.
 */
package com.welrelia.mauread.promoking.server.useraccount;

public class Account {

    public String email;
    public String pwd;
    public String confPwd;
    public String phone;
    public String address;
    public String name;
    public String town;

    public Account() {
    }

    /**
     * Sets only email and pwd; every other field stays null.
     */
    public Account(String email, String password) {
        this.email = email;
        this.pwd = password;
    }

    /**
     * Sets every field except town, which stays null.
     */
    public Account(String email, String password, String confimPassword, String phone, String address, String name) {
        this.email = email;
        this.pwd = password;
        this.confPwd = confimPassword;
        this.phone = phone;
        this.address = address;
        this.name = name;

    }

    public Account(String email, String password, String confimPassword) {
        this.email = email;
        this.pwd = password;
        this.confPwd = confimPassword;
    }

}
