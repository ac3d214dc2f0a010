/*
 * Carries a user's summary and lets Android parcel it. The summary holds ids, the last message's
 * text, type and date, media paths, a sticker id, profile and vehicle strings, and an online
 * status. Most fields are public, so they can be read or written directly as well as through the
 * m- and v-prefixed accessors. messageDate and stickerImageId are private and reachable only
 * through their accessors. writeToParcel and the Parcel constructor must list the fields in the
 * same order.
 */
package com.jallavia.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUser  implements Parcelable {
    public String userId;
    public String mJid;
    public String mUrl;
    private long messageDate;
    public String mLastMessage;
    public String mUserName;
    public String mRemotePath;
    public String mLocalePath;
    private int stickerImageId;
    public int mLastMessageType;
    public String vVehicleColorCode;
    public String vVehicleBrandLogo;
    public String vProfilePic;
    public int  mOnlineStatus;


    /**
     * Leaves every String null and every number 0; callers assign the public fields or use the
     * setters.
     */
    public ChatUser() {

    }

    public long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }
    public int  getStickerImageId() {
        return stickerImageId;
    }

    public void setStickerImageId(int imageId) {
        this.stickerImageId = imageId;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * vVehicleBrandLogo has a getter but no setter in this class; it is set by assigning the
     * public field directly.
     */
    public String getvVehicleBrandLogo() {
        return vVehicleBrandLogo;
    }

    public String getvVehicleColorCode() {
        return vVehicleColorCode;
    }

    public void setvVehicleColorCode(String vVehicleColorCode) {
        this.vVehicleColorCode = vVehicleColorCode;
    }

    public String getvProfilePic() {
        return vProfilePic;
    }

    public void setvProfilePic(String vProfilePic) {
        this.vProfilePic = vProfilePic;
    }

    /**
     * The online status is a bare int; this class defines no allowed values and checks none.
     */
    public int getmOnlineStatus() {
        return mOnlineStatus;
    }

    public void setmOnlineStatus(int onlineStatus) {
        this.mOnlineStatus = onlineStatus;
    }

    public int getmLastMessageType() {
        return mLastMessageType;
    }

    public void setmLastMessageType(int lastMessageType) {
        this.mLastMessageType = lastMessageType;
    }

    public String getmLocalePath() {
        return mLocalePath;
    }

    public void setmLocalePath(String localePath) {
        this.mLocalePath = localePath;
    }

    public String getmRemotePath() {
        return mRemotePath;
    }

    public void setmRemotePath(String remotePath) {
        this.mRemotePath = remotePath;
    }

    public String getmJid() {
        return mJid;
    }

    public void setmJid(String mJid) {
        this.mJid = mJid;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(String usermSg) {
        this.mLastMessage = usermSg;
    }

    /**
     * 0 signals that the written contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 14 values in a fixed order. A Parcel carries no field names, so the constructor below
     * must read in exactly this order, or every later field receives another field's data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(mJid);
        dest.writeString(mUrl);
        dest.writeLong(messageDate);
        dest.writeString(mLastMessage);
        dest.writeString(mUserName);
        dest.writeString(mRemotePath);
        dest.writeString(mLocalePath);
        dest.writeInt(stickerImageId);
        dest.writeInt(mLastMessageType);
        dest.writeString(vVehicleColorCode);
        dest.writeString(vVehicleBrandLogo);
        dest.writeString(vProfilePic);
        dest.writeInt(mOnlineStatus);
    }

    /**
     * Android looks up this static CREATOR field to rebuild ChatUser objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    /**
     * Reads the 14 values back in write order. For example, the fourth read is a long, matching
     * messageDate written fourth, and mOnlineStatus comes last in both methods.
     */
    protected ChatUser(Parcel in) {
        userId = in.readString();
        mJid = in.readString();
        mUrl = in.readString();
        messageDate = in.readLong();
        mLastMessage = in.readString();
        mUserName = in.readString();
        mRemotePath = in.readString();
        mLocalePath = in.readString();
        stickerImageId = in.readInt();
        mLastMessageType = in.readInt();
        vVehicleColorCode = in.readString();
        vVehicleBrandLogo = in.readString();
        vProfilePic = in.readString();
        mOnlineStatus = in.readInt();
    }
}
