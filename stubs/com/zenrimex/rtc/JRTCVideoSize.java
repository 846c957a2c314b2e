// Stand-in for the outside RTC SDK: a video size, compared by value.
package com.zenrimex.rtc;

/**
 * Width and height that compare equal when both match, printed as, for example, 640x360.
 */
public class JRTCVideoSize {

    private final int width;
    private final int height;

    public JRTCVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JRTCVideoSize && ((JRTCVideoSize) o).width == width && ((JRTCVideoSize) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
