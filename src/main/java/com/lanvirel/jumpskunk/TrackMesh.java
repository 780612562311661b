/*
 * Turns two polylines of NodeList nodes into a drawable track mesh. buildMesh walks the left list
 * and then the right list, calling addSegment to link one TrackSegment for each adjacent pair of
 * nodes. It then sizes the arrays to the segment count, resets the write indexes and calls
 * buildGeometry. buildGeometry walks the linked list from head and writes each segment's wall
 * quad, its colours and a flat edge strip. Finally the three arrays are wrapped as FloatBuffers
 * through AppPaths.createFloatBuffer. head is never reset, so a later buildMesh call appends to
 * the existing list and rebuilds geometry for every segment in it.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;

/**
 * Builds a linked list of track segments from two NodeLists, then flattens it into vertex, edge
 * and colour arrays wrapped as FloatBuffers.
 */
final class TrackMesh {
    /**
     * Sum of the state values of the segments that buildMesh adds. addSegment always sets state to
     * 1, so this grows by one per segment.
     */
    public int jointCount;
    /**
     * posX/segmentX and posY/segmentY both hold the endX and second height of the most recently
     * added segment.
     */
    public float segmentX;
    public float posX;
    public float segmentY;
    public float posY;
    /**
     * leftEdge and rightEdge hold edgeX plus half the width of the last kind-1 and kind-2 segments
     * that buildGeometry wrote.
     */
    public float leftEdge;
    public float rightEdge;
    public FloatBuffer vertexBuffer, edgeBuffer, colorBuffer;
    /**
     * The last linked segment; addSegment appends new segments after it.
     */
    public TrackSegment tail;
    /**
     * This is static, so the latest grey level is shared by all TrackMesh instances. It is 1.0 for
     * kind 1 and 0.7 for every other kind.
     */
    static float shade;
    LevelGenerator.Segment callback;
    /**
     * These indexes are reset by buildMesh before each call to buildGeometry.
     */
    private int vertexIndex = 0;
    private int edgeIndex = 0;
    private int colorIndex = 0;
    private int jointIndex = 0;
    /**
     * Each segment writes 18 vertex floats, 24 colour floats and 12 edge floats. These starting
     * sizes (36/48/24) hold two segments, and buildMesh enlarges them when more are linked.
     */
    private float[] vertexData = new float[36];
    private float[] edgeData = new float[24];
    private float[] colorData = new float[48];
    /**
     * buildGeometry uses cursor as its walk pointer. count is the number of segments linked so
     * far, across all buildMesh calls.
     */
    public TrackSegment cursor = null;
    public TrackSegment head = null;
    public int count = 0;
    public int unusedKind = 0;

    public TrackMesh(LevelGenerator.Segment segment) {
        callback = segment;
    }

