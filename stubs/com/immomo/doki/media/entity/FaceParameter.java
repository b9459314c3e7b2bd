package com.immomo.doki.media.entity;

/**
 * Stand-in for the doki beauty library's parameters of one detected face; the SDK only passes
 * them on, so it carries nothing of its own.
 */
public class FaceParameter {
}
