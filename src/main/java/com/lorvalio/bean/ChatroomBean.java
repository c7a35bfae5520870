/*
 * One class serves both as the whole chat rooms answer and as each room inside it. The outer bean
 * fills banner and chatrooms, while each listed room fills chatroom_id, chatroom and distance. The
 * nested beans are Serializable, so the whole answer can travel as one object.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat rooms answer (community/index/chatrooms): its data holds a banner and the rooms near the
 * user; each room is a ChatroomBean too, with its id, name and distance in meters.
 */
public class ChatroomBean implements Serializable {
    String chatroom_id;
    String chatroom;
    /**
     * Kept as text and never parsed here; a caller must convert it before comparing distances.
     */
    String distance;
    /**
     * Starts as an empty Banner, so getBanner is not null on a fresh bean. setBanner can still
     * replace it with null.
     */
    Banner banner = new Banner();
    /**
     * Starts as an empty list, so a bean with no rooms can still be looped over. A room inside the
     * list keeps its own list empty.
     */
    List<ChatroomBean> chatrooms = new ArrayList<ChatroomBean>();

    public String getChatroom_id() {
        return chatroom_id;
    }

    public void setChatroom_id(String chatroom_id) {
        this.chatroom_id = chatroom_id;
    }

    public String getChatroom() {
        return chatroom;
    }

    public void setChatroom(String chatroom) {
        this.chatroom = chatroom;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public List<ChatroomBean> getChatrooms() {
        return chatrooms;
    }

    public void setChatrooms(List<ChatroomBean> chatrooms) {
        this.chatrooms = chatrooms;
    }

    /**
     * The banner over the room list: its image and the page it links to.
     */
    public static class Banner implements Serializable {
        String image;
        String href;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }
}
