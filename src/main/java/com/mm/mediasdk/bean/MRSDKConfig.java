/*
 * Holds one recording setup: a shared MRConfig plus three integer beauty-effect type codes, put
 * together through the nested Builder. The Builder writes the audio and source-video switches
 * straight into the MRConfig it was given, so they take effect on that object at once, before
 * build. The three type codes stay in the Builder until build copies them into a new config.
 * isEnableAudioRecorder reads back MRConfig's forbidden-audio flag, inverted.
 */
package com.mm.mediasdk.bean;

import com.core.glcore.config.MRConfig;
import com.mm.mediasdk.RecorderConstants;
import com.momo.mcamera.mask.VersionType;

/**
 * MMVideo SDK 视频录制处理参数配置
 */
public class MRSDKConfig {

    /**
     * The same MRConfig object the Builder received, passed by reference, so later changes to it
     * show through getMrConfig.
     */
    private final MRConfig mrConfig;

    private final int buffingType;
    private final int whiteningType;
    private final int bigEyeThinFaceType;

    private MRSDKConfig(MRConfig mrConfig, int buffingType, int whiteningType, int bigEyeThinFaceType) {
        this.mrConfig = mrConfig;
        this.buffingType = buffingType;
        this.whiteningType = whiteningType;
        this.bigEyeThinFaceType = bigEyeThinFaceType;
    }

    public MRConfig getMrConfig() {
        return mrConfig;
    }

    /**
     * Inverts MRConfig's forbidden flag, so it reflects whatever setEnableAudioRecorder last
     * wrote, or that MRConfig's own value if the setter was never called.
     */
    public boolean isEnableAudioRecorder() {
        return !mrConfig.getForbiddenAudioRecord();
    }

    public int getBuffingType() {
        return buffingType;
    }

    public int getWhiteningType() {
        return whiteningType;
    }

    public int getBigEyeThinFaceType() {
        return bigEyeThinFaceType;
    }

    public static class Builder{

        private final MRConfig mrConfig;
        /**
         * Each type code is 0 unless its setter is called before build.
         */
        private int buffingType = 0;
        private int whiteningType = 0;
        private int bigEyeThinFaceType = 0;

        public Builder(MRConfig mrConfig) {
            this.mrConfig = mrConfig;
        }

        public Builder setBuffingType(int buffingType){
            this.buffingType = buffingType;
            return this;
        }

        public Builder setWhiteningType(int whiteningType){
            this.whiteningType = whiteningType;
            return this;
        }

        /**
         * Maps a skin version onto a buffing/whitening pair. VersionType1 gives AI lightweight
         * buffing with AI whitening, VersionType2 gives AI buffing with AI whitening, and
         * VersionType3 gives the old pair. Any other value leaves both unchanged. It overwrites
         * earlier setBuffingType/setWhiteningType calls, and later ones overwrite it. A null
         * argument throws NullPointerException in the switch.
         */
        @Deprecated
        public Builder setBeautyFaceVersion(VersionType.CXSkinVersion beautyFaceVersion){
            switch (beautyFaceVersion){
                case VersionType1:
                    setBuffingType(RecorderConstants.BuffingType.AILightweightBuffing);
                    setWhiteningType(RecorderConstants.WhiteningType.AIWhitening);
                    break;
                case VersionType2:
                    setBuffingType(RecorderConstants.BuffingType.AIBuffing);
                    setWhiteningType(RecorderConstants.WhiteningType.AIWhitening);
                    break;
                case VersionType3:
                    setBuffingType(RecorderConstants.BuffingType.OldBuffing);
                    setWhiteningType(RecorderConstants.WhiteningType.OldWhitening);
                    break;
                default:
                    break;
            }
            return this;
        }

        /**
         * Changes the shared MRConfig rather than Builder state, so every holder of that MRConfig
         * sees it even if build is never called.
         */
        public Builder setEnableAudioRecorder(boolean enableAudioRecorder){
            mrConfig.setForbiddenAudioRecord(!enableAudioRecorder);
            return this;
        }

        /**
         * Source-video recording is switched through MRConfig's person-authentication flag.
         */
        public Builder setEnableSourceVideoRecord(boolean enableSourceVideoRecord){
            mrConfig.setPersonAuthentication(enableSourceVideoRecord);
            return this;
        }

        /**
         * Each call wraps the same MRConfig instance, so all configs built from one Builder share
         * its audio and source-video flags.
         */
        public MRSDKConfig build(){
            return new MRSDKConfig(mrConfig, buffingType, whiteningType, bigEyeThinFaceType);
        }
    }
}
