/*
 * Holds one public request-code constant, 1001, under a voice-recognition name.
 */
package com.symeto.lib.tools;

public class SystemData {
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
}
