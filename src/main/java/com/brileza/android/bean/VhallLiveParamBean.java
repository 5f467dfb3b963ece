package com.brileza.android.bean;

/**
 * A page's live-video request: the room and the user's sign-in to the live service.
 */
public class VhallLiveParamBean {
    private String room_id;
    private String proa_user_id;
    private String proa_user_password;

    public String getRoom_id() { return room_id; }
    public void setRoom_id(String room_id) { this.room_id = room_id; }
    public String getProa_user_id() { return proa_user_id; }
    public void setProa_user_id(String proa_user_id) { this.proa_user_id = proa_user_id; }
    public String getProa_user_password() { return proa_user_password; }
    public void setProa_user_password(String proa_user_password) { this.proa_user_password = proa_user_password; }
}
