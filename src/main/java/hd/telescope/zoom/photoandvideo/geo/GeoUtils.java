/*
 * Stateless helpers. One applies an exponential smoothing step to sensor arrays. The others format
 * a heading as one of eight compass points, and a latitude or longitude as degrees, minutes and
 * seconds with a hemisphere letter. Callers keep the smoothed array between calls and pass it back
 * in as output.
 */
package hd.telescope.zoom.photoandvideo.geo;

import java.util.Locale;

/**
 * Sensor smoothing and the texts of headings and coordinates.
 */
public class GeoUtils {

    /**
     * How far each new reading pulls the smoothed value towards it.
     */
    private static final float ALPHA = 0.25f;

    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Moves each output value a part of the way towards its input and returns the output.
     */
    public static float[] lowPassFilter(float[] input, float[] output) {
        // The loop runs over output's length, so input must be at least as long. The array is
        // changed in place: with output 0 and input 8, it becomes 2 and then 3.5.
        for (int i = 0; i < output.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * The compass point of a heading in degrees: each of the eight takes the 45 degrees centred on
     * it, so 22.5 starts NE and 337.5 starts N.
     */
    public static String getCompassDirection(float azimuth) {
        // Wraps any value, negative or 360 and above, into 0 up to 360: -10 gives -10, then 350,
        // then 350.
        float degrees = ((azimuth % 360) + 360) % 360;
        // Adding half a sector centres each sector on its point: 350 gives 372.5 / 45 = 8, which
        // the modulo folds back to N.
        int index = (int) ((degrees + 22.5f) / 45f) % DIRECTIONS.length;
        return DIRECTIONS[index];
    }

    /**
     * Degrees, minutes and whole seconds of the absolute value, such as 12°30'36".
     */
    public static String formatCoordinate(double value) {
        // Rounding to whole seconds first lets a carry reach minutes and degrees: 0.99999 gives
        // 3599.964, which rounds to 3600, or 1°00'00".
        long totalSeconds = Math.round(Math.abs(value) * 3600);
        long degrees = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%d°%02d'%02d\"", degrees, minutes, seconds);
    }

    /**
     * N or S for a latitude and E or W for a longitude, by the sign of the value.
     */
    public static String getHemisphere(double value, boolean isLatitude) {
        if (isLatitude) {
            // Zero counts as north, and likewise as east below.
            return value >= 0 ? "N" : "S";
        }
        return value >= 0 ? "E" : "W";
    }
}
