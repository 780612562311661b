/*
 * Collects axis-aligned rectangular segments in a linked list and turns them into flat-colored
 * triangle data for drawing. Callers add segments through the add methods. These may adjust the
 * vertical bounds, then prepend each new node to head and widen the minX/maxX range. rebuildMesh
 * walks the list once to total the floats it will write, then fills the shared static vertex and
 * color arrays with optional outline teeth and then a body, and finally passes the filled prefixes
 * to AppPaths.createPartialFloatBuffer. The arrays, the palette and the outline sizes are static,
 * so every instance shares them and each rebuild overwrites the previous one's data.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;

/**
 * Keeps its segment list per instance but draws into class-wide scratch state. The outline choice
 * from the latest constructor and the palette stored by the latest rebuildMesh apply to every
 * instance, so rebuilding one builder after constructing another uses the newer outline setting.
 */
final class MeshBuilder {
    /**
     * Vertex output shared by all builders, three floats (x, y, z) per vertex. The total counted
     * by rebuildMesh must stay within 60000 floats, or the writes throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final float[] vertexData = new float[60000];
    /**
     * Color output that parallels vertexData, with four floats (RGBA) per vertex, so 80000 floats
     * covers exactly the 20000 vertices that vertexData can hold.
     */
    private static final float[] colorData = new float[80000];
    /**
     * Palette root, null until the first constructor runs; that constructor creates it and the
     * derived shade vectors once for the whole class.
     */
    private static Vec3 baseColor;
    /**
     * Set per segment during rebuildMesh's counting pass to its height and width in whole units;
     * after a rebuild they hold the values of the last segment in the list.
     */
    static int cellHeight;
    static int cellWidth;
    /**
     * Assigned the same height and width as cellHeight and cellWidth, in the same pass.
     */
    static int spanHeight;
    static int spanWidth;
    /**
     * Write index into colorData inside each color fill loop; it starts at colorOffset and steps
     * by the per-vertex stride.
     */
    private static int colorCursor;
    /**
     * Totals from rebuildMesh's counting pass; these, not the write offsets, decide how much of
     * each array goes to the buffers.
     */
    static int colorFloats;
    static int vertexFloats;
    /**
     * Base color minus 0.1 per channel, used for the triangle on the endX side of each solid cell.
     */
    private static Vec3 edgeShade;
    /**
     * Set by the latest constructor; it gates the outline pass in rebuildMesh.
     */
    private static boolean outlined;
    private static Vec3 sideColor;
    private static short tileColors;
    private static short tileVerts;
    private static Vec3 topColor;
    /**
     * Floats per unit length of an outlined edge. Two half-unit teeth, each of two triangles, give
     * 12 vertices: 36 vertex floats and 48 color floats. Both are zero when outlines are off,
     * which drops every outline term from the count.
     */
    private static short wallColors;
    private static short wallVerts;
    /**
     * Running write positions in vertexData and colorData, reset to zero at the start of each
     * rebuild.
     */
    private static int vertexOffset;
    private static int colorOffset;
    /**
     * Base color minus 0.3 per channel, used for the triangle on the startY edge of each solid
     * cell.
     */
    private static Vec3 darkShade;
    /**
     * Outline line color from colors[6..8]; it goes to every other outline vertex, alternating
     * with the fill color.
     */
    private static float lineR;
    private static float lineG;
    private static float lineB;
    /**
     * Outline fill color from colors[3..5].
     */
    private static float fillR;
    private static float fillG;
    private static float fillB;
    /**
     * Scratch coordinates that carry the current cell or tooth position between the vertex writes
     * in rebuildMesh.
     */
    private static float midX;
    private static float midY;
    private static float wallX;
    private static float startX;
    private static float endX;
    private static float startY;
    private static float endY;

    /**
     * One rectangle in whole units and a node of a singly linked list. The add methods pass X1/X2
     * as left/right and Y1/Y2 as top/bottom. As an inner class, each node keeps a reference to its
     * builder.
     */
    final class Segment {
        /**
         * Set only through the raised add methods; rebuildMesh does not read it.
         */
        boolean raised;
        final int left;
        final int top;
        final int right;
        final int bottom;
        /**
         * 0 for plain segments, -1 from addDownSegment and 1 from addUpSegment.
         */
        int kind;
        /**
         * Bounds pulled 0.25 inward on every side; for left 2 and right 5 this gives 2.25 and
         * 4.75. rebuildMesh uses only insetRight, for the right edge of the flat quad.
         */
        float insetLeft;
        float insetTop;
        float insetRight;
        float insetBottom;
        /**
         * Select the outline edges rebuildMesh draws: hasRoof along bottom, hasSpikes along top
         * (only when top > 0), and the two walls along left and right.
         */
        boolean hasRoof;
        boolean hasSpikes;
        boolean hasLeftWall;
        boolean hasRightWall;
        /**
         * Next node toward older segments, since new nodes are prepended.
         */
        Segment next;

