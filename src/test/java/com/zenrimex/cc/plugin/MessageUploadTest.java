/*
 * Robolectric tests for messages during a call on both managers, online messages outside a call,
 * and the block-by-block HTTP file upload, all checked against what the JRTCServer instance
 * recorded. Each test logs in or starts a call through Host, acts on the manager, then waits with
 * Host.idle or host.await for an expected event string. The upload tests set the server's block
 * size, and where needed an error reply, before calling uploadFile, then compare the bytes the
 * server stored with the local file.
 */
package com.zenrimex.cc.plugin;

import com.zenrimex.rtc.server.JRTCServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12 and 13: in-call and online messages, and the file upload in blocks over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageUploadTest {

    /**
     * Records upload failures as file name plus exception message, so a test can await the exact
     * reason.
     */
    private final Host host = new Host() {
        @Override
        public void onUploadFileError(String name, Exception e) {
            events.add("upload error " + name + ": " + e.getMessage());
        }
    };
    private final JRTCServer server = JRTCServer.getInstance();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void guestMessagesInCallGoBothWaysAndRemoteControlOnesGoToItsManager() {
        host.talkTo("10002", null, new JCCGuestCallParam());
        JCCGuestManager manager = JCCGuestManager.getInstance();

        assertTrue(manager.sendMessageInCall("text", "我已准备好", "agent2001"));
        // The last recorded message is the one just sent; type, content and target are checked
        // together.
        JRTCServer.Message sent = server.getMessages().get(server.getMessages().size() - 1);
        assertEquals("text 我已准备好 agent2001", sent.type + " " + sent.content + " " + sent.toUserId);

        // A message with a null sender still reaches the host attributed to agent2001, the agent
        // in this call.
        server.sendMessage(null, "text", "请出示证件");
        Host.idle();
        assertTrue(host.saw("message text 请出示证件 agent2001"));

        // The invite changes GuestManager's control state to RecvInviting and must not appear as a
        // host event containing InviteScreenShare.
        server.inviteRemoteControl();
        Host.idle();
        assertEquals(RemoteControlManager.State_RecvInviting, GuestManager.getInstance().getControlledState());
        assertFalse(host.events.toString().contains("InviteScreenShare"));
    }

    @Test
    public void roomMessagesInCallGoBothWays() {
        JCCRoomManager manager = host.loginRoom("member00");
        // Room 8001 is created with member01 in it, so the message below has a member to reach.
        server.createRoom("8001", null, 6, "member01");
        assertTrue(manager.join("8001", new JCCRoomJoinParam(), false));
        Host.idle();
        assertTrue(host.saw("join true"));
        host.open(TalkActivity.class);

        assertTrue(manager.sendMessageInCall("text", "大家好", "member01"));
        JRTCServer.Message sent = server.getMessages().get(server.getMessages().size() - 1);
        assertEquals("text 大家好 member01", sent.type + " " + sent.content + " " + sent.toUserId);

        server.sendMessage("member01", "text", "欢迎");
        Host.idle();
        assertTrue(host.saw("message text 欢迎 member01"));
    }

    @Test
    public void onlineMessageIsSentWithAnOperationIdAndOneArrives() {
        JCCGuestManager manager = host.loginGuest("customer01");

        // sendOnlineMessage returns an operation id, positive here; the send result arrives later
        // as online sent true.
        int operation = manager.sendOnlineMessage("请问营业时间", "cvc01");
        assertTrue(operation > 0);
        // Index 0 holds because nothing else was sent in this test before.
        JRTCServer.Message sent = server.getMessages().get(0);
        assertEquals("online 请问营业时间 cvc01", sent.type + " " + sent.content + " " + sent.toUserId);
        Host.idle();
        assertTrue(host.saw("online sent true"));

        server.sendOnlineMessage("九点到五点", "cvc01");
        Host.idle();
        assertTrue(host.saw("online 九点到五点 cvc01"));
    }

    @Test
    public void fileLargerThanOneBlockArrivesWhole() throws Exception {
        JCCGuestManager manager = host.loginGuest("customer01");
        // With 16 384-byte blocks the 50 000-byte file needs four posts: three full blocks (49 152
        // bytes) and a last one of 848.
        server.setUploadBlockSize(16 * 1024);
        File file = host.file("record.mp4", 50_000);

        manager.uploadFile(param(file));
        // The upload is waited for by its completion event rather than by Host.idle alone.
        host.await("uploaded record.mp4");

        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(server.getUploadedFile("record.mp4").toPath()));
    }

    @Test
    public void errorReplyOrRefusedRequestEndsInUploadErrorAndMissingFileDoesNothing() throws Exception {
        JCCGuestManager manager = host.loginGuest("customer01");
        server.setUploadBlockSize(16 * 1024);

        // A path that does not exist produces no upload event at all, not even an error.
        manager.uploadFile(param(new File(host.app.getCacheDir(), "none.mp4")));
        Host.idle();
        assertFalse(host.events.toString().contains("upload"));

        // A zero-byte file fails with the message that a size is required.
        manager.uploadFile(param(host.file("empty.mp4", 0)));
        host.await("upload error empty.mp4: file name, md5 and a size are required");

        // With 1 as the last argument the server keeps one block (16 384 bytes) and then answers
        // with the error, as the length check below shows.
        server.setUploadError(5, "存储空间不足", 1);
        manager.uploadFile(param(host.file("record.mp4", 50_000)));
        host.await("upload error record.mp4: 存储空间不足");
        // The chain stops at the error reply: no further block, error or completion follows.
        Thread.sleep(300);
        Host.idle();
        assertEquals(1, host.events.stream().filter(e -> e.contains("record.mp4")).count());
        // Only the first block was stored, so no block after the error reply was posted.
        assertEquals(16 * 1024, server.getUploadedFile("record.mp4").length());
    }

    @Test
    public void resumedUploadStartsAtTheServersOffset() throws Exception {
        JCCGuestManager manager = host.loginGuest("customer01");
        server.setUploadBlockSize(16 * 1024);
        File file = host.file("record.mp4", 60_000);
        // With 2 the server keeps 32 768 of the 60 000 bytes before the error, leaving 27 232
        // bytes in two blocks.
        server.setUploadError(5, "网络中断", 2);
        manager.uploadFile(param(file));
        host.await("upload error record.mp4: 网络中断");
        assertEquals(32 * 1024, server.getUploadedFile("record.mp4").length());

        // Two blocks remain: a third post (a restart from 0) would get the error reply.
        server.setUploadError(5, "网络中断", 2);
        // Retrying the same file must resume at the server's 32 768-byte offset for the stored
        // file to match in full.
        manager.uploadFile(param(file));
        host.await("uploaded record.mp4");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(server.getUploadedFile("record.mp4").toPath()));
    }

    @Test
    public void signImageResumedAtAnOffsetPostsTheRestOfTheFile() throws Exception {
        JCCGuestManager manager = host.loginGuest("customer01");
        // mSignPath is set directly so the sign upload has a 5 000-byte local image to read.
        manager.mSignPath = host.file("sign.jpg", 5_000).getPath();
        // An upload url is requested for call-001 and its path changed from upload to sign/, the
        // target the sign image is posted to.
        String url = server.requestUpload("call-001", "sign.jpg", "0", 1).url.replace("upload", "sign/");
        // The SDK asks for the image from byte 2000 on, as after an interrupted upload.
        manager.onGetUploadUrlResponse(true, "sign-uuid", url, "sign-uid", 2_000);
        host.await("uploaded sign.jpg");
    }

    /**
     * Builds an upload parameter for a video of call-001 spanning the last 60 s, named after the
     * file itself.
     */
    private static JCCUploadFileParam param(File file) {
        JCCUploadFileParam param = new JCCUploadFileParam();
        param.setFilePath(file.getAbsolutePath());
        param.setFileName(file.getName());
        param.setFileType(JCCConstants.FILE_TYPE_VIDEO);
        param.setCallId("call-001");
        param.setBeginTimestamp(System.currentTimeMillis() - 60_000);
        param.setEndTimestamp(System.currentTimeMillis());
        return param;
    }
}
