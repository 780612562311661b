/*
 * Packs two xyz endpoints and one xyz fill value into a vertex array with w set to 1.
 * buildVertices does not read the static counters, flags or scratch arrays.
 */
package com.lanvirel.jumpskunk;

public final class VertexUtil {
    static int vertexCount;
    static float cache[];
    static boolean ready;
    static boolean dirty;
    static float edgeA[] = new float[6];
    static float edgeB[] = new float[6];
    static float edgeC[] = new float[6];
    static float edgeD[] = new float[6];
    static float quadA[] = new float[12];
    static float quadB[] = new float[12];

    // Both endpoints twice each, then sixteen copies of the fill values, all with w = 1.
    static final float[] buildVertices(float endpoints[], float fill[]) {
        // Returns a new 80-float array of 20 four-component vertices, so endpoints needs at least
        // six entries and fill at least three, or indexing throws. For example, endpoints
        // {0,0,0,1,2,3} puts (1,2,3,1) at floats 8 to 15.
        return new float[]{
                endpoints[0], endpoints[1], endpoints[2], 1.0f, endpoints[0], endpoints[1], endpoints[2], 1.0f,
                endpoints[3], endpoints[4], endpoints[5], 1.0f, endpoints[3], endpoints[4], endpoints[5], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f,
                fill[0], fill[1], fill[2], 1.0f, fill[0], fill[1], fill[2], 1.0f};
    }
}
