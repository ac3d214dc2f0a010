/*
 * Holds one chat item along with its delivery and display flags, and lets Android pass it between
 * components as a Parcelable. The kind of item is the int type field, which takes one of the
 * constants below; each is* predicate compares it against one constant. copy() and the Parcel pair
 * (writeToParcel and the Parcel constructor) each handle all 29 fields. A new field must therefore
 * be added to all three, and at the same position in both halves of the Parcel pair.
 */
package com.jallavia.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMessage implements Parcelable {
    /**
     * Kind codes stored in type, running 0 to 9. They are plain ints, so any other value can still
     * be set, and it makes every is* predicate return false.
     */
    public static final int TEXT = 0;
    public static final int VIDEO = 1;
    public static final int IMAGE = 2;
    public static final int AUDIO = 3;
    public static final int CONTACT = 4;
    public static final int LOCATION = 5;
    public static final int LOG_CALL = 6;
    public static final int AD = 7;
    public static final int STICKERS = 8;
    public static final int LOG_ROOM = 9;

    /**
     * Both thumbnail strings are kept separately; copy, the Parcel pair and toString all handle
     * each of them.
     */
    private String localThumbnail;
    private String thumbnail;

    private double latitude;
    private double longitude;
    private String userName;
    private String displayName;
    /**
     * progress starts at 0 and changes only through setProgress, which stores any int without
     * clamping.
     */
    private int progress = 0;
    private String stanzaId;
    private boolean incoming = false;
    private String jid;
    private String remotePath;
    private long messageDate;
    private String messageBody;
    /**
     * Because int fields default to 0, a message built with the no-argument constructor counts as
     * TEXT until setType is called.
     */
    private int type;
    private String localPath;
    private String messageText;
    private boolean seen = false;
    private boolean delivered = false;
    private boolean uploaded = false;
    private boolean  fromGroup = false;
    private boolean  displayed = false;
    private String  userId;
    private int stickerImageId;
    /**
     * These stanza ids are held beside stanzaId; nothing in this class links them to one another
     * or to the displayed flag.
     */
    private String displayedStanzaId;
    private String repliedStanza;
    private int otherTypes;
    private String correctionStanzaId;
    private boolean  fromFCMPush = false;

    /**
     * The method may sit above the adId field: the field initializer of 0 runs during
     * construction, before any call here can happen.
     */
    public void setAdId(long adId) {
        this.adId = adId;
    }

    private long adId = 0;




    /**
     * Leaves every reference field null, every number 0 and every flag false; callers fill the
     * message through setters.
     */
    public ChatMessage() {
    }

    /**
     * Builds a new instance and assigns each of the 29 fields in turn, so setter calls on the copy
     * do not change this message. References are assigned directly; for the String fields held
     * here that is enough, since Strings are immutable.
     */
    public ChatMessage copy() {
        ChatMessage m = new ChatMessage();
        m.userName = userName;
        m.latitude = latitude;
        m.longitude = longitude;
        m.progress = progress;
        m.stanzaId = stanzaId;
        m.incoming = incoming;
        m.thumbnail = thumbnail;
        m.localThumbnail = localThumbnail;
        m.jid = jid;
        m.remotePath = remotePath;
        m.localPath = localPath;
        m.messageDate = messageDate;
        m.messageBody = messageBody;
        m.type = type;
        m.seen = seen;
        m.delivered = delivered;
        m.uploaded = uploaded;
        m.messageText = messageText;
        m.displayName = displayName;
        m.fromGroup = fromGroup;
        m.displayed = displayed;
        m.userId = userId;
        m.stickerImageId = stickerImageId;
        m.displayedStanzaId = displayedStanzaId;
        m.repliedStanza = repliedStanza;
        m.otherTypes = otherTypes;
        m.correctionStanzaId = correctionStanzaId;
        m.adId = adId;
        m.fromFCMPush = fromFCMPush;
        return m;
    }

    public long getAdId() {
        return adId;
    }

    public String getCorrectionStanzaId() {
        return correctionStanzaId;
    }

    public void setCorrectionStanzaId(String correctionStanzaId) {
        this.correctionStanzaId = correctionStanzaId;
    }

    public int getOtherTypes() {
        return otherTypes;
    }

    public void setOtherTypes(int otherTypes) {
        this.otherTypes = otherTypes;
    }

    public String getRepliedStanza() {
        return repliedStanza;
    }

    public void setRepliedStanza(String repliedStanza) {
        this.repliedStanza = repliedStanza;
    }

    public int getStickerImageId() {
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

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    /**
     * Stores an id separately from setDisplayed: setting this id does not change the displayed
     * flag, and flipping the flag does not change this id.
     */
    public void setDisplayedStanzaId(String stanzaId){
        displayedStanzaId = stanzaId;
    }

    public String getDisplayedStanzaId(){
        return displayedStanzaId;
    }

    public boolean isFromGroup() {
        return fromGroup;
    }

    public void setFromGroup(boolean fromGroup) {
        this.fromGroup = fromGroup;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public String getLocalThumbnail() {
        return localThumbnail;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Each predicate is a single equality test on type, so for a type from 0 to 9 exactly one of
     * the ten is true. For example, type 5 makes only isLocation true.
     */
    public boolean isImage() {
        return type == IMAGE;
    }

    public boolean isVideo() {
        return type == VIDEO;
    }

    public boolean isAudio() {
        return type == AUDIO;
    }

    public boolean isLocation() {
        return type == LOCATION;
    }

    public boolean isText() {
        return type == TEXT;
    }

    public boolean isContact() {
        return type == CONTACT;
    }

    public boolean isLogCall() {
        return type == LOG_CALL;
    }
    public boolean isLogRoom() {
        return type == LOG_ROOM;
    }

    public boolean isAd() {
        return type == AD;
    }

    public boolean isSticker() {
        return type == STICKERS;
    }


    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    /**
     * Stores the value as given; nothing here limits it to a range such as 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted. For example, setType(8) makes isSticker true and isText false.
     */
    public void setType(int type) {
        this.type = type;
    }

    public boolean isFromFCMPush() {
        return fromFCMPush;
    }

    public void setFromFCMPush(boolean fromFCMPush) {
        this.fromFCMPush = fromFCMPush;
    }

    /**
     * Prints most fields for logging, with unset Strings shown as null. userId, fromGroup,
     * displayed, stickerImageId, displayedStanzaId and adId are not part of the output.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", progress=" + progress +
                ", stanzaId='" + stanzaId + '\'' +
                ", incoming=" + incoming +
                ", thumbnail='" + thumbnail + '\'' +
                ", localThumbnail='" + localThumbnail + '\'' +
                ", jid='" + jid + '\'' +
                ", remotePath='" + remotePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", messageDate=" + messageDate +
                ", messageBody='" + messageBody + '\'' +
                ", type=" + type +
                ", seen=" + seen +
                ", delivered=" + delivered +
                ", repliedStanza=" + repliedStanza +
                ", otherTypes=" + otherTypes +
                ", displayName=" + displayName +
                ", correctionStanzaId=" + correctionStanzaId +
                ", fromFCMPush=" + fromFCMPush +
                ", userName=" + userName +
                ", uploaded=" + uploaded +
                ", messageText='" + messageText + '\'' +
                '}';
    }

    /**
     * Android finds this public static field by the name CREATOR when rebuilding a message.
     * createFromParcel delegates to the protected Parcel constructor, and newArray supplies typed
     * arrays for parcelled arrays of messages.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * 0 tells the Parcelable machinery that the written contents include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 29 values in a fixed order, and the Parcel constructor reads them back in that same
     * order. A Parcel stores no field names, so reordering, adding or dropping a write without the
     * matching read shifts every later value. For example, a lost double before messageDate would
     * make messageDate read eight bytes of other data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(progress);
        dest.writeString(stanzaId);
        // A boolean goes out as one byte: 1 for true, 0 for false. The same encoding is used for
        // seen, delivered, uploaded, fromGroup, displayed and fromFCMPush.
        dest.writeByte(incoming ? (byte) 1 : 0);
        dest.writeString(thumbnail);
        dest.writeString(localThumbnail);
        dest.writeString(jid);
        dest.writeString(remotePath);
        dest.writeString(localPath);
        dest.writeLong(messageDate);
        dest.writeString(messageBody);
        dest.writeInt(type);
        dest.writeByte(seen ? (byte) 1 : 0);
        dest.writeByte(delivered ? (byte) 1 : 0);
        dest.writeByte(uploaded ? (byte) 1 : 0);
        dest.writeString(messageText);
        dest.writeString(displayName);
        dest.writeByte(fromGroup ? (byte) 1 : 0);
        dest.writeByte(displayed ? (byte) 1 : 0);
        dest.writeString(userId);
        dest.writeInt(stickerImageId);
        dest.writeString(displayedStanzaId);
        dest.writeString(repliedStanza);
        dest.writeInt(otherTypes);
        dest.writeString(correctionStanzaId);
        dest.writeByte(fromFCMPush ? (byte) 1 : 0);
        // adId is written last, so the constructor must also read it last.
        dest.writeLong(adId);
    }

    /**
     * Mirrors writeToParcel step by step. Each boolean byte is read back as true when it is
     * non-zero, so the written 1 becomes true and 0 becomes false.
     */
    protected ChatMessage(Parcel in) {
        userName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        progress = in.readInt();
        stanzaId = in.readString();
        incoming = in.readByte() != 0;
        thumbnail = in.readString();
        localThumbnail = in.readString();
        jid = in.readString();
        remotePath = in.readString();
        localPath = in.readString();
        messageDate = in.readLong();
        messageBody = in.readString();
        type = in.readInt();
        seen = in.readByte() != 0;
        delivered = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        messageText = in.readString();
        displayName = in.readString();
        fromGroup = in.readByte() != 0;
        displayed = in.readByte() != 0;
        userId = in.readString();
        stickerImageId = in.readInt();
        displayedStanzaId = in.readString();
        repliedStanza = in.readString();
        otherTypes = in.readInt();
        correctionStanzaId = in.readString();
        fromFCMPush = in.readByte() != 0;
        adId = in.readLong();
    }
}
