// Stand-in for the outside RTC SDK: one log record (module code, String.format-ed content, key/values, event code),
// built with JRTCLogParam.Builder.
package com.zenrimex.rtc;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JRTCLogParam {

    private final String dm;
    private final String content;
    private final Map<String, Object> values;
    private final int eventCode;

    private JRTCLogParam(Builder builder) {
        dm = builder.dm;
        content = builder.content;
        values = new LinkedHashMap<>(builder.values);
        eventCode = builder.eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("[").append(dm).append("] ").append(content);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            s.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        return eventCode != 0 ? s.append(" eventCode=").append(eventCode).toString() : s.toString();
    }

    public static class Builder {
        private final String dm;
        private String content = "";
        private final Map<String, Object> values = new LinkedHashMap<>();
        private int eventCode;

        public Builder(String dm) {
            this.dm = dm;
        }

        /**
         * The content as a String.format pattern; a pattern that does not match its arguments is kept as it is,
         * followed by the arguments.
         */
        public Builder content(String format, Object... args) {
            try {
                content = String.format(format, args);
            } catch (IllegalFormatException e) {
                content = format + " " + Arrays.toString(args);
            }
            return this;
        }

        public Builder append(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder eventCode(int code) {
            eventCode = code;
            return this;
        }

        public JRTCLogParam build() {
            return new JRTCLogParam(this);
        }
    }
}
