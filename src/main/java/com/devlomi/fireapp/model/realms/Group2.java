/*
 * Persists a group: its id, name, description, an active flag, archived and deleted flags, lists
 * of member and admin uids, and a timestamp. The constructor fills every field except groupId with
 * a default, so the user and admin lists are non-null on a fresh instance. Public getters and
 * setters forward to overridden accessors that share the same private fields, and setUsers
 * replaces the member list instead of merging into it.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.C0_2;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import app.media.DateUtils;

public class Group2 extends RealmObject implements C0_2 {

    @PrimaryKey
    private String groupId;
    private String groupName;
    private String description;
    private boolean isActive = false;

    private RealmList<User> users;
    private RealmList<String> admins;
    private long timestamp;

    private boolean isArchived;
    private boolean isDeleted;
    private boolean onlyAdminsCanPost;
    private boolean isPublicGroup;

    /**
     * Defaults: inactive, empty name and description, timestamp 0, empty user and admin lists, not
     * archived, not deleted; groupId is left null until setGroupId.
     */
    public Group2() {
        F0(false);
        G("");
        realmSet$timestamp(0);
        K(new RealmList<>());
        g1(new RealmList<>());
        d2(false);
        e0("");
        Q1(false);
    }

    public boolean isArchived() {
        return T1();
    }

    public boolean isDeleted() {
        return e2();
    }

    public boolean isActive() {
        return j0();
    }

    public void setActive(boolean active) {
        F0(active);
    }


    public String getGroupId() {
        return V();
    }

    public void setGroupId(String id) {
        P(id);
    }

    public String getGroupName() {
        return U();
    }

    public void setGroupName(String name) {
        G(name);
    }

    public String getDescription() {
        return D1();
    }

    public void setDescription(String desc) {
        e0(desc);
    }

    public RealmList<String> getAdmins() {
        return v1();
    }

    /**
     * Stores the given list itself, so later changes made through that reference show up in the
     * group.
     */
    public void setAdmins(RealmList<String> admins) {
        g1(admins);
    }

    public RealmList<String> getAdminUids() {
        return v1();
    }

    public RealmList<String> getAdminsUids() {
        return v1();
    }

    public RealmList<User> getMembers() {
        return F();
    }

    public boolean isOnlyAdminsCanPost() {
        return onlyAdminsCanPost;
    }

    public boolean getOnlyAdminsCanPost() {
        return onlyAdminsCanPost;
    }

    public void setOnlyAdminsCanPost(boolean onlyAdminsCanPost) {
        this.onlyAdminsCanPost = onlyAdminsCanPost;
    }

    public boolean isPublicGroup() {
        return isPublicGroup;
    }

    public void setPublicGroup(boolean publicGroup) {
        isPublicGroup = publicGroup;
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public RealmList<User> getUsers() {
        return F();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * The default timestamp of 0 is passed to DateUtils.formatDate as is, so what it shows for an
     * unset time is decided there.
     */
    public String getFormattedTimestamp() {
        return DateUtils.formatDate(realmGet$timestamp());
    }

    /**
     * Builds a new RealmList and copies the given uids into it, so later changes to the argument
     * do not reach the group. Duplicates are kept: [a, b, a] stores three entries.
     */
    public void setUsers(RealmList<User> users) {
        K(new RealmList<>());
        F().addAll(users);
    }

    public void setArchived(boolean archived) {
        d2(archived);
    }

    public void setDeleted(boolean deleted) {
        Q1(deleted);
    }


    @Override
    public boolean j0() {
        return isActive;
    }

    @Override
    public void F0(boolean active) {
        isActive = active;
    }

    @Override
    public String V() {
        return groupId;
    }

    @Override
    public void P(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String U() {
        return groupName;
    }

    @Override
    public void G(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String D1() {
        return description;
    }

    @Override
    public void e0(String description) {
        this.description = description;
    }

    @Override
    public RealmList v1() {
        return admins;
    }

    @Override
    public void g1(RealmList admins) {
        this.admins = admins;
    }

    @Override
    public RealmList F() {
        return users;
    }

    @Override
    public void K(RealmList users) {
        this.users = users;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean T1() {
        return isArchived;
    }

    @Override
    public void d2(boolean archived) {
        isArchived = archived;
    }

    @Override
    public boolean e2() {
        return isDeleted;
    }

    @Override
    public void Q1(boolean deleted) {
        isDeleted = deleted;
    }



    @Override
    public String toString() {
        // Prints the label "Group" and shows only the id, the active flag and the members.
        return "Group{" +
                "groupId='" + V() + '\'' +
                ", isActive=" + j0() +
                ", users=" + F() +
                '}';
    }
}
