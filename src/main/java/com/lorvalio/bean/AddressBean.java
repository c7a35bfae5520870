/*
 * Models one saved delivery address: its id and default flag, on top of the contact fields
 * inherited from ContactAddress. It also keeps the region chosen in an address form. parseJson
 * builds beans from a server array: it reads the id, lets readContact fill the shared contact
 * keys, and then reads the default flag.
 */
package com.lorvalio.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A delivery address of the account. post_region_id/post_region_name hold the region picked in
 * the region picker for the address forms (see AddressManager).
 */
public class AddressBean extends ContactAddress {
    String user_address_id;
    //"1": the default address
    String is_default;
    /**
     * parseJson does not read this field or post_region_name. Both stay null until a form sets
     * them.
     */
    String post_region_id;
    String post_region_name;

    public String getUser_address_id() {
        return user_address_id;
    }

    public void setUser_address_id(String user_address_id) {
        this.user_address_id = user_address_id;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    /**
     * True only for the exact string "1". A null, "0" or any other value gives false.
     */
    public boolean isDefault() {
        return "1".equals(is_default);
    }

    public String getPost_region_id() {
        return post_region_id;
    }

    public void setPost_region_id(String post_region_id) {
        this.post_region_id = post_region_id;
    }

    public String getPost_region_name() {
        return post_region_name;
    }

    public void setPost_region_name(String post_region_name) {
        this.post_region_name = post_region_name;
    }

    /**
     * One bean per array element, in order; missing keys become empty strings. A null array gives
     * an empty list.
     */
    public static List<AddressBean> parseJson(JSONArray array) {
        List<AddressBean> list = new ArrayList<AddressBean>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that isn't an object, such as a number or a
            // string. That element is skipped, so the list can be shorter than the array.
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            AddressBean bean = new AddressBean();
            bean.setUser_address_id(obj.optString("user_address_id", ""));
            bean.readContact(obj);
            // A missing is_default becomes "0", so isDefault returns false for that address.
            bean.setIs_default(obj.optString("is_default", "0"));
            list.add(bean);
        }
        return list;
    }
}
