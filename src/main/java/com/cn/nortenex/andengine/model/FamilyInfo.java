/*
 * Holds one family's profile (level, code, leader details, creation time, experience, fund,
 * counts, rank, role, join status and member list) as plain fields with getters and setters. There
 * is no JSON decoder here, so whatever builds an instance must call each setter it needs. Unset
 * Strings read as null, unset ints as 0, and members stays null until setMembers is called.
 */
package com.cn.nortenex.andengine.model;

import java.io.Serializable;
import java.util.List;

public class FamilyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int level;
	private int familyCode;
	/**
	 * Holds whatever list setMembers was given, and the getter hands back that same list, so
	 * changes made through it are seen by this object too.
	 */
	private List<UserInfo> members;
	private String wallpaperUrl;
	/**
	 * exp and nextLevelExp are Strings, so any comparison or arithmetic between them needs an
	 * explicit parse by the caller.
	 */
	private String exp;
	private String nextLevelExp;
	private String leaderName;
	private String leaderHead;
	private String createTime;
	private int familySign;
	private String leaderUid;
	private int joinStatus;
	private String name;
	private int rank;
	private String introduce;
	private String fund;
	/**
	 * maxMemberCount and memberCount are independent ints; nothing here keeps memberCount at or
	 * below maxMemberCount or ties either to members.size().
	 */
	private int maxMemberCount;
	private int memberCount;
	/**
	 * A single String kept apart from members, so it does not change when the member list changes.
	 */
	private String memberHeads;
	private int role;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFamilyCode() {
		return familyCode;
	}

	public void setFamilyCode(int familyCode) {
		this.familyCode = familyCode;
	}

	public List<UserInfo> getMembers() {
		return members;
	}

	public void setMembers(List<UserInfo> members) {
		this.members = members;
	}

	public String getWallpaperUrl() {
		return wallpaperUrl;
	}

	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getNextLevelExp() {
		return nextLevelExp;
	}

	public void setNextLevelExp(String nextLevelExp) {
		this.nextLevelExp = nextLevelExp;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	public String getLeaderHead() {
		return leaderHead;
	}

	public void setLeaderHead(String leaderHead) {
		this.leaderHead = leaderHead;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getFamilySign() {
		return familySign;
	}

	public void setFamilySign(int familySign) {
		this.familySign = familySign;
	}

	public String getLeaderUid() {
		return leaderUid;
	}

	public void setLeaderUid(String leaderUid) {
		this.leaderUid = leaderUid;
	}

	public int getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(int joinStatus) {
		this.joinStatus = joinStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getFund() {
		return fund;
	}

	public void setFund(String fund) {
		this.fund = fund;
	}

	public int getMaxMemberCount() {
		return maxMemberCount;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public String getMemberHeads() {
		return memberHeads;
	}

	public void setMemberHeads(String memberHeads) {
		this.memberHeads = memberHeads;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

}
