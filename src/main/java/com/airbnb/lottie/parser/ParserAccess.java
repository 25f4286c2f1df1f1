/*
 * Forwards calls to Lottie's keyframe and animatable-value parsers so that code outside this
 * package can reach them. Each method passes its arguments through unchanged and returns the
 * parser's result, so any IOException from the reader propagates to the caller.
 */
package com.airbnb.lottie.parser;

import android.graphics.PointF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;

/**
 * Hands the project's parsers in app.animation.parser on to Lottie's own, which are visible only
 * inside this package.
 */
public final class ParserAccess {

    public static Keyframe<PointF> keyframe(JsonReader reader, LottieComposition composition, float scale,
            PathParser valueParser, boolean animated, boolean multiDimensional) throws IOException {
        // The result is typed Keyframe<PointF>, so the PathParser handed in must be the value
        // parser that yields points; scale and both flags pass straight through.
        return KeyframeParser.parse(reader, composition, scale, valueParser, animated, multiDimensional);
    }

    public static AnimatableShapeValue shapeData(JsonReader reader, LottieComposition composition) throws IOException {
        // Reads the shape data at the reader's current position, not a whole document.
        return AnimatableValueParser.parseShapeData(reader, composition);
    }

    public static AnimatableIntegerValue integer(JsonReader reader, LottieComposition composition) throws IOException {
        return AnimatableValueParser.parseInteger(reader, composition);
    }
}
