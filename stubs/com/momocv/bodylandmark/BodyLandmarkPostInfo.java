package com.momocv.bodylandmark;

/**
 * Stand-in for the CV engine's body-landmark result: the stand-in detector finds no body, so it
 * carries none.
 */
public class BodyLandmarkPostInfo {
}
