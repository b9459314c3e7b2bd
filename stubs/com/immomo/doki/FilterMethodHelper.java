package com.immomo.doki;

/**
 * Replacement for the doki beauty library's shader helpers: GLSL functions that filters paste into
 * their fragment shaders.
 */
public final class FilterMethodHelper {

    private FilterMethodHelper() {
    }

    /**
     * colorLookup2DSquareLUT(color, dimension, intensity, lut, lutWidth, lutHeight): looks the colour
     * up in a square LUT image of dimension blue levels laid out as a grid of tiles (64 levels in
     * 8 x 8 tiles of a 512 x 512 image), blends the two nearest blue levels and mixes the result
     * with the original colour by intensity.
     */
    public static String colorLookup2DSquareLUT() {
        return "vec4 colorLookup2DSquareLUT(vec4 color, int dimension, float intensity, sampler2D lut,"
                + " float lutWidth, float lutHeight){\n"
                + "   float levels = float(dimension);\n"
                + "   float tilesPerRow = floor(sqrt(levels) + 0.5);\n"
                + "   float blue = clamp(color.b, 0.0, 1.0) * (levels - 1.0);\n"
                + "   vec2 quad1;\n"
                + "   quad1.y = floor(floor(blue) / tilesPerRow);\n"
                + "   quad1.x = floor(blue) - quad1.y * tilesPerRow;\n"
                + "   vec2 quad2;\n"
                + "   quad2.y = floor(ceil(blue) / tilesPerRow);\n"
                + "   quad2.x = ceil(blue) - quad2.y * tilesPerRow;\n"
                + "   vec2 tile = vec2(1.0 / tilesPerRow);\n"
                + "   vec2 texel = vec2(1.0 / lutWidth, 1.0 / lutHeight);\n"
                + "   vec2 inTile = 0.5 * texel + (tile - texel) * clamp(color.rg, 0.0, 1.0);\n"
                + "   vec4 color1 = texture2D(lut, quad1 * tile + inTile);\n"
                + "   vec4 color2 = texture2D(lut, quad2 * tile + inTile);\n"
                + "   vec4 looked = mix(color1, color2, fract(blue));\n"
                + "   return mix(color, vec4(looked.rgb, color.a), intensity);\n"
                + "}\n";
    }
}
