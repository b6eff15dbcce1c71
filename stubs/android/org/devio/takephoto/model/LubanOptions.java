package org.devio.takephoto.model;

import java.io.Serializable;

/**
 * Stand-in for TakePhoto's LubanOptions, written for this project: holds the largest size in
 * bytes a compressed image may have. Left out: the max width/height and gear options.
 */
public class LubanOptions implements Serializable {
    private int maxSize = 100 * 1024;

    private LubanOptions() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
