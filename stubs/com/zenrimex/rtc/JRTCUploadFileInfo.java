// Stand-in for the outside RTC SDK: a file on the upload platform. The plugin only names the type (in callbacks the
// stand-in never sends), so it has no members.
package com.zenrimex.rtc;

public class JRTCUploadFileInfo {
}
