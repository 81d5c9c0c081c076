/*
 * Checked exception for the audio-reactive effects that need RECORD_AUDIO; its fixed message shows
 * the permission request call to make.
 */
package com.daltanor.chromaconfigurator.model.dynamicEffects;

public class RequiresAudioRecordPermissionException extends Exception {
    public RequiresAudioRecordPermissionException() {
        super("Please call  ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}," +
                "123);");
    }
}
