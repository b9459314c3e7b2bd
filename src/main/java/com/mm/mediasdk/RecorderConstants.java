/*
 * Groups the recorder's constants into nested interfaces with plain literal values. They cover
 * engine protocol and event names, crop scale modes, choices between AI and older algorithms for
 * big eye and thin face, whitening and buffing, and watermark corners.
 */
package com.mm.mediasdk;

/**
 * 录制过程中用到的常量
 */
public class RecorderConstants {


    /**
     * 录制引擎事件
     */
    public interface Protocol {
        /**
         * 录制Protocol
         */
        String RecordEngineProtocolName = "mediasdk/recorder";

        /**
         * 录制事件定义
         */
        interface Events {
            /**
             * Start recording event
             */
            String StartRecordingEngineEvent = "startRecording";
            /**
             * End recording event
             */
            String StopRecordingEngineEvent = "stopRecording";
        }
    }

    /**
     * Only two modes exist, 0 and 1. Each fills one dimension and crops the other rather than
     * stretching.
     */
    public interface ScaleMode {
        /**
         * 宽度适应，裁剪掉高度，保持原始比例
         */
        int SCALE_MODE_WIDTH_FIXED = 0;

        /**
         * 高度适应，裁剪掉宽度，保持原始比例
         */
        int SCALE_MODE_HEIGHT_FIXED = 1;


    }

    /**
     * 大眼瘦脸算法类型
     */
    public interface BigEyeThinFaceType {
        /**
         * AI大眼瘦脸算法
         */
        int AIBigEyeThinFace = 0;
        /**
         * 旧大眼瘦脸算法
         */
        int OldBigEyeThinFace = 1;
    }

    /**
     * 美白算法类型
     */
    public interface WhiteningType {
        /**
         * AI美白
         */
        int AIWhitening = 0;
        /**
         * 老美白
         */
        int OldWhitening = 1;
    }

    /**
     * SDK磨皮算法类型
     */
    public interface BuffingType {
        /**
         * 轻量级AI
         */
        int AILightweightBuffing = 0;
        /**
         * AI磨皮
         */
        int AIBuffing = 1;
        /**
         * 老磨皮
         */
        int OldBuffing = 2;
    }

    /**
     * 水印位置
     */
    public interface WatermarkGravity {
        /**
         * left top
         */
        int LEFT_TOP = 0;
        /**
         * left bottom
         */
        int LEFT_BOTTOM = 1;
        /**
         * right top
         */
        int RIGHT_TOP = 2;
        /**
         * right bottom
         */
        int RIGHT_BOTTOM = 3;

    }
}
