/*
 * Holds the data of a group IQ in the com:im:group namespace, the same element and namespace the
 * JoingroupInfo request uses. Most fields are plain properties. getBoby turns a fixed subset of
 * the string fields into child elements in a fixed order, and getChildElementXML wraps that result
 * in the group element. The add methods create each list on first use, and the item list is a
 * copy-on-write list also guarded by its own lock.
 */
package org.jivesoftware.smackx.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class TestrrIQ extends IQ {
    /**
     * getChildElementXML writes the element name and namespace literally, so changing these
     * constants does not change the output.
     */
    public static final String ELEMENT = "group";
    public static final String NAMESPACE = "com:im:group";
    /**
     * Like blackList, glist and ulist, this is null until its add method or setter first runs, and
     * its getter returns that null rather than an empty list.
     */
    private List<String> stopFriends;
    private String mobiletype;
    private String servername;
    private String admin;
    private String imei;
    private List<String> blackList;
    private String needClear;
    private String phone;
    private String timestamp;
    private String user;
    private String userToken;
    /**
     * Neither this flag nor userCount appears in the XML; they default to false and 0.
     */
    private boolean autoClear;
    private String opertionType;
    private String clouduserlist;
    private String taskName;
    private String startDate;
    private String endDate;
    /**
     * needClearTime, cloudname, controls, pluginVersion, imei, belongrRoom and node are held only
     * for their accessors; getBoby writes none of them.
     */
    private String needClearTime;
    private String remindName;
    private String cloudname;
    private String controls;
    private int userCount;
    private String pluginVersion;
    private String belongrRoom;
    private String roomId;
    private String node;
    private List<String> glist;
    private List<String> ulist;
    /**
     * Set only through setBoby; nothing in this class reads it back.
     */
    private String boby;
    /**
     * Copy-on-write, so an iterator from getItems is a snapshot that later addItem calls do not
     * change.
     */
    private final List<DiscoverItems.Item> items = new CopyOnWriteArrayList();

    public TestrrIQ() {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getAdmin() {
        return this.admin;
    }

    public void setNeedClear(String needClear) {
        this.needClear = needClear;
    }

    public String getNeedClear() {
        return this.needClear;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getMobiletype() {
        return this.mobiletype;
    }

    public void setMobiletype(String mobiletype) {
        this.mobiletype = mobiletype;
    }

    public String getServername() {
        return this.servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public ArrayList<String> getStopFriends() {
        // The cast needs the list to be an ArrayList: addStopFriends creates one, but a list
        // passed to setStopFriends must be one too.
        return (ArrayList)this.stopFriends;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up through the
     * getter.
     */
    public void setStopFriends(List<String> stopFriends) {
        this.stopFriends = stopFriends;
    }

    public void addStopFriends(String user) {
        if (this.stopFriends == null) {
            this.stopFriends = new ArrayList();
        }

        // Appends without checking for duplicates, so adding the same user twice stores it twice.
        this.stopFriends.add(user);
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setBlackList(List<String> blackList) {
        this.blackList = blackList;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getBelongrRoom() {
        return this.belongrRoom;
    }

    public void setBelongrRoom(String belongrRoom) {
        this.belongrRoom = belongrRoom;
    }

    public String getNode() {
        return this.node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public Iterator<DiscoverItems.Item> getItems() {
        synchronized(this.items) {
            // The unmodifiable wrapper makes remove on the returned iterator throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(this.items).iterator();
        }
    }

    public void addItem(DiscoverItems.Item item) {
        synchronized(this.items) {
            this.items.add(item);
        }
    }

    public ArrayList<String> getHeadChangeUserList() {
        // Returns null until addHeadChangeUserList first runs.
        return (ArrayList)this.ulist;
    }

    public void addHeadChangeUserList(String user) {
        if (this.ulist == null) {
            this.ulist = new ArrayList();
        }

        this.ulist.add(user);
    }

    public ArrayList<String> getGroupList() {
        return (ArrayList)this.glist;
    }

    /**
     * Stores the given list itself; getGroupList casts it to ArrayList, so the list given here
     * must be one.
     */
    public void setGlist(List<String> glist) {
        this.glist = glist;
    }

    public void addGroupList(String user) {
        if (this.glist == null) {
            this.glist = new ArrayList();
        }

        this.glist.add(user);
    }

    public ArrayList<String> getBlackList() {
        return (ArrayList)this.blackList;
    }

    public void addBlackList(String user) {
        if (this.blackList == null) {
            this.blackList = new ArrayList();
        }

        this.blackList.add(user);
    }

    public String getUserToken() {
        return this.userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setBoby(String boby) {
        this.boby = boby;
    }

    /**
     * Ignores the boby field and rebuilds from individual fields; user and name values are
     * XML-escaped, other values are inserted unescaped, and an all-null object yields an empty
     * group element.
     */
    public String getBoby() {
        StringBuilder stringBuilder = new StringBuilder();
        // Each non-null field adds exactly one element and null fields add nothing. For example,
        // userToken t1 and phone 5, with every other field null, give
        // <userToken>t1</userToken><phone>5</phone>.
        if (this.userToken != null) {
            stringBuilder.append("<userToken>");
            stringBuilder.append(this.userToken);
            stringBuilder.append("</userToken>");
        }

        if (this.mobiletype != null) {
            stringBuilder.append("<mobiletype>");
            stringBuilder.append(this.mobiletype);
            stringBuilder.append("</mobiletype>");
        }

        if (this.servername != null) {
            stringBuilder.append("<servername>");
            stringBuilder.append(this.servername);
            stringBuilder.append("</servername>");
        }

        if (this.user != null) {
            stringBuilder.append("<user>");
            stringBuilder.append(StringUtils.escapeForXML(this.user));
            stringBuilder.append("</user>");
        }

        if (this.remindName != null) {
            // remindName goes out under the tag name.
            stringBuilder.append("<name>");
            stringBuilder.append(StringUtils.escapeForXML(this.remindName));
            stringBuilder.append("</name>");
        }

        if (this.needClear != null) {
            stringBuilder.append("<needClear>");
            stringBuilder.append(this.needClear);
            stringBuilder.append("</needClear>");
        }

        if (this.admin != null) {
            stringBuilder.append("<admin>");
            stringBuilder.append(this.admin);
            stringBuilder.append("</admin>");
        }

        if (this.phone != null) {
            stringBuilder.append("<phone>");
            stringBuilder.append(this.phone);
            stringBuilder.append("</phone>");
        }

        if (this.timestamp != null) {
            // The timestamp field is written under the tag head_timestamp.
            stringBuilder.append("<head_timestamp>");
            stringBuilder.append(this.timestamp);
            stringBuilder.append("</head_timestamp>");
        }

        if (this.opertionType != null) {
            stringBuilder.append("<opertionType>");
            stringBuilder.append(this.opertionType);
            stringBuilder.append("</opertionType>");
        }

        if (this.taskName != null) {
            stringBuilder.append("<taskName>");
            stringBuilder.append(this.taskName);
            stringBuilder.append("</taskName>");
        }

        if (this.startDate != null) {
            stringBuilder.append("<startDate>");
            stringBuilder.append(this.startDate);
            stringBuilder.append("</startDate>");
        }

        if (this.endDate != null) {
            stringBuilder.append("<endDate>");
            stringBuilder.append(this.endDate);
            stringBuilder.append("</endDate>");
        }

        // roomId is written, but the related belongrRoom and node fields are not.
        if (this.roomId != null) {
            stringBuilder.append("<roomId>");
            stringBuilder.append(this.roomId);
            stringBuilder.append("</roomId>");
        }

        if (this.clouduserlist != null) {
            // a set of the server's cloud users (opertionType cloud)
            stringBuilder.append("<clouduserlist>");
            stringBuilder.append(this.clouduserlist);
            stringBuilder.append("</clouduserlist>");
        }

        return stringBuilder.toString();
    }

    public String getOpertionType() {
        return this.opertionType;
    }

    public void setOpertionType(String opertionType) {
        this.opertionType = opertionType;
    }

    public String getClouduserlist() {
        return this.clouduserlist;
    }

    public void setClouduserlist(String clouduserlist) {
        this.clouduserlist = clouduserlist;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChildElementXML() {
        // The body is rebuilt on each call, so setter changes made after one serialization appear
        // in the next.
        return "<group xmlns=\"com:im:group\">" + this.getBoby() + "</group>";
    }

    public String getTaskName() {
        return this.taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public boolean isAutoClear() {
        return this.autoClear;
    }

    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    public String getNeedClearTime() {
        return this.needClearTime;
    }

    public void setNeedClearTime(String needClearTime) {
        this.needClearTime = needClearTime;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRemindName() {
        return this.remindName;
    }

    public void setRemindName(String remindName) {
        this.remindName = remindName;
    }

    public String getCloudname() {
        return this.cloudname;
    }

    public void setCloudname(String cloudname) {
        this.cloudname = cloudname;
    }

    public String getControls() {
        return this.controls;
    }

    public void setControls(String controls) {
        this.controls = controls;
    }

    public int getUserCount() {
        return this.userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getPluginVersion() {
        return this.pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }
}