    // Fills the vertex, color and edge arrays from the segment list
    private final void buildGeometry(float startX1, float startX2) {
        // edgeX is assigned only at the first kind-1 segment and the first kind-2 segment. Later
        // segments of the same kind reuse that value.
        float edgeX = 0.0f;
        int leftCount = 0;
        int rightCount = 0;
        cursor = head;
        while (true) {
            TrackSegment segmentTmp = cursor;
            if (segmentTmp != null) {
                // Half of endX minus startX, used as the x span of the edge strip. It is negative
                // when endX is less than startX.
                float mid = segmentTmp.width * 0.5f;
                if (cursor.kind == 1) {
                    shade = 1.0f;
                } else {
                    shade = 0.7f;
                }
                // Six vertices of three floats each form two triangles covering one quad. The
                // bottom edge runs from (startX, 0, y) to (endX, 0, height), and the top edge
                // repeats those points with the middle coordinate raised to 0.5. The two corners
                // shared by both triangles are written twice. For example, startX 0, endX 2, y 1
                // and height 3 give (0,0,1), (2,0,3), (2,0.5,3), (2,0.5,3), (0,0.5,1), (0,0,1).
                float[] fArr = vertexData;
                int i = vertexIndex;
                int vertexIndex2 = i + 1;
                this.vertexIndex = vertexIndex2;
                fArr[i] = cursor.startX;
                int vertexIndex3 = vertexIndex2 + 1;
                this.vertexIndex = vertexIndex3;
                fArr[vertexIndex2] = 0.0f;
                this.vertexIndex = vertexIndex3 + 1;
                fArr[vertexIndex3] = cursor.y;
                float[] fArr2 = vertexData;
                int i2 = vertexIndex;
                int vertexIndex4 = i2 + 1;
                this.vertexIndex = vertexIndex4;
                fArr2[i2] = cursor.endX;
                int vertexIndex5 = vertexIndex4 + 1;
                this.vertexIndex = vertexIndex5;
                fArr2[vertexIndex4] = 0.0f;
                this.vertexIndex = vertexIndex5 + 1;
                fArr2[vertexIndex5] = cursor.height;
                float[] fArr3 = vertexData;
                int i3 = vertexIndex;
                int vertexIndex6 = i3 + 1;
                this.vertexIndex = vertexIndex6;
                fArr3[i3] = cursor.endX;
                int vertexIndex7 = vertexIndex6 + 1;
                this.vertexIndex = vertexIndex7;
                fArr3[vertexIndex6] = 0.5f;
                this.vertexIndex = vertexIndex7 + 1;
                fArr3[vertexIndex7] = cursor.height;
                float[] fArr4 = vertexData;
                int i4 = vertexIndex;
                int vertexIndex8 = i4 + 1;
                this.vertexIndex = vertexIndex8;
                fArr4[i4] = cursor.endX;
                int vertexIndex9 = vertexIndex8 + 1;
                this.vertexIndex = vertexIndex9;
                fArr4[vertexIndex8] = 0.5f;
                this.vertexIndex = vertexIndex9 + 1;
                fArr4[vertexIndex9] = cursor.height;
                float[] fArr5 = vertexData;
                int i5 = vertexIndex;
                int vertexIndex10 = i5 + 1;
                this.vertexIndex = vertexIndex10;
                fArr5[i5] = cursor.startX;
                int vertexIndex11 = vertexIndex10 + 1;
                this.vertexIndex = vertexIndex11;
                fArr5[vertexIndex10] = 0.5f;
                this.vertexIndex = vertexIndex11 + 1;
                fArr5[vertexIndex11] = cursor.y;
                vertexData[this.vertexIndex++] = cursor.startX;
                vertexData[this.vertexIndex++] = 0.0f;
                vertexData[this.vertexIndex++] = cursor.y;
                // Each of the six vertices gets RGBA (shade, shade, shade, 1), so every segment is
                // drawn as a single opaque grey.
                float[] fArr6 = colorData;
                int i6 = colorIndex;
                int colorIndex2 = i6 + 1;
                colorIndex = colorIndex2;
                fArr6[i6] = shade;
                int colorIndex3 = colorIndex2 + 1;
                colorIndex = colorIndex3;
                fArr6[colorIndex2] = shade;
                int colorIndex4 = colorIndex3 + 1;
                colorIndex = colorIndex4;
                fArr6[colorIndex3] = shade;
                int colorIndex5 = colorIndex4 + 1;
                colorIndex = colorIndex5;
                fArr6[colorIndex4] = 1.0f;
                int colorIndex6 = colorIndex5 + 1;
                colorIndex = colorIndex6;
                fArr6[colorIndex5] = shade;
                int colorIndex7 = colorIndex6 + 1;
                colorIndex = colorIndex7;
                fArr6[colorIndex6] = shade;
                int colorIndex8 = colorIndex7 + 1;
                colorIndex = colorIndex8;
                fArr6[colorIndex7] = shade;
                int colorIndex9 = colorIndex8 + 1;
                colorIndex = colorIndex9;
                fArr6[colorIndex8] = 1.0f;
                int colorIndex10 = colorIndex9 + 1;
                colorIndex = colorIndex10;
                fArr6[colorIndex9] = shade;
                int colorIndex11 = colorIndex10 + 1;
                colorIndex = colorIndex11;
                fArr6[colorIndex10] = shade;
                int colorIndex12 = colorIndex11 + 1;
                colorIndex = colorIndex12;
                fArr6[colorIndex11] = shade;
                int colorIndex13 = colorIndex12 + 1;
                colorIndex = colorIndex13;
                fArr6[colorIndex12] = 1.0f;
                int colorIndex14 = colorIndex13 + 1;
                colorIndex = colorIndex14;
                fArr6[colorIndex13] = shade;
                int colorIndex15 = colorIndex14 + 1;
                colorIndex = colorIndex15;
                fArr6[colorIndex14] = shade;
                int colorIndex16 = colorIndex15 + 1;
                colorIndex = colorIndex16;
                fArr6[colorIndex15] = shade;
                int colorIndex17 = colorIndex16 + 1;
                colorIndex = colorIndex17;
                fArr6[colorIndex16] = 1.0f;
                int colorIndex18 = colorIndex17 + 1;
                colorIndex = colorIndex18;
                fArr6[colorIndex17] = shade;
                int colorIndex19 = colorIndex18 + 1;
                colorIndex = colorIndex19;
                fArr6[colorIndex18] = shade;
                int colorIndex20 = colorIndex19 + 1;
                colorIndex = colorIndex20;
                fArr6[colorIndex19] = shade;
                int colorIndex21 = colorIndex20 + 1;
                colorIndex = colorIndex21;
                fArr6[colorIndex20] = 1.0f;
                int colorIndex22 = colorIndex21 + 1;
                colorIndex = colorIndex22;
                fArr6[colorIndex21] = shade;
                int colorIndex23 = colorIndex22 + 1;
                colorIndex = colorIndex23;
                fArr6[colorIndex22] = shade;
                int colorIndex24 = colorIndex23 + 1;
                colorIndex = colorIndex24;
                fArr6[colorIndex23] = shade;
                colorIndex = colorIndex24 + 1;
                fArr6[colorIndex24] = 1.0f;
                // The edge strip is six 2D points forming two triangles. Together they make a
                // rectangle from edgeX to edgeX + mid, between 0.01 and 0.02 on the second axis.
                // With startX1 = 2 and width 4, mid is 2, the rectangle spans x from 2 to 4, and
                // leftEdge becomes 4.
                if (cursor.kind == 1) {
                    if (leftCount == 0) {
                        edgeX = startX1;
                    }
                    float[] fArr7 = edgeData;
                    int edgeIndex2 = edgeIndex;
                    int edgeIndex3 = edgeIndex2 + 1;
                    edgeIndex = edgeIndex3;
                    fArr7[edgeIndex2] = edgeX;
                    int edgeIndex4 = edgeIndex3 + 1;
                    edgeIndex = edgeIndex4;
                    fArr7[edgeIndex3] = 0.02f;
                    int edgeIndex5 = edgeIndex4 + 1;
                    edgeIndex = edgeIndex5;
                    fArr7[edgeIndex4] = edgeX + mid;
                    int edgeIndex6 = edgeIndex5 + 1;
                    edgeIndex = edgeIndex6;
                    fArr7[edgeIndex5] = 0.02f;
                    int edgeIndex7 = edgeIndex6 + 1;
                    edgeIndex = edgeIndex7;
                    fArr7[edgeIndex6] = edgeX + mid;
                    int edgeIndex8 = edgeIndex7 + 1;
                    edgeIndex = edgeIndex8;
                    fArr7[edgeIndex7] = 0.01f;
                    int edgeIndex9 = edgeIndex8 + 1;
                    edgeIndex = edgeIndex9;
                    fArr7[edgeIndex8] = edgeX + mid;
                    int edgeIndex10 = edgeIndex9 + 1;
                    edgeIndex = edgeIndex10;
                    fArr7[edgeIndex9] = 0.01f;
                    int edgeIndex11 = edgeIndex10 + 1;
                    edgeIndex = edgeIndex11;
                    fArr7[edgeIndex10] = edgeX;
                    int edgeIndex12 = edgeIndex11 + 1;
                    edgeIndex = edgeIndex12;
                    fArr7[edgeIndex11] = 0.01f;
                    int edgeIndex13 = edgeIndex12 + 1;
                    edgeIndex = edgeIndex13;
                    fArr7[edgeIndex12] = edgeX;
                    edgeIndex = edgeIndex13 + 1;
                    fArr7[edgeIndex13] = 0.02f;
                    leftEdge = edgeX + mid;
                    leftCount++;
                } else if (cursor.kind == 2) {
                    if (rightCount == 0) {
                        edgeX = startX2;
                    }
                    float[] fArr8 = edgeData;
                    int edgeIndex14 = edgeIndex;
                    int edgeIndex15 = edgeIndex14 + 1;
                    edgeIndex = edgeIndex15;
                    fArr8[edgeIndex14] = edgeX + mid;
                    int edgeIndex16 = edgeIndex15 + 1;
                    edgeIndex = edgeIndex16;
                    fArr8[edgeIndex15] = 0.02f;
                    int edgeIndex17 = edgeIndex16 + 1;
                    edgeIndex = edgeIndex17;
                    fArr8[edgeIndex16] = edgeX;
                    int edgeIndex18 = edgeIndex17 + 1;
                    edgeIndex = edgeIndex18;
                    fArr8[edgeIndex17] = 0.02f;
                    int edgeIndex19 = edgeIndex18 + 1;
                    edgeIndex = edgeIndex19;
                    fArr8[edgeIndex18] = edgeX;
                    int edgeIndex20 = edgeIndex19 + 1;
                    edgeIndex = edgeIndex20;
                    fArr8[edgeIndex19] = 0.01f;
                    int edgeIndex21 = edgeIndex20 + 1;
                    edgeIndex = edgeIndex21;
                    fArr8[edgeIndex20] = edgeX;
                    int edgeIndex22 = edgeIndex21 + 1;
                    edgeIndex = edgeIndex22;
                    fArr8[edgeIndex21] = 0.01f;
                    int edgeIndex23 = edgeIndex22 + 1;
                    edgeIndex = edgeIndex23;
                    fArr8[edgeIndex22] = edgeX + mid;
                    int edgeIndex24 = edgeIndex23 + 1;
                    edgeIndex = edgeIndex24;
                    fArr8[edgeIndex23] = 0.01f;
                    int edgeIndex25 = edgeIndex24 + 1;
                    edgeIndex = edgeIndex25;
                    fArr8[edgeIndex24] = edgeX + mid;
                    edgeIndex = edgeIndex25 + 1;
                    fArr8[edgeIndex25] = 0.02f;
                    rightEdge = edgeX + mid;
                    rightCount++;
                }
                // Segments of any kind other than 1 or 2 write no edge floats. The walk ends at
                // the null that follows tail.
                cursor = cursor.next;
            } else {
                return;
            }
        }
    }

