/*
 * Carries a sign-up string together with an InventBean that holds an account id and a phone
 * number; both classes are Serializable and are filled only through setters that do no checks.
 */
package com.lorvalio.bean;

import java.io.Serializable;

public class ValidationBean implements Serializable{

    String signup;
    InventBean invite;

    public String getSignup() {
        return signup;
    }

    public void setSignup(String signup) {
        this.signup = signup;
    }

    public InventBean getInvite() {
        return invite;
    }

    public void setInvite(InventBean invite) {
        this.invite = invite;
    }

    /**
     * Non-static inner class: an instance can only be created through an enclosing ValidationBean
     * and keeps a reference to it, so serializing it also serializes that outer object.
     */
    public class InventBean implements Serializable{

        String user_account_id;
        String phone;

        public String getUser_account_id() {
            return user_account_id;
        }

        public void setUser_account_id(String user_account_id) {
            this.user_account_id = user_account_id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
