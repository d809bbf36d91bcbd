/*
 * Encodes the terminal kind as a byte code from 1 to 5 and decodes it with getTerminalType, a
 * switch over the same codes.
 */
package com.pelbevik.android.sysconst;

/**
 * 终端类型枚举
 */
public enum TerminalType {
    MTK {
        @Override
        public byte getValue() {
            return 1;
        }
    },
    ANDROID {
        @Override
        public byte getValue() {
            return 2;
        }
    },
    IPHONE {
        @Override
        public byte getValue() {
            return 3;
        }
    },
    SERVER {
        @Override
        public byte getValue() {
            return 4;
        }
    },
    TRACKER {
        @Override
        public byte getValue() {
            return 5;
        }
    },
    /**
     * Returns 4, the same code as SERVER, so encoding DEFAULT and decoding the byte gives SERVER,
     * not DEFAULT.
     */
    DEFAULT {
        @Override
        public byte getValue() {
            return 4;
        }
    };
    
    /**
     * Never returns DEFAULT: the initial value is replaced in every branch, and codes outside 1 to
     * 5, such as 0, map to SERVER.
     */
    public static TerminalType getTerminalType(byte value) {
        TerminalType rslt = TerminalType.DEFAULT;
        switch (value) {
            case 1:
                rslt = MTK;
                break;
            case 2:
                rslt = ANDROID;
                break;
            case 3:
                rslt = IPHONE;
                break;
            case 4:
                rslt = SERVER;
                break;
            case 5:
                rslt = TRACKER;
                break;
            default:
                rslt = SERVER;
        }
        return rslt;
    }
    
    public abstract byte getValue();
}
