package com.core.glcore.config;

/**
 * Stand-in for the GL core's recorder configuration: keeps the audio and source-video flags.
 */
public class MRConfig {

    private boolean forbiddenAudioRecord;
    private boolean personAuthentication;

    public boolean getForbiddenAudioRecord() {
        return forbiddenAudioRecord;
    }

    public void setForbiddenAudioRecord(boolean forbiddenAudioRecord) {
        this.forbiddenAudioRecord = forbiddenAudioRecord;
    }

    /** Whether the unprocessed camera video is recorded as well. */
    public boolean getPersonAuthentication() {
        return personAuthentication;
    }

    public void setPersonAuthentication(boolean personAuthentication) {
        this.personAuthentication = personAuthentication;
    }
}