    /**
     * Records endX and heightB as the latest position and links a new segment at the tail. On an
     * empty list the new segment becomes both head and tail. The segment is marked with state 1.
     * This method does not grow the arrays, so buildGeometry depends on the resize that buildMesh
     * does first.
     */
    public final TrackSegment addSegment(float startX, float endX, float heightA, float heightB, int kind) {
        posX = endX;
        segmentX = endX;
        posY = heightB;
        segmentY = heightB;
        TrackSegment newSegment = new TrackSegment(startX, endX, heightA, heightB, kind);
        if (head == null) {
            head = newSegment;
            newSegment.prev = null;
            tail = head;
        } else {
            tail.next = newSegment;
            newSegment.prev = tail;
            tail = newSegment;
        }
        newSegment.state = 1;
        count++;
        return newSegment;
    }

    final void buildMesh(NodeList leftLine, NodeList rightLine, float startX1, float startX2) {
        // Each node is joined to its next node unless the starting node has type 3, and the last
        // node starts no segment. For example, four left nodes where node 2 has type 3 give only
        // the segments 1→2 and 3→4.
        leftLine.current = leftLine.head;
        while (true) {
            NodeList.Node edgeNode = leftLine.current;
            if (edgeNode == null) {
                break;
            }
            if (edgeNode.type != 3 && leftLine.current.next != null) {
                jointCount = addSegment(leftLine.current.x, leftLine.current.next.x, leftLine.current.z, leftLine.current.next.z, 1).state + jointCount;
            }
            leftLine.current = leftLine.current.next;
        }
        rightLine.current = rightLine.head;
        while (true) {
            NodeList.Node edgeNode2 = rightLine.current;
            if (edgeNode2 != null) {
                if (edgeNode2.type != 3 && rightLine.current.next != null) {
                    // Right segments run from the next node back to the current one, which also
                    // reverses the wall quad's winding. Both heights are lowered by 0.001.
                    jointCount = addSegment(rightLine.current.next.x, rightLine.current.x, rightLine.current.next.z - 0.001f, rightLine.current.z - 0.001f, 2).state + jointCount;
                }
                rightLine.current = rightLine.current.next;
            } else {
                // The arrays are sized for every linked segment, with a minimum of two segments.
                // The indexes are zeroed because buildGeometry writes from the current index, not
                // from 0. With 5 segments this gives 90 vertex, 60 edge and 120 colour floats.
                vertexData = new float[Math.max(36, count * 18)];
                edgeData = new float[Math.max(24, count * 12)];
                colorData = new float[Math.max(48, count * 24)];
                vertexIndex = 0;
                edgeIndex = 0;
                colorIndex = 0;
                buildGeometry(startX1, startX2);
                // Each array is passed whole, so with a single segment the second half of every
                // array stays zero.
                vertexBuffer = AppPaths.createFloatBuffer(vertexData, 4);
                edgeBuffer = AppPaths.createFloatBuffer(edgeData, 4);
                colorBuffer = AppPaths.createFloatBuffer(colorData, 4);
                System.gc();
                return;
            }
        }
    }

    /**
     * A doubly linked node. y is the height at startX and height is the height at endX.
     */
    private final class TrackSegment {
        private final float endX;
        private final float height;
        private final float startX;
        private final float width;
        private final float y;
        private int kind;
        private TrackSegment next;
        private TrackSegment prev;
        private int state = 0;

        private TrackSegment(float startX, float endX, float y, float height, int kind) {
            this.kind = kind;
            this.startX = startX;
            this.endX = endX;
            this.y = y;
            this.height = height;
            // width is endX minus startX and is not clamped, so it is negative when endX is less
            // than startX.
            this.width = endX - startX;
            this.next = null;
        }
    }


}
