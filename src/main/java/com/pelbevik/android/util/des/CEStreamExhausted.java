package com.pelbevik.android.util.des;

import java.io.IOException;

/**
 * Represents a premature end-of-stream.
 */
public class CEStreamExhausted extends IOException {
}
