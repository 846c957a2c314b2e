/*
 * Plain holder of room, workgroup, chat and chat-session identifiers.
 */
package com.zenrimex.cc.plugin;

public class ChatParam {

    public String roomId;
    public String workgroupName;
    public String chatId;
    public String chatSessionId;

}
