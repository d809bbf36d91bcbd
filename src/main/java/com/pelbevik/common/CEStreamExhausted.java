package com.pelbevik.common;

import java.io.IOException;

/**
 * Represents a premature end-of-stream.
 */
public class CEStreamExhausted extends IOException {
}
