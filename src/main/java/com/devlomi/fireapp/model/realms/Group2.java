/*
 * Persists a group: its id, name, description, an active flag, archived and deleted flags, lists
 * of member and admin uids, and a timestamp. The constructor fills every field except groupId with
 * a default, so the user and admin lists are non-null on a fresh instance. Public getters and
 * setters forward to overridden accessors that share the same private fields, and setUsers
 * replaces the member list instead of merging into it.
 */
package com.devlomi.fireapp.model.realms;

import io.realm.com_devlomi_fireapp_model_realms_Group2RealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import app.media.DateUtils;

public class Group2 extends RealmObject implements com_devlomi_fireapp_model_realms_Group2RealmProxyInterface {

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
        realmSet$isActive(false);
        realmSet$groupName("");
        realmSet$timestamp(0);
        realmSet$users(new RealmList<>());
        realmSet$admins(new RealmList<>());
        realmSet$isArchived(false);
        realmSet$description("");
        realmSet$isDeleted(false);
    }

    public boolean isArchived() {
        return realmGet$isArchived();
    }

    public boolean isDeleted() {
        return realmGet$isDeleted();
    }

    public boolean isActive() {
        return realmGet$isActive();
    }

    public void setActive(boolean active) {
        realmSet$isActive(active);
    }


    public String getGroupId() {
        return realmGet$groupId();
    }

    public void setGroupId(String id) {
        realmSet$groupId(id);
    }

    public String getGroupName() {
        return realmGet$groupName();
    }

    public void setGroupName(String name) {
        realmSet$groupName(name);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String desc) {
        realmSet$description(desc);
    }

    public RealmList<String> getAdmins() {
        return realmGet$admins();
    }

    /**
     * Stores the given list itself, so later changes made through that reference show up in the
     * group.
     */
    public void setAdmins(RealmList<String> admins) {
        realmSet$admins(admins);
    }

    public RealmList<String> getAdminUids() {
        return realmGet$admins();
    }

    public RealmList<String> getAdminsUids() {
        return realmGet$admins();
    }

    public RealmList<User> getMembers() {
        return realmGet$users();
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
        return realmGet$users();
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
        realmSet$users(new RealmList<>());
        realmGet$users().addAll(users);
    }

    public void setArchived(boolean archived) {
        realmSet$isArchived(archived);
    }

    public void setDeleted(boolean deleted) {
        realmSet$isDeleted(deleted);
    }


    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public void realmSet$isActive(boolean active) {
        isActive = active;
    }

    @Override
    public String realmGet$groupId() {
        return groupId;
    }

    @Override
    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String realmGet$groupName() {
        return groupName;
    }

    @Override
    public void realmSet$groupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public RealmList realmGet$admins() {
        return admins;
    }

    @Override
    public void realmSet$admins(RealmList admins) {
        this.admins = admins;
    }

    @Override
    public RealmList realmGet$users() {
        return users;
    }

    @Override
    public void realmSet$users(RealmList users) {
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
    public boolean realmGet$isArchived() {
        return isArchived;
    }

    @Override
    public void realmSet$isArchived(boolean archived) {
        isArchived = archived;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public void realmSet$isDeleted(boolean deleted) {
        isDeleted = deleted;
    }



    @Override
    public String toString() {
        // Prints the label "Group" and shows only the id, the active flag and the members.
        return "Group{" +
                "groupId='" + realmGet$groupId() + '\'' +
                ", isActive=" + realmGet$isActive() +
                ", users=" + realmGet$users() +
                '}';
    }
}
