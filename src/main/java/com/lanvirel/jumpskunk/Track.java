/*
 * Builds a scrolling terrain track as a singly linked chain of segments, each generated from a
 * seed and stored as a float buffer. addSegment appends a segment and advances height by its span,
 * so each new segment is offset by the total span before it. createSegment builds a detached
 * segment at the current offset without advancing. Tint, gap and mirror settings are static, so
 * every Track shares the values from the most recent constructor.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;
import java.util.Random;

final class Track {
    static int instanceCount;
    private static float tintR;
    private static float tintG;
    private static float tintB;
    private static float gapMin;
    private static float gapMax;
    private static float gapStep;
    private static boolean mirrored;
    private static boolean inverted;
    private static final Random random = new Random();
    int segmentCount;
    Segment firstSegment;
    Segment currentSegment;
    Segment lastSegment;
    float originY;
    float height;

    Track(float origin, float[] colorRgb, boolean mirror, float min, float max, float step, boolean invert) {
        originY = origin;
        height = origin;
        tintR = colorRgb[0];
        tintG = colorRgb[1];
        tintB = colorRgb[2];
        gapMin = min;
        gapMax = max;
        gapStep = step;
        mirrored = mirror;
        inverted = invert;
    }

    final Segment addSegment(long seed, int vertStart, int startY,
                             int originY, float startOffsetY, float scrollOffsetY) {
        Segment segment = new Segment(seed, vertStart, startY, originY, startOffsetY,
                scrollOffsetY, (int) -height, false, inverted);
        if (firstSegment == null) {
            firstSegment = segment;
        } else {
            lastSegment.next = segment;
        }
        lastSegment = segment;
        segmentCount++;
        height += (scrollOffsetY - startOffsetY);
        return segment;
    }

    final Segment createSegment(long seed, int vertStart, int startY, int originY, float startOffsetY, float scrollOffsetY) {
        return new Segment(seed, vertStart, startY, originY, startOffsetY, scrollOffsetY, (int) -height, true, inverted);
    }

    final void resetSegments() {
        currentSegment = firstSegment;
        // Puts every segment back to its starting offset; currentSegment ends up null.
        while (currentSegment != null) {
            currentSegment.offsetX = currentSegment.baseOffset;
            currentSegment = currentSegment.next;
        }
    }

    final class Segment {
        Segment next;
        FloatBuffer buffer;
        final int startIndex;
        int drawOffset;
        int drawCount;
        float offsetX;
        final float baseOffset;
        int index;
        final int quadCount;
        final int totalVertices;
        TerrainGenerator generator;

        private Segment(long seed, int vertStart, int startY, int originY, float startOffsetY, float scrollOffsetY, float offsetX, boolean translated, boolean inverted) {
            startIndex = startY;
            // The shared Random is reseeded here, so the generator's random sequence depends only
            // on seed.
            random.setSeed(seed);
            this.offsetX = offsetX;
            baseOffset = offsetX;
            generator = new TerrainGenerator(random, 10, startOffsetY, scrollOffsetY, 4.0f, 30.0f, 280.0f, startY, originY, tintR, tintG, tintB, mirrored, gapMin, gapMax, gapStep, translated, inverted);
            generator.buildVertices();
            // vertexTotal and vertexData are static on TerrainGenerator and are read right after
            // buildVertices, so segments must be built one at a time.
            totalVertices = TerrainGenerator.vertexTotal;
            // quadCount is totalVertices divided by 7, rounded down: 71 gives 10.
            quadCount = this.totalVertices / 7;
            build();
        }

        final void build() {
            buffer = AppPaths.createPartialFloatBuffer(TerrainGenerator.vertexData, 4, TerrainGenerator.vertexTotal);
            drawCount = TerrainGenerator.vertexTotal;
            drawOffset = 0;
            generator.updateAll();
            generator = null;
        }
    }
}
