/*
 * Maps a like state to and from a fixed integer code: None is 0, Liked is 1 and Disliked is 2.
 */
package com.pelbevik.tbulu.pgy.flingswipe.model;

public class Likes {
    public enum Like {
        None(0), Liked(1), Disliked(2);

        public final int value;

        private Like(int v) {
            this.value = v;
        }

        /**
         * Scans the constants one by one; any code other than 0, 1 or 2 returns null, so callers
         * must handle null.
         */
        public static Like fromValue(int v) {
            for (Like e : Like.values()) {
                if (e.value == v)
                    return e;
            }
            return null;
        }
    }
}
