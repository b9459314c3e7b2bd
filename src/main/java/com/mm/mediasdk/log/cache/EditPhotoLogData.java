package com.mm.mediasdk.log.cache;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The photo-edit log record: origin size, detection, beauty values and the saved file, filled by PhotoProcessor.
 */
@Getter
@Setter
@ToString
public final class EditPhotoLogData {

    /**
     * Lombok writes the getters, setters and toString. toString names these fields in declaration
     * order and is the text logPhotoSaved writes, so renaming or reordering a field changes the
     * log line.
     */
    private int photoOriginWidth;
    private int photoOriginHeight;
    private boolean photoDetectBodyJoint;
    private boolean photoDetectFace;
    private float photoBeautyBigeye;
    private float photoBeautyThinface;
    private float photoBeautySkinsmooth;
    private float photoBeautySkinwhiten;
    private float photoBeautyBodythin;
    private float photoBeautyLegLenght;
    private long photoFileSize;
    private int photoFileWidth;
    private int photoFileHeight;
    private String photoFileFormat;

}
