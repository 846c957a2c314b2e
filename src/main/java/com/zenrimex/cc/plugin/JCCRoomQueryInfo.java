/*
 * Read-only view of a room query result, handed to JCCRoomCallback.onQuery. Its setters are
 * package-private, so only code in this package fills it, and fields that are never set stay null
 * or 0.
 */
package com.zenrimex.cc.plugin;

import java.util.List;

public class JCCRoomQueryInfo {
    private String mRoomId;
    private int mRoomNumber;
    private int mMemberCount;
    private List<String> mMemberUserIdList;

    public String getRoomId() {
        return mRoomId;
    }

    void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public int getRoomNumber() {
        return mRoomNumber;
    }

    void setRoomNumber(int roomNumber) {
        mRoomNumber = roomNumber;
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    void setMemberCount(int memberCount) {
        mMemberCount = memberCount;
    }

    public List<String> getMemberUserIdList() {
        return mMemberUserIdList;
    }

    /**
     * Stores the given list reference as is, without copying it.
     */
    void setMemberUserIdList(List<String> memberUserIdList) {
        mMemberUserIdList = memberUserIdList;
    }

}
