package com.immomo.doki.filter.basic;

import com.immomo.doki.media.entity.FaceParameter;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * Stand-in for the doki beauty library's hook of a filter that takes the parameters of every face
 * in the frame.
 */
public interface MultipleFaceParameterInterface {
    void setFaceParameters(@NotNull Collection<FaceParameter> faceParameters);
}
