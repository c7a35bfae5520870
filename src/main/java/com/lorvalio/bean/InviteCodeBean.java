/*
 * Serializable container for invite data: the user's own code, a list of accepted users, two lists
 * named for detections and two nested summary objects. It only stores what is set and does no
 * parsing.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 邀请码
 */
public class InviteCodeBean implements Serializable {
    //我的邀请码
    String own_code;
    /**
     * Null until set. Each SimpleUserBean entry carries only an account id and a phone string.
     */
    List<SimpleUserBean> accepts;
    /**
     * Holds plain strings, unlike detections below, which holds GeniusBean objects.
     */
    List<String> obtained_detections;
    //线索列表
    List<GeniusBean> detections;
    EpilogBean epilog;
    StimulateBean stimulate;

    public StimulateBean getStimulate() {
        return stimulate;
    }

    public void setStimulate(StimulateBean stimulate) {
        this.stimulate = stimulate;
    }

    public String getOwn_code() {
        return own_code;
    }

    public void setOwn_code(String own_code) {
        this.own_code = own_code;
    }

    public EpilogBean getEpilog() {
        return epilog;
    }

    public void setEpilog(EpilogBean epilog) {
        this.epilog = epilog;
    }

    public List<SimpleUserBean> getAccepts() {
        return accepts;
    }

    public void setAccepts(List<SimpleUserBean> accepts) {
        this.accepts = accepts;
    }

    public List<String> getObtained_detections() {
        return obtained_detections;
    }

    public void setObtained_detections(List<String> obtained_detections) {
        this.obtained_detections = obtained_detections;
    }

    public List<GeniusBean> getDetections() {
        return detections;
    }

    public void setDetections(List<GeniusBean> detections) {
        this.detections = detections;
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to an enclosing
     * InviteCodeBean. Outside code creates one with outer.new SimpleUserBean(), and Java
     * serialization writes that enclosing object along with it.
     */
    public class SimpleUserBean implements Serializable {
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

    /**
     * Also a non-static inner class tied to an outer instance, and it holds its two counts as
     * strings.
     */
    public class EpilogBean implements Serializable {
        //已邀请人数
        String invite_count;
        //将奖励的线索数
        String defic_count;

        public String getInvite_count() {
            return invite_count;
        }

        public void setInvite_count(String invite_count) {
            this.invite_count = invite_count;
        }

        public String getDefic_count() {
            return defic_count;
        }

        public void setDefic_count(String defic_count) {
            this.defic_count = defic_count;
        }
    }

    /**
     * Same non-static inner-class form, with both spea and count stored as unparsed strings.
     */
    public class StimulateBean implements Serializable {
        //刺激语
        String spea;
        String count;

        public String getSpea() {
            return spea;
        }

        public void setSpea(String spea) {
            this.spea = spea;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
