/*
 * Checked IOException whose message describes input that is in the wrong format.
 */
package com.pelbevik.android.util.des;

import java.io.IOException;

/**
 * Represents an incorrect format.
 */
public class CEFormatException extends IOException {

    public CEFormatException(String s) {
        super(s);
    }
}
