/*
 * Maps the source of a location fix to a byte code 0 to 3 and back: getValue gives each constant's
 * code and getPosType reverses it.
 */
package com.pelbevik.android.sysconst;

/**
 * gps位置枚举
 */
public enum PosType {
    GPS {
        @Override
        public byte getValue() {
            return 0;
        }
    },
    BTS {
        @Override
        public byte getValue() {
            return 1;
        }
    },
    WIFI {
        @Override
        public byte getValue() {
            return 2;
        }
    },
    NO_SHARE {
        @Override
        public byte getValue() {
            return 3;
        }
    };
    
    /**
     * Any byte outside 0 to 3 falls back to GPS, so getPosType((byte) 9) returns GPS, whose
     * getValue then gives 0 rather than 9.
     */
    public static PosType getPosType(byte value) {
        PosType rslt;
        switch (value) {
            case 0:
                rslt = GPS;
                break;
            case 1:
                rslt = BTS;
                break;
            case 2:
                rslt = WIFI;
                break;
            case 3:
                rslt = NO_SHARE;
                break;
            default:
                rslt = GPS;
        }
        return rslt;
    }
    
    public abstract byte getValue();
}
