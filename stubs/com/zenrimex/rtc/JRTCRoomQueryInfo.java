// Stand-in for the outside RTC SDK: the answer to a room query (members, room id and number).
package com.zenrimex.rtc;

import java.util.List;

public class JRTCRoomQueryInfo {

    private final int memberCount;
    private final String roomId;
    private final int roomNumber;
    private final List<String> memberUserIdList;

    public JRTCRoomQueryInfo(String roomId, int roomNumber, List<String> memberUserIdList) {
        this.memberCount = memberUserIdList.size();
        this.roomId = roomId;
        this.roomNumber = roomNumber;
        this.memberUserIdList = memberUserIdList;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public List<String> getMemberUserIdList() {
        return memberUserIdList;
    }
}