        /**
         * Builds a segment with all four outline edges enabled.
         */
        Segment(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.insetLeft = (float) left + 0.25f;
            this.insetRight = (float) right - 0.25f;
            this.insetTop = (float) top + 0.25f;
            this.insetBottom = (float) bottom - 0.25f;
            this.hasRoof = true;
            this.hasSpikes = true;
            this.hasLeftWall = true;
            this.hasRightWall = true;
            this.next = null;
        }

        /**
         * Same bounds as the four-argument form, but with explicit edge flags. hasRoof is boxed,
         * so a null argument throws NullPointerException at booleanValue.
         */
        Segment(int left, int right, int top, int bottom, Boolean hasRoof, boolean hasSpikes, boolean hasLeftWall, boolean hasRightWall) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.insetLeft = (float) left + 0.25f;
            this.insetRight = (float) right - 0.25f;
            this.insetTop = (float) top + 0.25f;
            this.insetBottom = (float) bottom - 0.25f;
            // These defaults are replaced by the arguments a few lines below.
            this.hasRoof = true;
            this.hasSpikes = true;
            this.hasLeftWall = true;
            this.hasRightWall = true;
            this.hasRoof = hasRoof.booleanValue();
            this.hasSpikes = hasSpikes;
            this.hasLeftWall = hasLeftWall;
            this.hasRightWall = hasRightWall;
            this.next = null;
        }
    }

    /**
     * Views produced by the last rebuildMesh; null until it has run.
     */
    FloatBuffer colorBuffer;
    /**
     * Leftmost X1 and rightmost X2 across the added segments; the sentinels 99999 and -999 remain
     * if nothing has been added.
     */
    int minX = 99999;
    int maxX = -999;
    /**
     * Newest segment. The list runs newest to oldest, so rebuildMesh emits segments in reverse
     * order of addition.
     */
    Segment head;
    /**
     * Walk pointer reused by every pass of rebuildMesh; it is null when a pass finishes.
     */
    Segment cursor;
    Segment lastAdded;
    FloatBuffer vertexBuffer;
    /**
     * Counts added segments; the raised variants increment it once, through the method they
     * delegate to.
     */
    int segmentCount = 0;
    /**
     * Vertices written by the last rebuild, equal to vertexFloats / 3.
     */
    int vertexCount = 0;

    /**
     * Sets the class-wide outline mode and sizes, and creates the palette only on first use.
     */
    MeshBuilder(boolean outline) {
        outlined = outline;
        if (outline) {
            tileVerts = (short) 72;
            wallVerts = (short) 36;
            tileColors = (short) 96;
            wallColors = (short) 48;
        } else {
            tileColors = (short) 0;
            wallColors = (short) 0;
            wallVerts = (short) 0;
            tileVerts = (short) 0;
        }
        // Only the first instance builds the palette; later instances keep whatever values the
        // last rebuildMesh stored. With the 0.5 gray default, the side shade is 0.25, the edge
        // shade 0.4 and the dark shade 0.2 per channel.
        if (baseColor == null) {
            baseColor = new Vec3(0.5f, 0.5f, 0.5f);
            topColor = new Vec3(baseColor.x, baseColor.y, baseColor.z);
            sideColor = new Vec3(baseColor.x - 0.25f, baseColor.y - 0.25f, baseColor.z - 0.25f);
            edgeShade = new Vec3(baseColor.x - 0.1f, baseColor.y - 0.1f, baseColor.z - 0.1f);
            darkShade = new Vec3(baseColor.x - 0.3f, baseColor.y - 0.3f, baseColor.z - 0.3f);
        }
        // A new builder starts with an empty list; the shared arrays are not cleared here.
        this.head = null;
        this.cursor = null;
    }

    /**
     * Adds a plain segment and returns it. When threshold is positive, the vertical bounds are
     * adjusted first. A Y1 below threshold drops to 0. A segment with Y2 under 2 and width under 2
     * gets Y2 = 2. Otherwise a Y2 of 10 or 11 becomes 12. Example with threshold 5: X1 0, X2 1, Y1
     * 3, Y2 1 becomes Y1 0, Y2 2.
     */
    final Segment addSegment(int X1, int X2, int Y1, int Y2, int threshold) {
        if (threshold > 0) {
            if (Y1 < threshold) {
                Y1 = 0;
            }
            // The height test reads the raw Y2, not Y2 - Y1. For X1 4, X2 5, Y2 1, both the width
            // 1 and the Y2 below 2 fall short, so the else branch sets Y2 to 2.
            if (Y2 >= 2 || X2 - X1 >= 2) {
                if (Y2 > 9 && Y2 < 12) {
                    Y2 = 12;
                }
            } else {
                Y2 = 2;
            }
        }
        // Widens the builder's horizontal extent; these add methods are where minX and maxX get
        // updated.
        if (X1 < this.minX) {
            this.minX = X1;
        }
        if (X2 > this.maxX) {
            this.maxX = X2;
        }
        Segment n = new Segment(X1, X2, Y1, Y2);
        this.lastAdded = n;
        // Prepending takes constant time and puts the new node first in every rebuild pass.
        n.next = this.head;
        this.head = n;
        this.segmentCount++;
        return this.lastAdded;
    }

    /**
     * Same adjustment, extent update and insertion as addSegment; in addition it sets the node's
     * kind to -1.
     */
    final Segment addDownSegment(int X1, int X2, int Y1, int Y2, int threshold) {
        if (threshold > 0) {
            if (Y1 < threshold) {
                Y1 = 0;
            }
            if (Y2 >= 2 || X2 - X1 >= 2) {
                if (Y2 > 9 && Y2 < 12) {
                    Y2 = 12;
                }
            } else {
                Y2 = 2;
            }
        }
        if (X1 < this.minX) {
            this.minX = X1;
        }
        if (X2 > this.maxX) {
            this.maxX = X2;
        }
        Segment n = new Segment(X1, X2, Y1, Y2);
        this.lastAdded = n;
        n.next = this.head;
        this.head = n;
        this.lastAdded.kind = -1;
        this.segmentCount++;
        return this.lastAdded;
    }

    /**
     * Same as addSegment except that kind becomes 1.
     */
    final Segment addUpSegment(int X1, int X2, int Y1, int Y2, int threshold) {
        if (threshold > 0) {
            if (Y1 < threshold) {
                Y1 = 0;
            }
            if (Y2 >= 2 || X2 - X1 >= 2) {
                if (Y2 > 9 && Y2 < 12) {
                    Y2 = 12;
                }
            } else {
                Y2 = 2;
            }
        }
        if (X1 < this.minX) {
            this.minX = X1;
        }
        if (X2 > this.maxX) {
            this.maxX = X2;
        }
        Segment n = new Segment(X1, X2, Y1, Y2);
        this.lastAdded = n;
        n.next = this.head;
        this.head = n;
        this.lastAdded.kind = 1;
        this.segmentCount++;
        return this.lastAdded;
    }

    /**
     * Like addSegment, but the caller chooses the outline edges; roof is boxed to fit the
     * eight-argument Segment constructor.
     */
    final Segment addSegmentFlags(int X1, int X2, int Y1, int Y2, int threshold, boolean roof, boolean spikes, boolean lwall, boolean rwall) {
        if (threshold > 0) {
            if (Y1 < threshold) {
                Y1 = 0;
            }
            if (Y2 >= 2 || X2 - X1 >= 2) {
                if (Y2 > 9 && Y2 < 12) {
                    Y2 = 12;
                }
            } else {
                Y2 = 2;
            }
        }
        if (X1 < this.minX) {
            this.minX = X1;
        }
        if (X2 > this.maxX) {
            this.maxX = X2;
        }
        Segment n = new Segment(X1, X2, Y1, Y2, Boolean.valueOf(roof), spikes, lwall, rwall);
        this.lastAdded = n;
        n.next = this.head;
        this.head = n;
        this.segmentCount++;
        return this.lastAdded;
    }

    /**
     * Delegates to addSegment, so the adjustment, extent and count updates happen there, and then
     * flags the node raised.
     */
    final Segment addRaisedSegment(int X1, int X2, int Y1, int Y2, int threshold) {
        this.lastAdded = addSegment(X1, X2, Y1, Y2, threshold);
        this.lastAdded.raised = true;
        return this.lastAdded;
    }

    /**
     * Delegates to addSegmentFlags. rwall is a Boolean unboxed on that call, so a null rwall
     * throws NullPointerException before any segment is added.
     */
    final Segment addRaisedSegmentFlags(int X1, int X2, int Y1, int Y2, int threshold, boolean roof, boolean spikes, boolean lwall, Boolean rwall) {
        this.lastAdded = addSegmentFlags(X1, X2, Y1, Y2, threshold, roof, spikes, lwall, rwall);
        this.lastAdded.raised = true;
        return this.lastAdded;
    }

    /**
     * Regenerates all geometry from the current list. colors needs at least nine floats: base RGB
     * at 0..2, outline fill at 3..5 and outline line at 6..8. solid chooses four shaded triangles
     * per unit cell instead of one flat quad per segment; a null solid throws at its first
     * unboxing. The results land in vertexBuffer, colorBuffer and vertexCount.
     */
    final void rebuildMesh(Boolean solid, float[] colors) {
        baseColor.x = colors[0];
        baseColor.y = colors[1];
        baseColor.z = colors[2];
        // From here on, topColor is the same object as baseColor, so both change together on later
        // rebuilds.
        topColor = baseColor;
        // Shades are plain offsets from the base with no clamping; a base of 0.2 gives a dark
        // shade of -0.1.
        sideColor.x = baseColor.x - 0.25f;
        sideColor.y = baseColor.y - 0.25f;
        sideColor.z = baseColor.z - 0.25f;
        edgeShade.x = baseColor.x - 0.1f;
        edgeShade.y = baseColor.y - 0.1f;
        edgeShade.z = baseColor.z - 0.1f;
        darkShade.x = baseColor.x - 0.3f;
        darkShade.y = baseColor.y - 0.3f;
        darkShade.z = baseColor.z - 0.3f;
        fillR = colors[3];
        fillG = colors[4];
        fillB = colors[5];
        lineR = colors[6];
        lineG = colors[7];
        lineB = colors[8];
        // All four counters restart at zero, so each rebuild overwrites the shared arrays from the
        // start.
        vertexOffset = 0;
        colorOffset = 0;
        vertexFloats = 0;
        colorFloats = 0;
        // Count the vertex and color floats every segment will emit
        this.cursor = this.head;
        while (true) {
            Segment segment = this.cursor;
            if (segment == null) {
                break;
            }
            // Height and width in whole units, taken from the integer bounds.
            int yH = segment.bottom - segment.top;
            spanHeight = yH;
            spanWidth = segment.right - segment.left;
            cellWidth = spanWidth;
            cellHeight = yH;
            int length;
            int colorLength;
            // A solid cell emits 4 triangles of 3 vertices, which is 36 vertex floats and 48 color
            // floats per unit cell. The flat form is two triangles (18 and 24 floats) whatever the
            // segment's size.
            if (solid.booleanValue()) {
                length = cellWidth * cellHeight * 36;
                colorLength = cellWidth * cellHeight * 48;
            } else {
                length = 18;
                colorLength = 24;
            }
            // Outline terms follow the same flags the outline pass tests. Example, solid and
            // outlined, with left 0, right 3, top 2, bottom 4 and all flags set: 216 + 108 + 108 +
            // 72 + 72 = 576 vertex floats and 288 + 144 + 144 + 96 + 96 = 768 color floats.
            if (this.cursor.hasRoof) {
                vertexFloats += wallVerts * cellWidth;
                colorFloats += cellWidth * wallColors;
            }
            // Spikes count only when top > 0, the same test the outline pass applies before
            // drawing them.
            if (this.cursor.hasSpikes && this.cursor.top > 0) {
                vertexFloats += wallVerts * cellWidth;
                colorFloats += cellWidth * wallColors;
            }
            if (this.cursor.hasLeftWall) {
                vertexFloats += cellHeight * wallVerts;
                colorFloats += cellHeight * wallColors;
            }
            if (this.cursor.hasRightWall) {
                vertexFloats += cellHeight * wallVerts;
                colorFloats += cellHeight * wallColors;
            }
            vertexFloats += length;
            colorFloats += colorLength;
            this.cursor = this.cursor.next;
        }
        // Outline teeth along each enabled edge, two triangles per half unit
        if (outlined) {
            this.cursor = this.head;
            while (this.cursor != null) {
                startX = this.cursor.left;
                // Steps in half units from left while still below right, so width w gives 2w
                // steps, matching the 36w floats counted. The hasRoof test sits inside this loop,
                // so with roof disabled the loop still runs but writes nothing.
                while (startX < this.cursor.right) {
                    if (this.cursor.hasRoof) {
                        float sx = startX;
                        // Roof teeth sit on the bottom edge and point toward bottom + 0.5.
                        int sy = this.cursor.bottom;
                        float syF = (float) sy;
                        endY = syF;
                        float[] fArr = vertexData;
                        int vi = vertexOffset;
                        fArr[vi] = sx;
                        fArr[vi + 1] = syF;
                        // Outer triangle of the tooth, at z -0.496.
                        fArr[vi + 2] = -0.496f;
                        fArr[vi + 3] = sx + 0.5f;
                        fArr[vi + 4] = syF;
                        fArr[vi + 5] = -0.496f;
                        fArr[vi + 6] = sx + 0.25f;
                        fArr[vi + 7] = sy + 0.5f;
                        fArr[vi + 8] = -0.496f;
                        vi += 9;
                        vertexOffset = vi;
                        // Inner triangle at z -0.427, narrowed by 0.05 on each side, with its tip
                        // at bottom + 0.4.
                        fArr[vi] = 0.05f + sx;
                        fArr[vi + 1] = syF;
                        fArr[vi + 2] = -0.427f;
                        fArr[vi + 3] = 0.45f + sx;
                        fArr[vi + 4] = syF;
                        fArr[vi + 5] = -0.427f;
                        fArr[vi + 6] = sx + 0.25f;
                        fArr[vi + 7] = sy - 0.1f + 0.5f;
                        fArr[vi + 8] = -0.427f;
                        vertexOffset = vi + 9;
                        // Six vertices of color, eight floats per step: one RGBA in the line
                        // color, then one in the fill color, so the vertices alternate line, fill,
                        // line, fill, line, fill.
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 24) {
                            fArr = colorData;
                            fArr[colorCursor] = lineR;
                            fArr[colorCursor + 1] = lineG;
                            fArr[colorCursor + 2] = lineB;
                            fArr[colorCursor + 3] = 1.0f;
                            fArr[colorCursor + 4] = fillR;
                            fArr[colorCursor + 5] = fillG;
                            fArr[colorCursor + 6] = fillB;
                            fArr[colorCursor + 7] = 1.0f;
                            colorCursor += 8;
                        }
                        // Moves past the 24 color floats just written; colorCursor only walked
                        // over them.
                        colorOffset += 24;
                    }
                    startX += 0.5f;
                }
                // Spikes run along the top edge and point toward top - 0.5. They are skipped when
                // top is 0 or below, as in the count.
                if (this.cursor.hasSpikes && this.cursor.top > 0.0f) {
                    startX = this.cursor.left;
                    while (startX < this.cursor.right) {
                        float sx = startX;
                        int sy2 = this.cursor.top;
                        float syF2 = (float) sy2;
                        endY = syF2;
                        float[] fArr2 = vertexData;
                        int vi2 = vertexOffset;
                        fArr2[vi2] = sx;
                        fArr2[vi2 + 1] = syF2;
                        fArr2[vi2 + 2] = -0.496f;
                        fArr2[vi2 + 3] = sx + 0.25f;
                        fArr2[vi2 + 4] = sy2 - 0.5f;
                        fArr2[vi2 + 5] = -0.496f;
                        fArr2[vi2 + 6] = sx + 0.5f;
                        fArr2[vi2 + 7] = syF2;
                        fArr2[vi2 + 8] = -0.496f;
                        vi2 += 9;
                        vertexOffset = vi2;
                        // Inner spike, inset 0.05 at each side, with its tip at top - 0.4 and z
                        // -0.427.
                        fArr2[vi2] = sx + 0.05f;
                        fArr2[vi2 + 1] = syF2;
                        fArr2[vi2 + 2] = -0.427f;
                        fArr2[vi2 + 3] = sx + 0.25f;
                        fArr2[vi2 + 4] = sy2 + 0.1f - 0.5f;
                        fArr2[vi2 + 5] = -0.427f;
                        fArr2[vi2 + 6] = sx + 0.45f;
                        fArr2[vi2 + 7] = syF2;
                        fArr2[vi2 + 8] = -0.427f;
                        vertexOffset = vi2 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 24) {
                            fArr2 = colorData;
                            fArr2[colorCursor] = lineR;
                            fArr2[colorCursor + 1] = lineG;
                            fArr2[colorCursor + 2] = lineB;
                            fArr2[colorCursor + 3] = 1.0f;
                            fArr2[colorCursor + 4] = fillR;
                            fArr2[colorCursor + 5] = fillG;
                            fArr2[colorCursor + 6] = fillB;
                            fArr2[colorCursor + 7] = 1.0f;
                            colorCursor += 8;
                        }
                        colorOffset += 24;
                        startX += 0.5f;
                    }
                }
                // Left wall teeth lie on x = left and point to left - 0.5.
                if (this.cursor.hasLeftWall) {
                    float sy3 = (float) this.cursor.top;
                    // Half-unit steps from top while at most bottom - 0.5, so height h gives 2h
                    // teeth; for top 2 and bottom 4 the teeth start at 2, 2.5, 3 and 3.5.
                    while (sy3 <= this.cursor.bottom - 0.5f) {
                        startY = sy3;
                        float sx2 = this.cursor.left;
                        startX = sx2;
                        float[] fArr3 = vertexData;
                        int vi3 = vertexOffset;
                        fArr3[vi3] = sx2;
                        fArr3[vi3 + 1] = sy3;
                        fArr3[vi3 + 2] = -0.496f;
                        fArr3[vi3 + 3] = sx2;
                        fArr3[vi3 + 4] = sy3 + 0.5f;
                        fArr3[vi3 + 5] = -0.496f;
                        fArr3[vi3 + 6] = sx2 - 0.5f;
                        fArr3[vi3 + 7] = sy3 + 0.25f;
                        fArr3[vi3 + 8] = -0.496f;
                        vi3 += 9;
                        vertexOffset = vi3;
                        // Inner triangle, shortened by 0.05 at each end and reaching to left -
                        // 0.45.
                        fArr3[vi3] = sx2;
                        fArr3[vi3 + 1] = sy3 + 0.05f;
                        fArr3[vi3 + 2] = -0.427f;
                        fArr3[vi3 + 3] = sx2;
                        fArr3[vi3 + 4] = sy3 + 0.45f;
                        fArr3[vi3 + 5] = -0.427f;
                        fArr3[vi3 + 6] = sx2 - 0.45f;
                        fArr3[vi3 + 7] = sy3 + 0.25f;
                        fArr3[vi3 + 8] = -0.427f;
                        vertexOffset = vi3 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 24) {
                            float[] fArr4 = colorData;
                            fArr4[colorCursor] = lineR;
                            fArr4[colorCursor + 1] = lineG;
                            fArr4[colorCursor + 2] = lineB;
                            fArr4[colorCursor + 3] = 1.0f;
                            fArr4[colorCursor + 4] = fillR;
                            fArr4[colorCursor + 5] = fillG;
                            fArr4[colorCursor + 6] = fillB;
                            fArr4[colorCursor + 7] = 1.0f;
                            colorCursor += 8;
                        }
                        colorOffset += 24;
                        sy3 += 0.5f;
                    }
                }
                // The right wall is the mirror of the left one, on x = right and pointing to right
                // + 0.5.
                if (this.cursor.hasRightWall) {
                    float sy4 = (float) this.cursor.top;
                    while (sy4 <= this.cursor.bottom - 0.5f) {
                        startY = sy4;
                        float sx3 = this.cursor.right;
                        wallX = sx3;
                        float[] fArr5 = vertexData;
                        int vi4 = vertexOffset;
                        fArr5[vi4] = sx3;
                        fArr5[vi4 + 1] = sy4;
                        fArr5[vi4 + 2] = -0.496f;
                        fArr5[vi4 + 3] = sx3 + 0.5f;
                        fArr5[vi4 + 4] = sy4 + 0.25f;
                        fArr5[vi4 + 5] = -0.496f;
                        fArr5[vi4 + 6] = sx3;
                        fArr5[vi4 + 7] = sy4 + 0.5f;
                        fArr5[vi4 + 8] = -0.496f;
                        vi4 += 9;
                        vertexOffset = vi4;
                        fArr5[vi4] = sx3;
                        fArr5[vi4 + 1] = sy4 + 0.05f;
                        fArr5[vi4 + 2] = -0.427f;
                        fArr5[vi4 + 3] = sx3 + 0.45f;
                        fArr5[vi4 + 4] = sy4 + 0.25f;
                        fArr5[vi4 + 5] = -0.427f;
                        fArr5[vi4 + 6] = sx3;
                        fArr5[vi4 + 7] = sy4 + 0.45f;
                        fArr5[vi4 + 8] = -0.427f;
                        vertexOffset = vi4 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 24) {
                            float[] fArr4 = colorData;
                            fArr4[colorCursor] = lineR;
                            fArr4[colorCursor + 1] = lineG;
                            fArr4[colorCursor + 2] = lineB;
                            fArr4[colorCursor + 3] = 1.0f;
                            fArr4[colorCursor + 4] = fillR;
                            fArr4[colorCursor + 5] = fillG;
                            fArr4[colorCursor + 6] = fillB;
                            fArr4[colorCursor + 7] = 1.0f;
                            colorCursor += 8;
                        }
                        colorOffset += 24;
                        sy4 += 0.5f;
                    }
                }
                this.cursor = this.cursor.next;
            }
        }
        // The body is written after any outline data, at z -0.401, so its vertices follow the
        // outline vertices in both arrays.
        if (solid.booleanValue()) {
            // Each unit cell is split into four shaded triangles meeting at its center
            this.cursor = this.head;
            while (this.cursor != null) {
                float sy5 = (float) this.cursor.top;
                // Rows of unit height from top through bottom - 1; a segment whose bottom equals
                // its top gets no rows, in line with its zero count.
                while (sy5 <= this.cursor.bottom - 1) {
                    startY = sy5;
                    endY = sy5 + 1.0f;
                    midY = sy5 + 0.5f;
                    float nextX;
                    // Columns from left through right - 1 give width × height cells; a 3 × 2
                    // segment has 6 cells and 216 vertex floats.
                    for (float sx4 = (float) this.cursor.left; sx4 <= this.cursor.right - 1; sx4 = nextX) {
                        startX = sx4;
                        nextX = sx4 + 1.0f;
                        endX = nextX;
                        midX = sx4 + 0.5f;
                        float[] fArr6 = vertexData;
                        int vi5 = vertexOffset;
                        // First triangle joins the startY edge to the cell center and is colored
                        // darkShade.
                        fArr6[vi5] = nextX;
                        fArr6[vi5 + 1] = startY;
                        fArr6[vi5 + 2] = -0.401f;
                        fArr6[vi5 + 3] = midX;
                        fArr6[vi5 + 4] = midY;
                        fArr6[vi5 + 5] = -0.401f;
                        fArr6[vi5 + 6] = sx4;
                        fArr6[vi5 + 7] = startY;
                        fArr6[vi5 + 8] = -0.401f;
                        vertexOffset = vi5 + 9;
                        colorCursor = colorOffset;
                        // Three vertices at four floats each.
                        while (colorCursor < colorOffset + 12) {
                            float[] fArr7 = colorData;
                            fArr7[colorCursor] = darkShade.x;
                            fArr7[colorCursor + 1] = darkShade.y;
                            fArr7[colorCursor + 2] = darkShade.z;
                            fArr7[colorCursor + 3] = 1.0f;
                            colorCursor += 4;
                        }
                        colorOffset += 12;
                        fArr6 = vertexData;
                        vi5 = vertexOffset;
                        // Second triangle joins the center to the endX edge and is colored
                        // edgeShade.
                        fArr6[vi5] = midX;
                        fArr6[vi5 + 1] = midY;
                        fArr6[vi5 + 2] = -0.401f;
                        fArr6[vi5 + 3] = endX;
                        fArr6[vi5 + 4] = startY;
                        fArr6[vi5 + 5] = -0.401f;
                        fArr6[vi5 + 6] = endX;
                        fArr6[vi5 + 7] = endY;
                        fArr6[vi5 + 8] = -0.401f;
                        vertexOffset = vi5 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 12) {
                            float[] fArr7 = colorData;
                            fArr7[colorCursor] = edgeShade.x;
                            fArr7[colorCursor + 1] = edgeShade.y;
                            fArr7[colorCursor + 2] = edgeShade.z;
                            fArr7[colorCursor + 3] = 1.0f;
                            colorCursor += 4;
                        }
                        colorOffset += 12;
                        fArr6 = vertexData;
                        vi5 = vertexOffset;
                        // Third triangle covers the endY edge in topColor, which is the base color
                        // object itself.
                        fArr6[vi5] = midX;
                        fArr6[vi5 + 1] = midY;
                        fArr6[vi5 + 2] = -0.401f;
                        fArr6[vi5 + 3] = endX;
                        fArr6[vi5 + 4] = endY;
                        fArr6[vi5 + 5] = -0.401f;
                        fArr6[vi5 + 6] = startX;
                        fArr6[vi5 + 7] = endY;
                        fArr6[vi5 + 8] = -0.401f;
                        vertexOffset = vi5 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 12) {
                            float[] fArr7 = colorData;
                            fArr7[colorCursor] = topColor.x;
                            fArr7[colorCursor + 1] = topColor.y;
                            fArr7[colorCursor + 2] = topColor.z;
                            fArr7[colorCursor + 3] = 1.0f;
                            colorCursor += 4;
                        }
                        colorOffset += 12;
                        fArr6 = vertexData;
                        vi5 = vertexOffset;
                        // Fourth triangle covers the startX edge and is colored sideColor.
                        fArr6[vi5] = startX;
                        fArr6[vi5 + 1] = startY;
                        fArr6[vi5 + 2] = -0.401f;
                        fArr6[vi5 + 3] = midX;
                        fArr6[vi5 + 4] = midY;
                        fArr6[vi5 + 5] = -0.401f;
                        fArr6[vi5 + 6] = startX;
                        fArr6[vi5 + 7] = endY;
                        fArr6[vi5 + 8] = -0.401f;
                        vertexOffset = vi5 + 9;
                        colorCursor = colorOffset;
                        while (colorCursor < colorOffset + 12) {
                            float[] fArr7 = colorData;
                            fArr7[colorCursor] = sideColor.x;
                            fArr7[colorCursor + 1] = sideColor.y;
                            fArr7[colorCursor + 2] = sideColor.z;
                            fArr7[colorCursor + 3] = 1.0f;
                            colorCursor += 4;
                        }
                        colorOffset += 12;
                    }
                    sy5 += 1.0f;
                }
                this.cursor = this.cursor.next;
            }
        } else {
            // A single flat quad per segment
            this.cursor = this.head;
            while (this.cursor != null) {
                // Flat quad from (left, top) to (endX, bottom), built as two triangles that are
                // both in topColor.
                float sy6 = this.cursor.top;
                startY = sy6;
                float sx6 = this.cursor.left;
                startX = sx6;
                // endX is insetRight + 0.24, which is right - 0.01; for right 5 it is 4.99.
                float ex = endX = this.cursor.insetRight + 0.24f;
                midX = sx6 + 0.5f;
                float[] fArr8 = vertexData;
                int vi6 = vertexOffset;
                fArr8[vi6] = ex;
                fArr8[vi6 + 1] = sy6;
                fArr8[vi6 + 2] = -0.401f;
                fArr8[vi6 + 3] = sx6;
                fArr8[vi6 + 4] = this.cursor.bottom;
                fArr8[vi6 + 5] = -0.401f;
                fArr8[vi6 + 6] = sx6;
                fArr8[vi6 + 7] = sy6;
                fArr8[vi6 + 8] = -0.401f;
                vertexOffset = vi6 + 9;
                colorCursor = colorOffset;
                while (colorCursor < colorOffset + 12) {
                    float[] fArr7 = colorData;
                    fArr7[colorCursor] = topColor.x;
                    fArr7[colorCursor + 1] = topColor.y;
                    fArr7[colorCursor + 2] = topColor.z;
                    fArr7[colorCursor + 3] = 1.0f;
                    colorCursor += 4;
                }
                colorOffset += 12;
                fArr8 = vertexData;
                vi6 = vertexOffset;
                // Second triangle completes the rectangle with the corner at endX and bottom.
                fArr8[vi6] = endX;
                fArr8[vi6 + 1] = startY;
                fArr8[vi6 + 2] = -0.401f;
                fArr8[vi6 + 3] = endX;
                int segBottom = this.cursor.bottom;
                fArr8[vi6 + 4] = segBottom;
                fArr8[vi6 + 5] = -0.401f;
                fArr8[vi6 + 6] = startX;
                fArr8[vi6 + 7] = segBottom;
                fArr8[vi6 + 8] = -0.401f;
                vertexOffset = vi6 + 9;
                colorCursor = colorOffset;
                while (colorCursor < colorOffset + 12) {
                    float[] fArr7 = colorData;
                    fArr7[colorCursor] = topColor.x;
                    fArr7[colorCursor + 1] = topColor.y;
                    fArr7[colorCursor + 2] = topColor.z;
                    fArr7[colorCursor + 3] = 1.0f;
                    colorCursor += 4;
                }
                colorOffset += 12;
                this.cursor = this.cursor.next;
            }
        }
        // The buffers take the counted totals, which match the written offsets as long as the
        // counting and drawing loops apply the same rules.
        int i4 = vertexFloats;
        // Three floats per vertex, so 576 floats give 192 vertices.
        vertexCount = i4 / 3;
        // The lengths passed to AppPaths.createPartialFloatBuffer are the filled prefix lengths,
        // not the array sizes.
        this.vertexBuffer = AppPaths.createPartialFloatBuffer(vertexData, 4, i4);
        this.colorBuffer = AppPaths.createPartialFloatBuffer(colorData, 4, colorFloats);
    }
}
