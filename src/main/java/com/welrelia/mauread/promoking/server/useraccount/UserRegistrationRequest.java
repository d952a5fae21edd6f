package com.welrelia.mauread.promoking.server.useraccount;

/**
 * The user fields of an account request: login, sign-up and profile update. AccountServerManager
 * copies them into the request body by hand, so a field left null goes out as JSON null.
 * The two all-String constructors differ in what their first argument is (e-mail or address),
 * so each one names its order.
 */
public class UserRegistrationRequest {

    private String email;
    private String password;
    private String firstname;
    private String mobile;
    private String phone;
    private String address1;
    private String address2;
    private String town;
    private String country;
    private String dateOfBirth;

    /**
     * An empty request, filled through the setters.
     */
    public UserRegistrationRequest() {
    }

    /**
     * Login and sign-up, in the order of Account's fields: e-mail, password, name, phone, address.
     * The name becomes the first name, the phone the mobile number and the address the first
     * address line.
     */
    public UserRegistrationRequest(String email, String password, String name, String phone, String address) {
        this.email = email;
        this.password = password;
        this.firstname = name;
        this.mobile = phone;
        this.address1 = address;
    }

    /**
     * Profile update from the account details screen: street number (first address line), street
     * name (second address line), town, country, mobile and date of birth.
     */
    public UserRegistrationRequest(String address1, String address2, String town, String country, String mobile, String dateOfBirth) {
        this.address1 = address1;
        this.address2 = address2;
        this.town = town;
        this.country = country;
        this.mobile = mobile;
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The fixed-line number. No form asks for it, so it stays null.
     */
    public String getPhone() {
        return phone;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getCountry() {
        return country;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
