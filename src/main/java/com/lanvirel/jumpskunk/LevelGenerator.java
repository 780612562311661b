/*
 * Builds a level as a doubly linked list of Segment objects and fills each one with blocks from
 * weighted random patterns or fixed layouts. addSegment creates each Segment, whose constructor
 * lays out surface vertices and colours, builds a TrackMesh joined to the previous segment,
 * creates two Walls, generates blocks through build and optionally adds Bounds; renderAll and
 * renderLimited later regenerate blocks, while sampleHeights, rewind and updateSegments walk the
 * list. Blocks come from one static Random reseeded in build with the level seed plus the segment
 * index times 1000, so rebuilding a segment with the same style and pattern-reuse state repeats
 * its layout. All layout helpers share static scratch fields (positions, sizes, loop counters,
 * toggles, columnIndex), so several depend on values left by earlier calls and must not be
 * interleaved. setSeed and setView must run before addSegment, because each constructor copies the
 * seed, the Wall id counter and the view values at that moment.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * Procedurally generate the game levels
 */
final class LevelGenerator {
    /* level generation working variables */
    static Segment currentSegment;
    /**
     * Set to 0 only by renderLimited; layoutPillars, layoutBars, layoutTowers, layoutRamps and
     * layoutWaves each add 1 per call, so from the third such segment on they take their
     * columnIndex-dependent branch, and renderLimited switches to style 5 once it reaches 4.
     */
    private static int columnIndex; // column counter shared by the numbered layouts
    /**
     * Read and reset by layoutAlternating, where it swaps the odd-numbered blocks between a 5 to 9
     * and a 0 to 9 height draw.
     */
    private static boolean toggleB; // used to alternate some generation
    /**
     * Starts true; layoutAlternating resets it on every call, but layoutBrackets only flips it per
     * bar, so the low/high bar order there continues from whatever the previous call left.
     */
    private static boolean toggleA = true; // used to alternate some generation
    /**
     * Layouts fill a prefix of this array with x positions, absolute (left already added) or
     * relative to left depending on the layout; pickSeparated stores 50000 for an entry it could
     * not place. Entries past the prefix keep values from earlier layouts.
     */
    private final static int[] positions = new int[20]; // working x start positions used during level generation
    /**
     * Per-block heights and size steps written by layoutStaircase, layoutBlocks, layoutCorridor,
     * layoutMoats and layoutTiers; layoutTiers with 14 pieces reaches entry 13 of the 20.
     */
    private final static int[] sizes = new int[20]; // working widths and heights used during level generation
    /**
     * build calls setSeed on it before every layout, so each segment's draws restart from its own
     * seed value instead of continuing from the previous segment's.
     */
    private final static Random rng = new Random(); // Single Random instance for use in Random level generation.
    // Reuse for consistency of seeds.
    static boolean reusePattern; // Flag for use in Random block pattern selection to allow next block pattern to be
    // same as previous block pattern.
    static int lastPattern; // store previous block pattern for use in Random block pattern selection to support
    // reuse.
    private static boolean active = true; // true while a picked block position overlaps an existing block
    /**
     * layoutWaveBlocks flips it per block without resetting it, so its low/high alternation
     * carries across segments; layoutScattered sets it true at its start and flips it per draw to
     * alternate wide and narrow height ranges.
     */
    private static boolean toggleC; // used to alternate some generation
    /**
     * setSeed restarts this at the level seed. Each Segment constructor then takes two consecutive
     * values, one for each Wall.
     */
    private static long nextId;
    /**
     * Static cursor that overlapsExisting moves along the next links of a MeshBuilder piece list.
     */
    private static MeshBuilder.Segment hitCursor; // pointer to a MeshSegment used for overlap checking
    /**
     * Tint colour from the first three entries of the colours given to buildMesh; static, so it
     * holds the values of the most recent buildMesh call on any segment.
     */
    private static float tintR;
    private static float tintG;
    private static float tintB;
    /**
     * Read in addSegment from the previous segment's TrackMesh and handed to the new Segment as
     * edgeLow; the head segment gets 0.25 instead.
     */
    private static float anchorX;
    /**
     * Same as anchorX, but taken from the previous TrackMesh's rightEdge and handed over as
     * edgeHigh.
     */
    private static float anchorY;
    /**
     * Left end of the widened test range in overlapsExisting, and also the running x cursor that
     * layoutBlocks advances block by block.
     */
    private static int xLeft;
    /**
     * Shared by layoutSteps, where it is the running block x, and overlapsExisting, where it is
     * the right end of the widened test range.
     */
    private static int xStart;
    /**
     * Stop x for layoutSteps, 79 past the segment's left; once xStart reaches it the remaining
     * steps become fixed 2-wide posts.
     */
    private static int xEnd;
    /**
     * Widened lower y edge in overlapsExisting; layoutAlternating also reuses it as each block's
     * bottom height.
     */
    private static int yLow;
    /**
     * Widened upper y edge in overlapsExisting.
     */
    private static int yHigh;
    /**
     * Counts conflicting comparisons in pickSeparated; at 20 the current entry is given up.
     */
    private static int sizeStep;
    /**
     * Running x offset from left in layoutGaps, layoutDoubles, layoutPulses and layoutLanes, set
     * by layoutTriples, and the inner step counter in layoutCeilings.
     */
    private static int gapStart;
    /**
     * Run half width in layoutGaps, layoutDoubles and layoutPulses; number of hanging steps in
     * layoutCeilings.
     */
    private static int gapSize;
    /**
     * Block height or extra width drawn by many layouts; layoutDashes also uses it in its loop
     * step.
     */
    private static int width;
    /**
     * Number of blocks or positions a layout asks for; scatterBlocks also passes it to
     * pickSeparated as the minimum distance.
     */
    private static int pieceCount;
    /**
     * Small random shift in layoutRows, layoutCeilings and layoutPegs, and the extra width and
     * spacing in layoutCrates.
     */
    private static int offset;
    /**
     * Per-segment random parameter in layoutRows, layoutCeilings, layoutWaveBlocks, layoutArches
     * and layoutBridge; its meaning differs per layout.
     */
    private static int style;
    /**
     * Loop index for many layouts and also the outer loop index of pickSeparated, so any value a
     * caller keeps in it is overwritten when pickSeparated runs.
     */
    private static int rowIndex;
    /**
     * Platform type in scatterBlocks, run shape in layoutGaps, gap term in layoutPulses, and the
     * inner loop index of pickSeparated.
     */
    private static int choice;
    /**
     * Distance from one run start to the next in layoutGaps.
     */
    private static int gapSpacing;
    /**
     * Pattern number chosen by pickPattern; copied into lastPattern after its layout has run.
     */
    private static int pattern;
    /**
     * Scratch value; layoutDashes uses it as its loop variable and layoutCorridor as the x offset
     * of its second group.
     */
    private static int count;
    /**
     * Drives layoutRows, layoutCeilings, layoutCorridor and the fixed-spacing layouts.
     */
    private static int slotA; // loop index
    /**
     * Also the inner loop index of pickSpaced and a random height step in layoutBlocks.
     */
    private static int slotB; // loop index
    /**
     * placeRun, placeSpike and pickSpaced all run their loops on slotC, so a caller must not be
     * iterating on slotC while calling them; layoutBlocks also uses it as a random index into
     * positions and sizes.
     */
    private static int slotC; // loop index
    /**
     * Used only by layoutAlternating.
     */
    private static int slotD; // loop index
    /**
     * Set by each Segment constructor: true when the 33-vertex surface layout was built, false for
     * the 24-vertex one.
     */
    private static boolean wideLayout;
    /**
     * Loop flag for pickSpaced: true while the current draw still equals an earlier entry.
     */
    static boolean retry;
    /**
     * Loop flag for pickSeparated: true while the current draw lies too close to an earlier entry.
     */
    static boolean found;

    /**
     * These are copied into each Wall when its Segment is constructed. setView has
     * no effect on segments already built.
     */
    private static float viewX;
    private static float viewY;
    private static float viewZ;
    /**
     * The isTop argument of setView, copied into each Wall together with viewX, viewY and viewZ.
     */
    static boolean viewFlag;
    //////////// level generation working variables ///////////
    static int segmentsCreated; // keep track of segment count
    /**
     * Incremented in addSegment only after the Segment constructor returns, so while a segment is
     * being built it holds the number already finished; reset by the LevelGenerator constructor
     * and by clearSegments.
     */
    static int segmentCount;
    /**
     * Minimum distance layoutStaircase passes to pickSeparated; set to 7 there right before use.
     */
    static int spacing;
    /**
     * Copied from the style argument of addSegment, which also reaches each Segment as its
     * variant.
     */
    int difficulty; // Level difficulty
    /**
     * Level seed from setSeed; each Segment copies it into startTime when built, so changing it
     * later leaves existing segments unchanged.
     */
    private long seed;
    // pointers to individual level Segments
    // These work like a doubly linked list
    Segment lastSegment = null;
    /**
     * Most recently built segment and the value addSegment returns.
     */
    Segment addedSegment = null;
    Segment spareSegment = null;
    /**
     * Working pointer reused by addSegment, clearSegments and rewind; clearSegments leaves it
     * null.
     */
    Segment cursor = null;
    /**
     * Head of the list; null until the first addSegment, and sampleHeights, the render methods and
     * rewind all start from it.
     */
    Segment firstSegment = null;

    /**
     * Resets the static segmentCount and reusePattern, which every instance shares;
     * segmentsCreated is left as is, so Segment indexes keep counting until clearSegments.
     */
    LevelGenerator() {
        segmentCount = 0;
        reusePattern = false;
    }

    /**
     * RESET LEVEL COLLISION BOUNDS
     */
    private void resetBounds() {
        // rewind through segment list
        Segment segment = firstSegment;

        // Walks from the head to the tail, setting every Segment's Bounds back to one active and
        // none pending.
        while (segment != null) {
            Bounds bounds = segment.bounds;
            bounds.active = 1;
            bounds.pending = 0;

            // point to next Segment in list
            segment = segment.nextSegment;
        }
    }

    /**
     * CREATE AN ARRAY OF ALL SEGMENT HEIGHTS TO THE REQUESTED MAXIMUM
     *
     * @return float[] Segment height array, or null when there are no segments
     */
    final float[] sampleHeights(int maxHeight) {
        // local variables
        float[] heights;
        Segment segment;
        MeshBuilder.Segment trackSegment;
        // Set when a terrain piece's scaled height passes maxHeight; it also stops the outer loop,
        // so no later segment is counted.
        boolean stopCreatingHeights = false;
        // Number of samples the first pass accepts, which becomes the length of the returned
        // array.
        int count = 0;
        // Write position in the second pass.
        int i = 0;

        // rewind through segment list
        segment = firstSegment;

        // skip head segment
        if (segment != null) {
            // The head segment is skipped here and again in the second pass, so its mesh pieces
            // never contribute.
            segment = segment.nextSegment;

            // count the terrain samples up to the requested maximum
            while (segment != null && !stopCreatingHeights) {
                // rewind through MeshSegment list
                trackSegment = segment.mesh.head;

                // Follows one segment's mesh pieces from mesh.head through next, in list order.
                while (trackSegment != null) {
                    // only include terrain segments
                    if (trackSegment.insetLeft < 2000) {
                        // Samples at 2000 or more are left out entirely. Counting stops at the
                        // first terrain sample whose scaled value exceeds maxHeight, and nothing
                        // after it is counted. Example: insetLeft 1000 scales to about
                        // 274.7, so with maxHeight 250 counting ends at that sample.
                        if ((trackSegment.insetLeft * 0.27472526f) > maxHeight) {
                            // The break leaves this segment's pieces, and the flag then ends the
                            // segment loop as well.
                            stopCreatingHeights = true;
                            break;
                        } else {
                            count++;
                        }
                    }

                    trackSegment = trackSegment.next;
                }
                segment = segment.nextSegment;
            }

            // allocate enough memory to hold a height sample for each segment
            heights = new float[count];

            // rewind through segment list
            segment = firstSegment;
            // The second pass starts again after the head and revisits the pieces in the same
            // order as the first.
            segment = segment.nextSegment;

            // recreate contents of heights array
            while (i < count) {
                // rewind through MeshSegment list
                trackSegment = segment.mesh.head;

                // Writing stops once count samples are stored, so the piece that ended the first
                // pass and everything after it are dropped without testing maxHeight again.
                while (trackSegment != null && i < count) {
                    // only include terrain segments
                    if (trackSegment.insetLeft < 2000) {
                        // save height to array
                        heights[i] = GameEnums.truncateToTenth(
                                trackSegment.insetLeft * 0.27472526f);
                        i++;
                    }

                    // point to next segment
                    trackSegment = trackSegment.next;
                }

                // point to next Segment in list
                segment = segment.nextSegment;
            }

            // update final height
            if (maxHeight == 500 && count > 0) {
                // With maxHeight exactly 500 the last stored sample is replaced by 500.0 whatever
                // its scaled value was, so 487.3 would become 500.0; any other maxHeight leaves it
                // as computed.
                heights[count - 1] = 500.0f;
            }
        } else {
            // Null only when there is no head segment; a list holding just the head, or with no
            // counted pieces, yields an empty array instead.
            heights = null;
        }

        return heights;
    }

    /**
     * Call before addSegment: each new Segment copies seed into startTime, and nextId restarts
     * here so the next Walls are numbered from newSeed.
     */
    final void setSeed(long newSeed) {
        this.seed = newSeed;
        nextId = newSeed;
    }

    /**
     * The values land in static fields, so they apply to the next segments built by any
     * LevelGenerator instance, not only this one.
     */
    final void setView(float x, float y, float z, boolean isTop) {
        viewX = x;
        viewY = y;
        viewZ = z;
        viewFlag = isTop;
    }

    /**
     * Appends one Segment and returns it. Only the head uses startX to endY; each later segment
     * starts at the previous one's leftEdge, topY, farX and bottomY instead. Arguments reach the
     * constructor as width to gapWidth, segmentType to height, depth to scale, blockStyle to the
     * build style, secondaryBlockStyle to the background type, fillColors to the colours and style
     * to the variant.
     */
    final Segment addSegment(
            int startX, int startY,
            int endX, int endY,
            int width, int segmentType,
            float depth, int segmentKind,
            boolean createBounds,
            Terrain terrain,
            int blockStyle,
            String secondaryBlockStyle,
            float[] fillColors,
            int style, boolean textured,
            boolean createMesh, boolean meshFlag, float[] blockSettings
    ) {
        // The same style value goes into the new Segment as its variant.
        this.difficulty = style;
        // Must happen before construction: the Segment's index field and its Bounds choice both
        // read segmentsCreated while the constructor runs.
        segmentsCreated++;
        if (firstSegment != null) {
            // New segments attach after the current tail.
            cursor = lastSegment;

            // continue from the edges of the previous segment
            anchorX = cursor.corners.leftEdge;
            // Both anchors come from the previous segment's TrackMesh, which must still be
            // present; clearSegments sets it to null.
            anchorY = cursor.corners.rightEdge;
            // The previous segment's leftEdge equals its left plus width, so segments tile end to
            // end: a previous segment at left 0 with width 80 puts the new one at left 80.
            Segment segment = new Segment(cursor.leftEdge, cursor.topY, cursor.farX, cursor.bottomY, width, segmentType, depth, segmentKind, cursor, createBounds, anchorX, anchorY, terrain, blockStyle, secondaryBlockStyle, fillColors, style, textured, createMesh, meshFlag, blockSettings);

            // append the new Segment to the list
            addedSegment = segment;
            // Links are set only after construction, so while its constructor runs the new segment
            // already knows its predecessor but the tail does not yet point to it.
            cursor.nextSegment = addedSegment;
            addedSegment.prevSegment = cursor;
            lastSegment = addedSegment;
        } else {
            // create the head Segment
            Segment segment = new Segment(startX, startY, endX, endY, width, segmentType, depth, segmentKind, null, createBounds, 0.25f, 0.25f, terrain, blockStyle, secondaryBlockStyle, fillColors, style, textured, createMesh, meshFlag, blockSettings);

            // The head uses the caller's coordinates and fixed 0.25 anchors because there is no
            // previous TrackMesh to take them from.
            addedSegment = segment;
            lastSegment = addedSegment;
            firstSegment = addedSegment;
            firstSegment.prevSegment = null;
        }

        segmentCount++;
        return addedSegment;
    }

    /**
     * Regenerates the blocks of every segment that has a successor, leaving the tail as it is,
     * with the constructor's seed of startTime plus index times 1000; for startTime 5 and index 3
     * that is 3005. The list must have a head.
     */
    final void renderAll(
            int blockStyle, String secondaryBlockStyle, int style,
            boolean createMesh,
            boolean meshFlag, float[] blockSettings
    ) {
        // reusePattern is cleared before and after the pass, so the first segment cannot repeat a
        // pattern left from earlier generation and no reuse state carries out of the pass.
        reusePattern = false;
        currentSegment = firstSegment;

        while (LevelGenerator.currentSegment.nextSegment != null) {
            // rebuild the segment's blocks from its own seed
            currentSegment.build(
                    currentSegment.startTime + (currentSegment.index * 1000), blockStyle, secondaryBlockStyle, style,
                    createMesh,
                    meshFlag, blockSettings);

            // point to next Segment
            currentSegment = currentSegment.nextSegment;
        }
        reusePattern = false;
    }

    /**
     * Like renderAll, but the requested blockStyle is used only while columnIndex is below 4;
     * later segments get style 5, which places no blocks. columnIndex grows only through the fixed
     * layouts 501 to 505, so with blockStyle 1 to 4 every built segment gets the requested style.
     * reusePattern is cleared at the start only.
     */
    final void renderLimited(
            int blockStyle, String secondaryBlockStyle, int variant,
            boolean createMesh,
            boolean meshFlag, float[] blockSettings
    ) {
        reusePattern = false;

        // Restarts the column counter, so the fixed layouts begin again with their first-segment
        // variants.
        columnIndex = 0;

        // rewind through Segment list
        currentSegment = firstSegment;

        // Visits every segment but builds only those with a successor.
        while (currentSegment != null) {
            if (currentSegment.nextSegment != null) {
                // the requested block style is used while the column counter is below four, style 5 afterwards
                if (columnIndex < 4) {
                    // Example with blockStyle 501: the head gets no blocks and does not advance
                    // columnIndex, the next four segments get layoutPillars with columnIndex 0 to
                    // 3, and every later one gets style 5.
                    currentSegment.build(
                            currentSegment.startTime + (currentSegment.index * 1000), blockStyle,
                            secondaryBlockStyle, variant,
                            createMesh,
                            meshFlag, blockSettings);
                } else {
                    currentSegment.build(
                            currentSegment.startTime + (currentSegment.index * 1000), 5, secondaryBlockStyle,
                            variant, createMesh,
                            meshFlag, blockSettings);
                }
            }

            // point to next Segment
            currentSegment = currentSegment.nextSegment;
        }
    }

    /**
     * disconnect level segments from their child TrackMesh instances and reset the segment counters
     */
    final void clearSegments() {
        // rewind through Segment list
        cursor = firstSegment;
        // Counters restart so the next segment built gets index 1 and the first-segment Bounds.
        segmentCount = 0;
        segmentsCreated = 0;

        // Only corners is cleared; the next and previous links, firstSegment and lastSegment stay
        // as they were.
        while (cursor != null) {
            // disconnect Segment from TrackMesh
            cursor.corners = null;

            // point to next Segment
            cursor = cursor.nextSegment;
        }
    }

    /**
     * RESET THE COLLISION BOUNDS OF EVERY SEGMENT AND RETURN THE HEAD SEGMENT
     *
     * @return the head Segment
     */
    final Segment rewind() {
        // Also moves the shared cursor to the head.
        cursor = firstSegment;
        resetBounds();
        return firstSegment;
    }

    /**
     * Recolours every segment, head included, by rebuilding its vertexBuffer; the array needs at
     * least 12 entries, read as four RGB colours.
     */
    final void updateSegments(float[] updatedBlockSettings) {
        // rewind through Segment list
        Segment s = firstSegment;

        while (s != null) {
            // rebuild the current Segment's vertex colours
            s.buildMesh(updatedBlockSettings);

            // point to next Segment
            s = s.nextSegment;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////// PROTECTED / PRIVATE /////////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * BASE SEGMENT CLASS NESTED WITHIN LEVEL CLASS
     */
    final class Segment {
        // These work like a doubly linked list
        public Segment nextSegment;
        /**
         * Pattern number returned by pickPattern; only styles 1 to 3 set it, so the fixed layouts
         * leave whatever value it had.
         */
        int kind; // block pattern picked for this segment
        /**
         * Always 33 RGBA colours from buildMesh, whether vertexCount is 24 or 33.
         */
        FloatBuffer vertexBuffer; // vertex colours of the segment surface
        /**
         * Per-segment scratch: step between blocks in layoutSteps and layoutDashes, a random x in
         * layoutBrackets, and the per-block draws in layoutClusters.
         */
        private int stride;
        /**
         * Per-segment scratch for a block's random height.
         */
        private int colHint;
        /**
         * Replaced with a new MeshBuilder on every build, so rebuilding discards the previous
         * blocks of this segment.
         */
        MeshBuilder mesh;
        // index within Segment list
        // This allows a consistent seed to be generated for each instance so
        // that the same block pattern can be generated when re-rendering
        // the Segment.
        int index = segmentsCreated;
        /**
         * Null unless the constructor was asked to create bounds.
         */
        Bounds bounds = null; // collision bounds instance
        int gapWidth; // segment width
        /**
         * The depth argument of addSegment.
         */
        final float scale; // scale applied to segment
        /**
         * The segmentType argument of addSegment.
         */
        final int height;
        /**
         * Top and bottom edge points, two each, handed to the TrackMesh.
         */
        NodeList topEdge;
        NodeList bottomEdge;
        public Segment prevSegment;
        // Segment bounds values
        int left;
        int top;
        int right;
        int bottom;
        /**
         * Copy of the starting x.
         */
        float originX;
        int rightEdge; // left plus width
        /**
         * Same value as rightEdge; addSegment passes it to the next segment as its left.
         */
        int leftEdge; // start x of the following segment
        /**
         * topY, farX and bottomY are what the next segment receives as its y, x2 and y2.
         */
        int topY;
        int farX;
        int bottomY;
        /**
         * A new Segment's baseY is still 0 when the constructor checks it, so it becomes
         * rightEdge.
         */
        float baseY;
        TrackMesh corners; // TrackMesh which matches this segment up with the previous one
        /**
         * 24 normally, 33 for the wide layout.
         */
        final int vertexCount;
        /**
         * Three floats per vertex.
         */
        final FloatBuffer vertices; // vertices of level segment surface lines
        /**
         * Level seed at construction; build seeds the generator with this plus index times 1000.
         */
        final long startTime;
        // terrain mesh segments
        Wall leftWall;
        /**
         * Both Walls are created after the surface and colours, with consecutive ids from nextId.
         */
        Wall rightWall;

        /**
         * Builds the segment in a fixed order: stores geometry, adds four edge points and a
         * TrackMesh, fills the surface vertices, builds vertex colours, creates the two Walls,
         * generates blocks with build, then adds Bounds if asked. The Walls take the view values
         * current at this moment.
         */
        public Segment(
                int x, int y,
                int x2, int y2,
                int tempWidth, int tempHeight,
                float gapScale, int tempType,
                Segment addPrev,
                boolean createBounds,
                float edgeLow, float edgeHigh,
                Terrain terrain,
                int style,
                String levelBackgroundType,
                float[] colors,
                int variant,
                boolean textured,
                boolean createMesh, boolean meshFlag,
                float[] blockSettings) {
            // Written into the shared Terrain before the Walls are created with it.
            terrain.variant = variant;

            // store level attributes
            gapWidth = tempWidth;
            scale = gapScale;
            height = tempHeight;

            // create list of node points used to create mesh
            topEdge = new NodeList();
            bottomEdge = new NodeList();

            // previous Segment instance, null for the very first segment
            prevSegment = addPrev;

            left = x;
            top = y;
            right = x2;
            bottom = y2;

            originX = left;

            // Example: left 80 and gapWidth 80 give rightEdge 160, which also becomes leftEdge,
            // farX and baseY.
            rightEdge = left + gapWidth;
            leftEdge = rightEdge;
            topY = top;
            farX = rightEdge;
            bottomY = bottom;

            if (baseY == 0) {
                baseY = rightEdge;
            }

            // create segment shape
            bottomEdge.append(left, 0, top - .0003f, 1, 0);
            topEdge.append(right, 0, bottom + .002f, 1, 0);
            bottomEdge.append(rightEdge, 0, top - .0003f, 3, 0);
            topEdge.append(rightEdge, 0, bottom + .002f, 1, 1);

            // The TrackMesh is built from the four points and the anchors taken from the previous
            // segment.
            corners = new TrackMesh(this);
            corners.buildMesh(topEdge, bottomEdge, edgeLow, edgeHigh);

            // surface line vertices; the 21st segment gets extra vertices
            float[] points;
            // segmentCount counts only finished segments, so every segment takes the 24-vertex
            // branch except the one built while it is 21, the 22nd since the counter was last
            // reset.
            if (segmentCount != 21) {
                wideLayout = false;
                // 24 vertices of three floats fill 72 entries.
                vertexCount = 24;
                points = new float[72];
                // Vertices come in pairs at left and at rightEdge sharing y and z, with z stepping
                // from 3.5 down to -1.5.
                points[0] = left;
                points[1] = -1.95f;
                points[2] = 3.5f;

                points[3] = rightEdge;
                points[4] = -1.95f;
                points[5] = 3.5f;

                points[6] = left;
                points[7] = -1.5f;
                points[8] = 3.5f;

                // left plus gapWidth is the same x as rightEdge.
                points[9] = left + gapWidth;
                points[10] = -1.5f;
                points[11] = 3.5f;

                points[12] = left;
                points[13] = 0.5f;
                points[14] = 3.5f;

                points[15] = rightEdge;
                points[16] = 0.5f;
                points[17] = 3.5f;

                points[18] = left;
                points[19] = .55f;
                points[20] = 3.4f;

                points[21] = rightEdge;
                points[22] = .55f;
                points[23] = 3.4f;

                points[24] = left;
                points[25] = .55f;
                points[26] = 3.1f;

                points[27] = rightEdge;
                points[28] = .55f;
                points[29] = 3.1f;

                points[30] = left;
                points[31] = 0.5f;
                points[32] = 3.0f;

                points[33] = rightEdge;
                points[34] = 0.5f;
                points[35] = 3.0f;

                points[36] = left;
                points[37] = 0f;
                points[38] = 3.0f;

                points[39] = rightEdge;
                points[40] = 0f;
                points[41] = 3.0f;

                points[42] = left;
                points[43] = 0;
                points[44] = -1.0f;

                points[45] = rightEdge;
                points[46] = 0;
                points[47] = -1.0f;

                points[48] = left;
                points[49] = 0.5f;
                points[50] = -1.0f;

                points[51] = rightEdge;
                points[52] = 0.5f;
                points[53] = -1.0f;

                points[54] = left;
                points[55] = 0.6f;
                points[56] = -1.1f;

                points[57] = rightEdge;
                points[58] = 0.6f;
                points[59] = -1.1f;

                points[60] = left;
                points[61] = 0.6f;
                points[62] = -1.4f;

                points[63] = rightEdge;
                points[64] = 0.6f;
                points[65] = -1.4f;

                points[66] = left;
                points[67] = 0.5f;
                points[68] = -1.5f;

                points[69] = rightEdge;
                points[70] = 0.5f;
                points[71] = -1.5f;
            } else {
                wideLayout = true;
                // 33 vertices of three floats fill 99 entries; the first 24 match the normal
                // layout.
                vertexCount = 33;
                points = new float[99];
                points[0] = left;
                points[1] = -1.95f;
                points[2] = 3.5f;

                points[3] = rightEdge;
                points[4] = -1.95f;
                points[5] = 3.5f;

                points[6] = left;
                points[7] = -1.5f;
                points[8] = 3.5f;

                points[9] = left + gapWidth;
                points[10] = -1.5f;
                points[11] = 3.5f;

                points[12] = left;
                points[13] = 0.5f;
                points[14] = 3.5f;

                points[15] = rightEdge;
                points[16] = 0.5f;
                points[17] = 3.5f;

                points[18] = left;
                points[19] = .55f;
                points[20] = 3.4f;

                points[21] = rightEdge;
                points[22] = .55f;
                points[23] = 3.4f;

                points[24] = left;
                points[25] = .55f;
                points[26] = 3.1f;

                points[27] = rightEdge;
                points[28] = .55f;
                points[29] = 3.1f;

                points[30] = left;
                points[31] = 0.5f;
                points[32] = 3.0f;

                points[33] = rightEdge;
                points[34] = 0.5f;
                points[35] = 3.0f;

                points[36] = left;
                points[37] = 0f;
                points[38] = 3.0f;

                points[39] = rightEdge;
                points[40] = 0f;
                points[41] = 3.0f;

                points[42] = left;
                points[43] = 0;
                points[44] = -1.0f;

                points[45] = rightEdge;
                points[46] = 0;
                points[47] = -1.0f;

                points[48] = left;
                points[49] = 0.5f;
                points[50] = -1.0f;

                points[51] = rightEdge;
                points[52] = 0.5f;
                points[53] = -1.0f;

                points[54] = left;
                points[55] = 0.6f;
                points[56] = -1.1f;

                points[57] = rightEdge;
                points[58] = 0.6f;
                points[59] = -1.1f;

                points[60] = left;
                points[61] = 0.6f;
                points[62] = -1.4f;

                points[63] = rightEdge;
                points[64] = 0.6f;
                points[65] = -1.4f;

                points[66] = left;
                points[67] = 0.5f;
                points[68] = -1.5f;

                points[69] = rightEdge;
                points[70] = 0.5f;
                points[71] = -1.5f;

                // The nine extra vertices all sit at rightEdge.
                points[72] = rightEdge;
                points[73] = 0.6f;
                points[74] = -1.5f;

                points[75] = rightEdge;
                points[76] = 0.6f;
                points[77] = -1.0f;

                points[78] = rightEdge;
                points[79] = -2;
                points[80] = -1.5f;

                points[81] = rightEdge;
                points[82] = -2;
                points[83] = -1.0f;

                points[84] = rightEdge;
                points[85] = -2;
                points[86] = -1.0f;

                points[87] = rightEdge;
                points[88] = 0.6f;
                points[89] = 3.5f;

                points[90] = rightEdge;
                points[91] = 0.6f;
                points[92] = 3;

                points[93] = rightEdge;
                points[94] = -2;
                points[95] = 3.5f;

                points[96] = rightEdge;
                points[97] = -2;
                points[98] = 3;
            }

            // Final, so later calls change only colours through buildMesh, never these positions.
            vertices = AppPaths.createFloatBuffer(points, 4);

            // Colours are built before the Walls and blocks.
            buildMesh(colors);

            // create terrain
            startTime = LevelGenerator.this.seed;
            // Left Wall gets side 1 and the next id, right Wall side 2 and the one after.
            leftWall = new Wall(nextId++, this, terrain, 1, textured, viewX, viewY, viewZ,
                    viewFlag);
            rightWall = new Wall(nextId++, this, terrain, 2, textured, viewX, viewY, viewZ,
                    viewFlag);

            // Same seed formula as renderAll and renderLimited, so a later rebuild with the same
            // style and reuse flag repeats these blocks.
            build(startTime + (index * 1000), style, levelBackgroundType, variant,
                    createMesh, meshFlag, blockSettings);

            // generate bounds
            if (createBounds) {
                // segmentsCreated is 1 only while building the first segment after a reset, which
                // gets a left bound of -3. Later segments pass leftEdge and farX, both equal to
                // rightEdge: for rightEdge 160 that gives minX 159.1 and maxX 160.7.
                if (segmentsCreated != 1) {
                    bounds = new Bounds(leftEdge, farX, top, bottom);
                } else {
                    bounds = new Bounds(-3, farX, top, bottom);
                }
            }
        }

        // generate segment block patterns
        private final void scatterBlocks(
                Random segmentPRNG,
                int h
        ) {
            // h of 1 keeps the four picks at least 14 apart, any other h only 5.
            if (h != 1) {
                pieceCount = 5;
            } else {
                pieceCount = 14;
            }

            // Four absolute x positions from left to left plus 77; an entry that could not be
            // placed holds 50000.
            pickSeparated(segmentPRNG, 4, this.left, 78, pieceCount, positions);

            // sort positions
            Arrays.sort(positions, 0, 4);

            // move any side by side
            if (segmentPRNG.nextBoolean()) {
                // A too-close neighbour is pushed to exactly 15 past the one before it, so 20 and
                // 28 become 20 and 35. One coin flip chooses between the middle pair and the two
                // outer pairs.
                if ((positions[2] - positions[1]) < 15) {
                    positions[2] = positions[1] + 15;
                }
            } else {
                if ((positions[1] - positions[0]) < 15) {
                    positions[1] = positions[0] + 15;
                }
                if ((positions[3] - positions[2]) < 15) {
                    positions[3] = positions[2] + 15;
                }
            }

            // h of 1 places three platforms and leaves the fourth position unused.
            if (h == 1) {
                pieceCount = 3;
            } else {
                pieceCount = 4;
            }

            // create platforms
            for (slotC = 0; slotC < pieceCount; slotC++) {
                // platform type
                choice = segmentPRNG.nextInt(4);

                // positions that could not be placed are at 50000
                if (positions[slotC] < 10000) {
                    // Each type is a floor block plus a ceiling block reaching 11 over the same
                    // columns; types 1 and 3 scale with h, so with h 2 type 1 is 5 wide with its
                    // floor from 0 to 2 and its ceiling from 9 to 11.
                    if (choice == 0) {
                        this.mesh.addSegment(positions[slotC],
                                positions[slotC] + 3, 0, 1, 3);
                        this.mesh.addRaisedSegment(positions[slotC],
                                positions[slotC] + 3, 7, 11, 3);
                    } else if (choice == 1) {
                        this.mesh.addSegment(positions[slotC],
                                positions[slotC] + 5, 0, h, 3);
                        this.mesh.addRaisedSegment(positions[slotC],
                                positions[slotC] + 5, 11 - h, 11, 3);
                    } else if (choice == 2) {
                        this.mesh.addSegment(positions[slotC],
                                positions[slotC] + 7, 0, 2, 3);
                        this.mesh.addRaisedSegment(positions[slotC],
                                positions[slotC] + 7, 10, 11, 3);
                    } else if (choice == 3) {
                        this.mesh.addSegment(positions[slotC],
                                positions[slotC] + 2, 0, h, 3);
                        this.mesh.addRaisedSegment(positions[slotC],
                                positions[slotC] + 2, 10 - h, 11, 3);
                    }
                }
            }
        }

        // generate segment block patterns
        private final void layoutSteps(
                Random prng,
                int w) {
            // Steps run from 5 past left up to 79 past left.
            xStart = this.left + 5;
            xEnd = xStart + 74;
            if (w == 1) {
                pieceCount = 4;
            } else {
                pieceCount = 6;
            }
            // Integer division: 70/4 is 17 and 70/6 is 11.
            stride = (70 / pieceCount);

            for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                // Example w 3 with count 4 and width 1: a block from xStart to xStart plus 4 with
                // height 0 to 2, and a ceiling from 8 to 11 above it.
                if (xStart < xEnd) {
                    count = prng.nextInt(4) + 2;
                    width = prng.nextInt(w);
                    this.mesh.addSegment(xStart, xStart + count, 0, width + 1, 3);
                    if (w > 1) {
                        this.mesh.addRaisedSegment(xStart, xStart + count, 3 + count + width, 11, 3);
                    } else {
                        this.mesh.addRaisedSegment(xStart, xStart + count, 5 + count + width, 11, 3);
                    }
                } else {
                    // Past xEnd a fixed post is placed instead, and count keeps its last drawn
                    // value for the advance.
                    this.mesh.addSegment(xStart, xStart + 2, 0, 3, 3);
                    if (w > 1) {
                        this.mesh.addRaisedSegment(xStart, xStart + 2, 7, 11, 3);
                    }
                }
                // The advance is the step width plus stride, so with w 3 each step moves 13 to 16
                // columns.
                xStart += count + stride;
            }
        }

        /**
         * Fixed layout of four posts that tightens as columnIndex grows across segments.
         */
        private final void layoutPillars(
                Random prng,
                int w) {
            // The first two calls after columnIndex is reset place four bare posts; from the third
            // on each post gets a ceiling lowered by columnIndex, so with columnIndex 3 the
            // ceilings start at 8, 8, 7 and 6.
            if (columnIndex < 2) {
                this.mesh.addSegment(this.left + 10, this.left + 12, 0, 1, 3);
                this.mesh.addSegment(this.left + 33, this.left + 35, 0, 1, 3);
                this.mesh.addSegment(this.left + 55, this.left + 57, 0, 1, 3);
                this.mesh.addSegment(this.left + 77, this.left + 79, 0, 1, 3);
            } else {
                this.mesh.addSegment(this.left + 10, this.left + 12, 0, 1, 3);
                this.mesh.addRaisedSegment(this.left + 10, this.left + 12, 11 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 33, this.left + 35, 0, 1, 3);
                this.mesh.addRaisedSegment(this.left + 33, this.left + 35, 11 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 55, this.left + 57, 0, 1, 3);
                this.mesh.addRaisedSegment(this.left + 55, this.left + 57, 10 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 77, this.left + 79, 0, 1, 3);
                this.mesh.addRaisedSegment(this.left + 77, this.left + 79, 9 - columnIndex, 11, 3);
            }
            // Counted per segment so the next segment gets the next variant.
            columnIndex++;
        }

        private final void layoutBars(
                Random prng,
                int w) {
            // Two stacked runs: with columnIndex 0 or 1 they have half widths 6 and 8, giving 4
            // and 5 rows after the dropped top rows; later calls use half widths 5 and 7 plus
            // columnIndex.
            if (columnIndex < 2) {
                placeRun(this.left + 5, 6, 2);
                placeRun(this.left + 45, 8, 3);
            } else {
                placeRun(this.left + 5, 5 + columnIndex, 2);
                placeRun(this.left + 45, 7 + columnIndex, 3);
            }
            columnIndex++;
        }

        private final void layoutTowers(
                Random prng,
                int w) {
            // Alternates floor towers and ceiling pieces at fixed x; from the third call the
            // ceilings start lower by columnIndex, so columnIndex 2 starts them at 6, 7 and 6.
            if (columnIndex < 2) {
                this.mesh.addSegment(this.left + 5, this.left + 8, 0, 3, 3);
                this.mesh.addSegment(this.left + 17, this.left + 20, 7, 11, 3);
                this.mesh.addSegment(this.left + 39, this.left + 42, 0, 4, 3);
                this.mesh.addSegment(this.left + 48, this.left + 51, 7, 11, 3);
                this.mesh.addSegment(this.left + 66, this.left + 69, 0, 5, 3);
                this.mesh.addSegment(this.left + 76, this.left + 79, 6, 11, 3);
            } else {
                this.mesh.addSegment(this.left + 5, this.left + 8, 0, 4, 3);
                this.mesh.addSegment(this.left + 17, this.left + 20, 8 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 39, this.left + 42, 0, 4, 3);
                this.mesh.addSegment(this.left + 48, this.left + 51, 9 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 66, this.left + 69, 0, 6, 3);
                this.mesh.addSegment(this.left + 76, this.left + 79, 8 - columnIndex, 11, 3);
            }
            columnIndex++;
        }

        private final void layoutRamps(
                Random prng,
                int w) {
            // One long floor block: columnIndex 1 spans left plus 5 to left plus 38, columnIndex 3
            // spans left plus 25 to left plus 57.
            if (columnIndex < 2) {
                this.mesh.addSegment(this.left + 5, this.left + 36 + (columnIndex * 2), 0, 3, 3);
            } else {
                this.mesh.addSegment(this.left + 25, this.left + 54 + columnIndex, 0, 4, 3);
            }
            columnIndex++;
        }

        private final void layoutWaves(
                Random prng,
                int w) {
            // Two floor blocks each under a ceiling; in the first two calls columnIndex raises the
            // floors and lowers the ceilings by one, later calls lengthen both blocks by
            // columnIndex instead.
            if (columnIndex < 2) {
                this.mesh.addSegment(this.left + 10, this.left + 20, 0, 4 + columnIndex, 3);
                this.mesh.addRaisedSegment(this.left + 10, this.left + 20, 11 - columnIndex, 11, 3);
                this.mesh.addSegment(this.left + 53, this.left + 65, 0, 2 + columnIndex, 3);
                this.mesh.addRaisedSegment(this.left + 53, this.left + 65, 11 - columnIndex, 11, 3);
            } else {
                this.mesh.addSegment(this.left + 10, this.left + 18 + columnIndex, 0, 3, 3);
                this.mesh.addRaisedSegment(this.left + 10, this.left + 18 + columnIndex, 9, 11, 3);
                this.mesh.addSegment(this.left + 53, this.left + 63 + columnIndex, 0, 4, 3);
                this.mesh.addRaisedSegment(this.left + 53, this.left + 63 + columnIndex, 10, 11, 3);
            }
            columnIndex++;
        }

        private final void layoutGaps(
                Random prng,
                int w) {
            gapStart = 5;
            // Run half width 2 to 5, drawn once and kept for the whole segment.
            gapSize = prng.nextInt(4) + 2;

            if (w == 1) {
                // For w 1 the spike term is 3 smaller, from -1 to 2, which narrows every spike.
                width = gapSize - 3;
            } else {
                width = gapSize;
            }
            if (gapSize != 2) {
                // Distance between runs is five times the half width, one more for half width 2,
                // then one less for w 3 with half width above 3 and three more for w 1.
                gapSpacing = gapSize * 5;
            } else {
                gapSpacing = (gapSize * 5) + 1;
            }

            if (w == 3) {
                if (gapSize > 3) {
                    gapSpacing -= 1;
                }
            } else if (w == 1) {
                gapSpacing += 3;
            }

            // choice becomes placeRun's shape: w 3 keeps all rows, other values drop the top row.
            if (w != 3) {
                choice = 1;
            } else {
                choice = 0;
            }
            // rowIndex becomes placeSpike's shape: half widths below 5 drop one spike row, half
            // width 5 drops two.
            if (gapSize < 5) {
                rowIndex = 1;
            } else {
                rowIndex = 2;
            }
            // Example w 2 with half width 3: spacing 15, a two-row run at left plus 5 and a spike
            // at left plus 7 with half width 8, then runs at 20, 35, 50 and 65 before gapStart
            // reaches 80.
            while (gapStart < 80) {
                // A run is placed only if its bottom row, twice gapSize wide, ends before 80.
                if ((gapStart + (gapSize * 2)) - 1 < 80) {
                    placeRun(this.left + gapStart, gapSize, choice);
                    placeSpike(this.left + gapStart + (int) (gapSpacing * .5f) + (1 * gapSize) - (5 + width),
                            5 + width,
                            rowIndex);
                }
                gapStart += gapSpacing;
            }
        }

        private final void layoutClusters(
                Random segmentPRNG,
                int g) {
            // Six unsorted absolute positions at least 6 apart; an entry that could not be placed
            // stays at 50000.
            pickSeparated(segmentPRNG, 6, this.left, 80, 6, positions);
            // Each of these draws advances the shared generator between blocks, so removing one
            // would change every later block for the same seed.
            stride = (segmentPRNG.nextInt(20) * 4);
            this.mesh.addSegmentFlags(positions[0], positions[0] + 1, 0, 3, 3, true, false,
                    true, true);
            stride = (segmentPRNG.nextInt(20) * 4);
            this.mesh.addSegmentFlags(positions[1], positions[1] + 1, 0, 4, 3, true, false,
                    true, true);
            stride = (segmentPRNG.nextInt(20) * 4);
            this.mesh.addSegmentFlags(positions[2], positions[2] + 1, 0, 2, 3, true, false,
                    true, true);
            stride = (segmentPRNG.nextInt(20) * 4);
            // Heights are 3, 4, 2, g plus 2, 2 and g plus 3, all starting at 0.
            this.mesh.addSegmentFlags(positions[3], positions[3] + 1, 0, g + 2, 3, true,
                    false,
                    true,
                    true);
            stride = (segmentPRNG.nextInt(20) * 4);
            this.mesh.addSegmentFlags(positions[4], positions[4] + 1, 0, 2, 3, true, false,
                    true, true);
            stride = (segmentPRNG.nextInt(20) * 4);
            this.mesh.addSegmentFlags(positions[5], positions[5] + 1, 0, g + 3, 3, true,
                    false,
                    true,
                    true);
        }

        private final void layoutRows(
                Random segmentPRNG,
                int g) {
            // style 0 to 2 raises every floor block and its ceiling by the same amount and narrows
            // the random extension.
            style = segmentPRNG.nextInt(3);

            if (g == 1) {
                positions[0] = 0;
                positions[1] = 6;
                positions[2] = 20;
                positions[3] = 26;
                positions[4] = 40;
                positions[5] = 46;
                positions[6] = 60;
                positions[7] = 66;
                count = 8;
            } else if (g == 2) {
                positions[0] = 0;
                positions[1] = 9;
                positions[2] = 20;
                positions[3] = 29;
                positions[4] = 40;
                positions[5] = 49;
                positions[6] = 60;
                positions[7] = 70;
                count = 8;
            } else {
                positions[0] = 0;
                positions[1] = 6;
                positions[2] = 16;
                positions[3] = 23;
                positions[4] = 33;
                positions[5] = 39;
                positions[6] = 49;
                positions[7] = 56;
                positions[8] = 65;
                positions[9] = 70;
                count = 10;
            }

            // Pairs of positions give each floor block's start and end; a ceiling spans from one
            // block's end to the next block's start. Example g 2, style 1, offset 2: floor from
            // left to left plus 11 at 0 to 2, then ceiling from left plus 11 to left plus 20 at 8
            // to 10.
            for (slotA = 0; slotA < count; slotA += 2) {
                offset = segmentPRNG.nextInt(5 - style);
                this.mesh.addSegment(this.left + positions[slotA], this.left + positions[slotA + 1] + offset, 0, 1 + style, 3);

                // The last block gets no ceiling after it.
                if (slotA + 2 < count) {
                    this.mesh.addRaisedSegment(this.left + positions[slotA + 1] + offset, this.left + positions[slotA + 2],
                            9 - g + style, 10, 3);
                }
            }
        }

        private final void layoutCeilings(
                Random segmentPRNG,
                int g) {
            // style 2 to 6 sets the number of edge steps per floor block and makes the hanging
            // steps 8 minus style.
            style = segmentPRNG.nextInt(5) + 2;

            if (g == 1) {
                positions[0] = 0;
                positions[1] = 6;
                positions[2] = 20;
                positions[3] = 26;
                positions[4] = 40;
                positions[5] = 46;
                positions[6] = 60;
                positions[7] = 66;
                count = 8;
            } else if (g == 2) {
                positions[0] = 0;
                positions[1] = 10;
                positions[2] = 20;
                positions[3] = 30;
                positions[4] = 40;
                positions[5] = 50;
                positions[6] = 60;
                positions[7] = 70;
                count = 8;
            } else {
                positions[0] = 0;
                positions[1] = 7;
                positions[2] = 16;
                positions[3] = 23;
                positions[4] = 32;
                positions[5] = 39;
                positions[6] = 48;
                positions[7] = 55;
                positions[8] = 64;
                positions[9] = 71;
                count = 10;
            }

            // Declared outside the loop, so dip, dipEnd and dipHeight keep the previous pair's
            // values when the current pair places no steps.
            int dip = 0;
            int dipEnd = 0;
            int dipHeight = 0;

            for (slotA = 0; slotA < count; slotA += 2) {
                offset = segmentPRNG.nextInt(7 - style);
                // Steps climb inward from both ends of the pair until they meet. Example g 1,
                // style 2, pair 0 and 6: step 0 adds pieces at left and left plus 6 one high, step
                // 1 at left plus 1 and left plus 5 two high, leaving dip at left plus 2, dipEnd at
                // left plus 5 and dipHeight 2.
                for (gapStart = 0; gapStart < style; gapStart++) {
                    if (((this.left + positions[slotA]) + gapStart + 1) < ((this.left + positions[slotA + 1])
                            - gapStart)) {
                        dip = ((this.left + positions[slotA]) + gapStart) + 1;
                        dipEnd = (this.left + positions[slotA + 1]) - gapStart;
                        if (dip < dipEnd) {
                            this.mesh.addDownSegment(this.left + positions[slotA] + gapStart,
                                    dip, 0, gapStart + 1,
                                    0);
                            this.mesh.addUpSegment(dipEnd, this.left + positions[slotA + 1] - (gapStart) + 1, 0,
                                    gapStart + 1, 0);
                            dipHeight = gapStart + 1;
                        }
                    }
                }

                // The middle between the steps is filled one above the highest step; in the
                // example, left plus 2 to left plus 5 at 0 to 3.
                if (dipEnd > dip) {
                    this.mesh.addSegment(dip, dipEnd, 0, dipHeight + 1, 3);
                }

                if (slotA + 2 < count) {
                    // The gap to the next pair gets 8 minus style hanging steps from each side,
                    // reaching lower towards the middle, then a ceiling block from style plus 2 to
                    // 10 across what is left.
                    gapSize = 8 - style;
                    for (gapStart = 0; gapStart < gapSize; gapStart++) {
                        if ((((this.left + positions[slotA + 2]) - (gapStart) - 1)) > ((this.left + positions[slotA + 1])
                                + gapStart)) {
                            dip = (((this.left + positions[slotA + 1]) + gapStart) + 1);
                            dipEnd = (this.left + positions[slotA + 2]) - (gapStart) - 1;
                            this.mesh.addRaisedSegment(dip - 1, dip, style + 2 + (gapSize - gapStart), 10,
                                    2);
                            this.mesh.addRaisedSegment(dipEnd, dipEnd + 1, style + 2 + (gapSize - gapStart), 10,
                                    2);
                        }
                    }
                    // Uses dip and dipEnd from the last step that fitted; if none fitted they
                    // still hold earlier values.
                    if (dipEnd - dip > 0) {
                        this.mesh.addSegment(dip, dipEnd, style + 2, 10, 2);
                    }
                }
            }
        }

        /**
         * Stack rows of blocks, each row one block higher and narrower on both sides than the one below
         *
         * @param xStart start x of the bottom row
         * @param size   half width of the bottom row
         * @param shape  number of rows left off the top
         */
        private final void placeRun(
                int xStart, int size,
                int shape
        ) {
            // Rows run while slotC plus shape is below size, giving size minus shape rows. Example
            // xStart 10, size 6, shape 2: rows 10 to 21, 11 to 20, 12 to 19 and 13 to 18 at
            // heights 0 to 1 up to 3 to 4.
            for (slotC = 0; slotC + shape < size; slotC++) {
                this.mesh.addSegmentFlags(xStart + slotC, ((size * 2) + xStart) - 1 - slotC,
                        slotC, slotC + 1, 0, true, false, true, true);
            }
        }

        /**
         * Place an inverted triangle hanging from the top
         *
         * @param xStart start x of triangle
         * @param count  half width of the top row
         * @param shape  number of rows left off the bottom
         */
        private final void placeSpike(
                int xStart,
                int count,
                int shape
        ) {
            // Half widths below 1 become 1, giving a two-column top row.
            if (count < 1)
                count = 1;

            // Last column of the top row: xStart plus twice the half width minus 1.
            int spikeEnd = xStart + (count * 2) - 1;
            this.mesh.addRaisedSegment(xStart, spikeEnd, 10, 11, 1);

            // Rows below the top start at 1 and stop before count minus shape. Example count 4,
            // shape 1: top row x to x plus 7 at 10 to 11, then x plus 1 to x plus 6 at 9 to 10 and
            // x plus 2 to x plus 5 at 8 to 9.
            for (slotC = 1; slotC + shape < count; slotC++) {
                this.mesh.addRaisedSegmentFlags(xStart + slotC, spikeEnd - slotC, 10 - slotC,
                        11 - slotC, 0, false, true, true, true);
            }
        }

        /**
         * CHECK IF A NEW BLOCK OVERLAPS PREVIOUS BLOCKS (MESHSEGMENTS)
         *
         * @param x1        left x of new MeshSegment to check for overlaps
         * @param x2        right x of new MeshSegment to check for overlaps
         * @param y1        bottom y of new MeshSegment to check for overlaps
         * @param y2        top y of new MeshSegment to check for overlaps
         * @param overlapX  margin added on both sides in x
         * @param overlapY  margin added on both sides in y
         * @param aSegment  first MeshSegment to check
         * @return boolean true if overlapping
         */
        private final boolean overlapsExisting(
                int x1, int x2,
                int y1, int y2,
                int overlapX, int overlapY,
                MeshBuilder.Segment aSegment
        ) {
            // Widened test box: for layoutScattered's block at left plus 30 to 31, y 2 to 3, with
            // margins 4 this gives x from left plus 26 to left plus 35 and y from -2 to 7.
            xLeft = x1 - overlapX;
            xStart = x2 + overlapX;
            yLow = y1 - overlapY;
            yHigh = y2 + overlapY;
            hitCursor = aSegment;

            // run through all previous MeshSegments looking for overlaps
            while (hitCursor != null) {
                // A piece is hit when the x test and the y test both pass; each test is the OR of
                // two comparisons against the piece's left, right, top and bottom fields.
                if ((xStart > hitCursor.left && xLeft < hitCursor.right || xStart > hitCursor.left && x2
                        - overlapX < hitCursor.right)
                        && (y1 + overlapY > hitCursor.top && yLow < hitCursor.bottom || yHigh > hitCursor.top
                        && y2 - overlapY < hitCursor.bottom)) {
                    // Returns on the first hit without checking the remaining pieces.
                    return true;
                }

                // point to next MeshSegment
                hitCursor = hitCursor.next;
            }

            // Also false for an empty list.
            return false;
        }

        // fill map with n distinct random multiples of steps
        private final int[] pickSpaced(
                Random prng, int n,
                int variation, int steps, int[] map
        ) {
            // Values are 0 to variation minus 1 times steps, so n must not exceed variation, the
            // number of distinct values. Example layoutRuns with g 3: 15 distinct values from 0,
            // 4, up to 76.
            for (slotC = 0; slotC < n; slotC++) {
                retry = true;
                map[slotC] = prng.nextInt(variation) * steps;
                while (retry) {
                    retry = false;
                    // Compares the new value with every earlier entry.
                    for (slotB = 0; slotB < slotC; slotB++) {
                        if (map[slotC] == map[slotB]) {
                            retry = true;
                            map[slotC] = prng.nextInt(variation) * steps;
                            // Pushing slotB past slotC ends the scan, and the while loop then
                            // rescans from the first entry against the new draw.
                            slotB = slotC + 2;
                        }
                    }
                }
            }
            // Returns the same array it filled.
            return map;
        }

        /**
         * Fill map with random positions from basePos that keep the given distance from each other
         *
         * @param slot minimum distance between positions
         * @return the filled map
         */
        private final int[] pickSeparated(Random prng, int varation, int basePos, int count, int slot,
                                          int[] map) {
            // An entry is accepted when it is at least slot away from every earlier one: with slot
            // 6, 30 and 35 conflict but 30 and 36 do not.
            for (rowIndex = 0; rowIndex < varation; rowIndex++) {
                found = true;
                sizeStep = 0;
                // sizeStep counts conflicting comparisons, not draws, so a draw close to two
                // earlier entries adds 2 towards the limit of 20.
                while (found && sizeStep < 20) {
                    found = false;
                    // Draws are basePos plus 0 to count minus 1.
                    map[rowIndex] = prng.nextInt(count) + basePos;
                    for (choice = 0; choice < rowIndex; choice++) {
                        if (map[rowIndex] + slot > map[choice] && map[rowIndex] - slot < map[choice]) {
                            found = true;
                            sizeStep++;
                        }
                    }
                }
                // An entry whose last draw still conflicted is parked at 50000; later entries are
                // still compared against it.
                if (sizeStep > 19) {
                    map[rowIndex] = 50000; // placed off screen at 50000
                }
            }

            return map;
        }

        // pick a weighted random block pattern, sometimes repeating the previous one, and lay it out
        private final int pickPattern(Random prng, int patternChoice) {

            // The previous pattern is repeated only when the last call made a fresh pick and this
            // segment's coin flip is true; a repeat clears the flag, so the reuse path never runs
            // on two calls in a row.
            if (reusePattern && prng.nextBoolean()) {
                pattern = lastPattern;
                reusePattern = false;
                // One extra draw is spent on this path before the layout starts.
                prng.nextInt();
            } else {
                // pairs of pattern and weight
                pattern = AppPaths.pickWeightedValue(prng,
                        new int[]{
                                1, 4,
                                2, 4,
                                4, 4,
                                6, 5,
                                8, 4,
                                9, 5,
                                11, 5,
                                12, 3,
                                13, 1,
                                15, 1,
                                16, 4,
                                18, 3,
                                21, 5,
                                22, 3,
                                23, 3,
                                19, 5,
                                20, 3,
                                24, 4,
                                25, 4,
                                27, 5,
                                29, 3,
                                30, 3,
                                31, 3,
                                32, 3,
                                28, 1,
                                26, 1,
                                33, 2,
                                34, 2,
                                35, 4,
                                36, 4
                        });

                // After a fresh pick the next segment may repeat it; the table weights sum to 101.
                reusePattern = true;
            }

            // patternChoice, the style 1 to 3 from build, reaches every layout as its difficulty
            // argument.
            switch (pattern) {
                case 0:
                    layoutBrackets(prng, patternChoice);
                    break;
                case 1:
                    scatterBlocks(prng, patternChoice);
                    break;
                case 2:
                    layoutClusters(prng, patternChoice);
                    break;
                case 4:
                    layoutBands(prng, patternChoice);
                    break;
                case 6:
                    layoutRuns(prng, patternChoice);
                    break;
                case 8:
                    layoutStaircase(prng, patternChoice);
                    break;
                case 9:
                    layoutMixed(prng, patternChoice);
                    break;
                case 10:
                    layoutSlats(prng, patternChoice);
                    break;
                case 11:
                    layoutAlternating(prng, patternChoice);
                    break;
                case 12:
                    layoutPegs(prng, patternChoice);
                    break;
                case 13:
                    layoutArches(prng, patternChoice);
                    break;
                case 15:
                    layoutBridge(prng, patternChoice);
                    break;
                case 16:
                    layoutScattered(prng, patternChoice);
                    break;
                case 18:
                    layoutZigzag(prng, patternChoice);
                    break;
                case 19:
                    layoutRows(prng, patternChoice);
                    break;
                case 20:
                    layoutWaveBlocks(prng, patternChoice);
                    break;
                case 21:
                    layoutStairsUp(prng, patternChoice);
                    break;
                case 22:
                    layoutStairsDown(prng, patternChoice);
                    break;
                case 23:
                    layoutWalls(prng, patternChoice);
                    break;
                case 24:
                    layoutCrates(prng, patternChoice);
                    break;
                case 25:
                    layoutBlocks(prng, patternChoice);
                    break;
                case 26:
                    layoutCorridor(prng, patternChoice);
                    break;
                case 27:
                    layoutMoats(prng, patternChoice);
                    break;
                case 28:
                    layoutTiers(prng, patternChoice);
                    break;
                case 29:
                    layoutCeilings(prng, patternChoice);
                    break;
                case 30:
                    layoutPulses(prng, patternChoice);
                    break;
                case 31:
                    layoutDoubles(prng, patternChoice);
                    break;
                case 32:
                    layoutGaps(prng, patternChoice);
                    break;
                case 33:
                    layoutTriples(prng, patternChoice);
                    break;
                case 34:
                    layoutLanes(prng, patternChoice);
                    break;
                case 35:
                    layoutSteps(prng, patternChoice);
                    break;
                case 36:
                    layoutDashes(prng, patternChoice);
                    break;
                // A number without a case places no blocks but is still stored as lastPattern.
                default:
                    break;
            }

            // Stored after the layout so the next segment can reuse it.
            lastPattern = pattern;

            return pattern;
        }

        private final void layoutDashes(
                Random prng,
                int w) {
            // The step of four widths plus stride uses the values set in the body just run.
            // Example count 0, width 4, stride 4, w 3: floor block from left plus 8 to left plus
            // 12 at 0 to 4, ceiling piece from 8 to 11, next count 20.
            for (count = 0; count < 75; count += width + width + width + width + stride) {
                width = prng.nextInt(3) + 3;
                // Near the end, count 72 to 74, the dash shrinks to 2 wide.
                stride = ((count < 72) ? 4 : 2);
                this.mesh.addSegment(left + count + width + width, left + count + stride + width + width, 0,
                        width, 3);
                if (width < 6) {
                    this.mesh.addSegment(left + count + width + width, left + count + stride + width + width,
                            width + 7 - w, 11, 3);
                }
            }
        }

        private final void layoutZigzag(
                Random prng,
                int w) {
            int spread;
            // Positions needed are one more than pieceCount, at least spread apart.
            if (w == 2) {
                pieceCount = 8;
                spread = 5;
            } else if (w == 1) {
                pieceCount = 6;
                spread = 7;
            } else {
                pieceCount = 9;
                spread = 5;
            }

            pickSeparated(prng, pieceCount + 1, this.left, 80, spread, positions);

            // sort positions
            Arrays.sort(positions, 0, pieceCount + 1);

            // The first sorted position gets a floor post; the rest alternate a ceiling piece from
            // 5 to 8 and a floor post, so w 1 gives four floor posts and three ceiling pieces.
            this.mesh.addSegment(positions[0], positions[0] + 1, 0, 3, 3);
            for (rowIndex = 1; rowIndex < pieceCount; rowIndex += 2) {
                this.mesh.addRaisedSegment(positions[rowIndex], positions[rowIndex] + 1, 5, 8, 3);
                this.mesh.addSegment(positions[rowIndex + 1], positions[rowIndex + 1] + 1, 0, 3, 3);
            }
        }

        private final void layoutDoubles(
                Random prng,
                int w) {
            gapStart = 5;
            // rowIndex 2 leaves 7 columns between pairs, 0 leaves 9.
            if (w != 1) {
                rowIndex = 2;
            } else {
                rowIndex = 0;
            }

            while (gapStart < 80) {
                // Half width 2 to w plus 4.
                gapSize = prng.nextInt(w + 3) + 2;
                if (gapStart + (gapSize * 2) - 1 < 80) {
                    // A run with its top row dropped, followed right after by a spike whose half
                    // width shrinks as the run grows. Example w 2, half width 3: two-row run at
                    // left plus 5, spike at left plus 10 with half width 3, next pair at 17.
                    placeRun(this.left + gapStart, gapSize, 1);
                    placeSpike(this.left + gapStart + (gapSize * 2) - 1,
                            w + 5 - gapSize - 1, 1);
                }
                gapStart += (gapSize * 2) - 1 + (9 - rowIndex);
            }
        }

        private final void layoutStaircase(
                Random prng,
                int w) {
            if (w == 2) {
                pieceCount = 8;
            } else if (w == 1) {
                pieceCount = 6;
            } else {
                pieceCount = 8;
            }
            // Stored in the static spacing field before being passed on.
            spacing = 7;

            pickSeparated(prng, pieceCount + 1, this.left, 80, spacing, positions);

            // sort positions
            Arrays.sort(positions, 0, pieceCount + 1);

            // First post is 0 to 3 high.
            sizes[0] = prng.nextInt(4);
            this.mesh.addSegment(positions[0], positions[0] + 1, 0, sizes[0], 3);

            for (rowIndex = 1; rowIndex < pieceCount + 1; rowIndex += 2) {
                // The ceiling start rises as the gap to the previous position shrinks, and the
                // following floor post grows with its gap up to 5. Example w 2 with positions 10,
                // 20 and 35: ceiling start 10 minus 2 gives 8, floor 2 plus 6 is capped to 5.
                sizes[rowIndex] = (2 + (10 - w)) - (int) (((positions[rowIndex] - positions[rowIndex - 1])) * .2f);

                sizes[rowIndex + 1] = 2 + (int) (((positions[rowIndex + 1] - positions[rowIndex])) * .4f);
                if (sizes[rowIndex + 1] > 5) {
                    sizes[rowIndex + 1] = 5;
                }
            }

            // The loop adds 2 per pass, once in the body and once in the header, pairing each
            // ceiling with the floor post after it.
            for (rowIndex = 1; rowIndex < pieceCount + 1; rowIndex++) {
                this.mesh.addRaisedSegment(positions[rowIndex], positions[rowIndex] + 1, sizes[rowIndex], 12, 3);
                this.mesh.addSegment(positions[rowIndex + 1], positions[rowIndex + 1] + 1, 0, sizes[rowIndex + 1],
                        3);
                rowIndex++;
            }
        }

        private final void layoutBlocks(
                Random prng,
                int w) {
            // positions holds the four possible block widths, chosen by a random slotC.
            if (w == 2) {
                positions[0] = 4;
                positions[1] = 5;
                positions[2] = 6;
                positions[3] = 7;
            } else if (w == 3) {
                positions[0] = 5;
                positions[1] = 6;
                positions[2] = 7;
                positions[3] = 8;
            } else {
                positions[0] = 1;
                positions[1] = 2;
                positions[2] = 3;
                positions[3] = 4;
            }

            // sizes 0 to 3 lower the floor for wider choices; sizes 5 to 8 set where the ceiling
            // starts.
            sizes[0] = 3;
            sizes[1] = 3;
            sizes[2] = 4;
            sizes[3] = 4;
            sizes[5] = 2;
            sizes[6] = 3;
            sizes[7] = 3;
            sizes[8] = 10;

            offset = 1;
            // slotB 0 to 3 raises both floor and ceiling; it is redrawn only before the first,
            // third and fifth block, so each pair of blocks shares it.
            slotC = prng.nextInt(4);
            slotB = prng.nextInt(4);
            // Example w 2, slotC 2, slotB 1: floor from left to left plus 6 at 0 to 2, and because
            // 3 plus 5 plus 1 is 9, below 11, a ceiling from 9 to 13.
            this.mesh.addSegment(this.left, this.left + positions[slotC], 0, 5 - sizes[slotC] + slotB,
                    0);
            if ((sizes[slotC + 5] + 5 + slotB) < 11) {
                this.mesh.addRaisedSegment(this.left, this.left + positions[slotC], sizes[slotC + 5] + 5 + slotB,
                        13, 0);
            }

            // Each block starts where the previous ended; after every second block the cursor
            // skips 15 more.
            xLeft = this.left + positions[slotC];
            slotC = prng.nextInt(4);
            this.mesh.addSegment(xLeft, xLeft + positions[slotC], 0, 5 - sizes[slotC] + slotB,
                    0);
            if ((sizes[slotC + 5] + 5 + slotB) < 11) {
                this.mesh.addRaisedSegment(xLeft, xLeft + positions[slotC], sizes[slotC + 5] + 5 + slotB, 13, 0);
            }

            xLeft = (xLeft + positions[slotC] + 15);
            slotC = prng.nextInt(4);
            slotB = prng.nextInt(4);
            this.mesh.addSegment(xLeft, xLeft + positions[slotC], 0, 5 - sizes[slotC] + slotB,
                    0);
            // From the third block on, a ceiling may start as high as 11 rather than 10.
            if ((sizes[slotC + 5] + 5 + slotB) < 12) {
                this.mesh.addRaisedSegment(xLeft, xLeft + positions[slotC],
                        sizes[slotC + 5] + 5 + slotB, 13, 0);
            }

            xLeft = xLeft + (positions[slotC]);
            slotC = prng.nextInt(4);
            this.mesh.addSegment(xLeft, xLeft + positions[slotC], 0, 5 - sizes[slotC] + slotB, 0);
            if ((sizes[slotC + 5] + 5 + slotB) < 12) {
                this.mesh.addRaisedSegment(xLeft, xLeft + positions[slotC],
                        sizes[slotC + 5] + 5 + slotB, 13, 0);
            }

            xLeft = (xLeft + positions[slotC] + 15);
            slotC = prng.nextInt(4);
            slotB = prng.nextInt(4);
            this.mesh.addSegment(xLeft, xLeft + positions[slotC], 0, 5 - sizes[slotC] + slotB, 0);
            if ((sizes[slotC + 5] + 5 + slotB) < 12) {
                this.mesh.addRaisedSegment(xLeft, xLeft + positions[slotC], sizes[slotC + 5] + 5 + slotB,
                        13, 0);
            }

            xLeft = xLeft + (positions[slotC]);
            slotC = prng.nextInt(4);
            this.mesh.addSegment(xLeft, xLeft + positions[slotC], 0,
                    5 - sizes[slotC] + slotB, 0);
            if ((sizes[slotC + 5] + 5 + slotB) < 12) {
                this.mesh.addRaisedSegment(xLeft, xLeft + positions[slotC], sizes[slotC + 5] + 5 + slotB,
                        13, 0);
            }
        }

        private final void layoutCorridor(
                Random prng,
                int g) {
            // Two groups, slotA 0 and 5, each filling five positions and three sizes; one time in
            // three a group gets sizes 5, 5 minus width and 10 minus width with width 0 to 3,
            // otherwise 6, 2 minus width and 7 minus width with width 0 or 1.
            for (slotA = 0; slotA < 9; slotA += 5) {
                slotC = prng.nextInt(3);
                if (slotC == 0) {
                    width = prng.nextInt(4);
                    positions[slotA] = 5;
                    positions[slotA + 1] = 8;
                    positions[slotA + 2] = 8;
                    positions[slotA + 3] = 19;
                    positions[slotA + 4] = 24;
                    sizes[slotA] = 5;
                    sizes[slotA + 1] = 5 - width;
                    sizes[slotA + 2] = 10 - width;
                } else {
                    width = prng.nextInt(2);
                    positions[slotA] = 5;
                    positions[slotA + 1] = 8;
                    positions[slotA + 2] = 8;
                    positions[slotA + 3] = 19;
                    positions[slotA + 4] = 24;
                    sizes[slotA] = 6;
                    sizes[slotA + 1] = 2 - width;
                    sizes[slotA + 2] = 7 - width;
                }
            }

            // For g 1 the second block of each group starts where its ceiling does, the first
            // floors drop by 1 and 2, and both ceilings start 2 higher.
            if (g == 1) {
                positions[2] = positions[3];
                positions[7] = positions[8];

                sizes[0] = sizes[0] - 1;
                sizes[5] = sizes[5] - 2;

                sizes[2] = sizes[2] + 2;
                sizes[7] = sizes[7] + 2;
            }

            // Each group is a floor block, then a floor block under a ceiling that both end at the
            // group's last position, with the ceiling reaching 13.
            this.mesh.addSegment(this.left + positions[0], this.left + positions[1], 0, sizes[0], 0);
            this.mesh.addSegment(this.left + positions[2], this.left + positions[4], 0, sizes[1], 0);
            this.mesh.addRaisedSegment(this.left + positions[3], this.left + positions[4], sizes[2], 13, 0);

            // The second group is shifted by positions[3] plus 20, which is 39 columns.
            count = positions[3] + 20;
            this.mesh.addSegment(this.left + count + positions[5], this.left + count + positions[6], 0, sizes[5], 0);

            // The second group reads sizes 5, 6 and 7 the way the first reads 0, 1 and 2.
            this.mesh.addSegment(this.left + count + positions[7], this.left + count + positions[9], 0, sizes[6], 0);
            this.mesh.addRaisedSegment(this.left + count + positions[8], this.left + count + positions[9], sizes[7], 13, 0);
        }

        private final void layoutStairsUp(
                Random prng,
                int g) {
            // Each ceiling starts count, 8 minus g, above its post's top.
            count = 8 - g;
            for (slotA = 0; slotA < 5; slotA++) {
                // Five posts 17 apart, 1 to g plus 3 high. Example g 2, height 3: post from 0 to 3
                // and ceiling from 9 to 12.
                width = prng.nextInt(g + 3) + 1;
                this.mesh.addSegment(slotA * 17 + this.left, this.left + (slotA * 17) + 2, 0, width, 3);
                if (width < 7) {
                    this.mesh.addRaisedSegment(this.left + (slotA * 17), this.left + (slotA * 17) + 2,
                            width + count, 12, 3);
                }
            }
        }

        private final void layoutStairsDown(
                Random prng,
                int g) {
            count = 8 - g;
            for (slotA = 0; slotA < 5; slotA++) {
                // Same as layoutStairsUp but 3 columns wide, with a ceiling only for heights below
                // 6.
                width = prng.nextInt(g + 3) + 1;
                this.mesh.addSegment(slotA * 17 + this.left, this.left + (slotA * 17) + 3, 0, width, 3);
                if (width < 6) {
                    this.mesh.addRaisedSegment(this.left + (slotA * 17), this.left + (slotA * 17) + 3,
                            width + count, 12, 3);
                }
            }
        }

        private final void layoutWalls(
                Random prng,
                int g) {
            // Spacing 15, 14 or 20 gives 6, 6 or 4 walls across 80 columns.
            if (g == 2) {
                slotB = 15;
            } else if (g == 3) {
                slotB = 14;
            } else {
                slotB = 20;
            }

            for (slotA = 0; slotA < 80; slotA += slotB) {
                // Height 1 to 5; below 5 a ceiling starts 7 above it, so height 2 gives a ceiling
                // from 9 to 11.
                width = prng.nextInt(5) + 1;
                this.mesh.addSegment(slotA + this.left, this.left + slotA + 3, 0, width, 3);
                if (width < 5) {
                    this.mesh.addRaisedSegment(this.left + slotA, this.left + slotA + 3, width + 7, 11,
                            3);
                }
            }
        }

        private final void layoutPulses(
                Random prng,
                int difficulty) {
            gapStart = 5;
            // choice 2 leaves 6 columns between runs, choice 1 leaves 7.
            if (difficulty > 1) {
                choice = 2;
            } else {
                choice = 1;
            }

            while (gapStart < 80) {
                // Half width 2 to difficulty plus 3, all rows kept. Example difficulty 2, half
                // width 3 at gapStart 5: rows from left plus 5 to left plus 10 up to left plus 7
                // to left plus 8, next run at 16.
                gapSize = prng.nextInt(difficulty + 2) + 2;
                if (gapStart + (gapSize * 2) - 1 < 80) {
                    placeRun(this.left + gapStart, gapSize, 0);
                }
                gapStart += (gapSize * 2) - 1 + (8 - choice);
            }
        }

        private final void layoutBands(
                Random prng,
                int w) {
            // Eight absolute positions at least 6 apart, unsorted; w of 2 or less uses only the
            // first six.
            pickSeparated(prng, 8, this.left, 80, 6, positions);

            this.mesh.addSegment(positions[0], positions[0] + 5, 0, 1, 3);
            this.mesh.addSegment(positions[1], positions[1] + 3, 0, 3, 3);
            this.mesh.addSegment(positions[2], positions[2] + 5, 0, 1, 3);
            this.mesh.addSegment(positions[3], positions[3] + 3, 0, 3, 3);
            this.mesh.addSegment(positions[4], positions[4] + 4, 0, 2, 3);
            this.mesh.addSegment(positions[5], positions[5] + 4, 0, 2, 3);
            if (w > 2) {
                this.mesh.addSegment(positions[6], positions[6] + 4, 0, 2, 3);
                this.mesh.addSegment(positions[7], positions[7] + 3, 0, 3, 3);
            }
        }

        private final void layoutCrates(
                Random prng,
                int g) {
            // count is added to each crate's height to give its ceiling start; offset widens the
            // crates and their spacing.
            if (g == 2) {
                count = 5;
                offset = 0;
            } else if (g == 3) {
                count = 5;
                offset = 1;
            } else {
                count = 7;
                offset = 0;
            }

            for (slotA = 0; slotA < 4; slotA++) {
                width = prng.nextInt(3) + 2;
                // Example g 3, height 2: crates at left, left plus 20, left plus 40 and left plus
                // 60, 7 wide, with ceilings from 7 to 12.
                this.mesh.addSegment(this.left + (slotA * (offset + 19)),
                        this.left + (slotA * (offset + 19)) + 6 + offset, 0,
                        width, 3);
                if (width < 6) {
                    this.mesh.addRaisedSegment(this.left + (slotA * (offset + 19)),
                            this.left + (slotA * (offset + 19)) + 6 + offset,
                            width + count, 12, 3);
                }
            }
        }

        private final void layoutTriples(
                Random prng,
                int g) {
            gapStart = 5;
            if (g == 2) {
                // A ceiling strip from left plus 5 to left plus 80, then five floating posts at
                // distinct multiples of 13 up to 65, each starting 0 to 2 up and 2 high.
                this.mesh.addSegment(this.left + 5, this.left + 80, 9, 11, 0);
                pieceCount = 5;
                pickSpaced(prng, pieceCount, 6, 13, positions);
                Arrays.sort(positions, 0, pieceCount);
                for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                    colHint = prng.nextInt(3);
                    this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 2, colHint,
                            colHint + 2, 3);
                }
            } else if (g == 1) {
                this.mesh.addSegment(this.left + 5, this.left + 80, 9, 11, 0);
                pieceCount = 3;
                // Three posts at distinct multiples of 16 up to 64.
                pickSpaced(prng, pieceCount, 5, 16, positions);
                Arrays.sort(positions, 0, pieceCount);
                for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                    colHint = prng.nextInt(3);
                    this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 2, colHint,
                            colHint + 2, 3);
                }
            } else {
                // Same as g 2 but with the strip one lower.
                this.mesh.addSegment(this.left + 5, this.left + 80, 8, 10, 0);
                pieceCount = 5;
                pickSpaced(prng, pieceCount, 6, 13, positions);
                Arrays.sort(positions, 0, pieceCount);
                for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                    colHint = prng.nextInt(3);
                    this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 2, colHint,
                            colHint + 2, 3);
                }
            }
        }

        private final void layoutLanes(
                Random prng,
                int g) {
            // Each lane position gets a floor post 2 to 4 high and a ceiling post starting 5 above
            // its top.
            if (g == 2) {
                pieceCount = 5;
                pickSpaced(prng, pieceCount, 6, 13, positions);
                Arrays.sort(positions, 0, pieceCount);
                for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                    colHint = prng.nextInt(3);

                    this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 2, 0,
                            colHint + 2, 3);
                    this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 2,
                            colHint + 7, 10, 3);
                }
            } else if (g == 3) {
                // g 3 uses six lanes 13 apart from left.
                gapStart = 0;
                for (rowIndex = 0; rowIndex < 6; rowIndex++) {
                    colHint = prng.nextInt(3);
                    this.mesh.addSegment(this.left + gapStart, this.left + gapStart + 2, 0, colHint + 2, 3);
                    this.mesh.addSegment(this.left + gapStart, this.left + gapStart + 2, colHint + 7, 10, 3);
                    gapStart += 13;
                }
            } else {
                // Other g values use four lanes 20 apart, with ceilings starting 7 above the floor
                // tops.
                for (rowIndex = 0; rowIndex < 4; rowIndex++) {
                    colHint = prng.nextInt(3);

                    this.mesh.addSegment(this.left + rowIndex * 20, this.left + rowIndex * 20 + 2, 0, colHint + 2,
                            3);
                    this.mesh.addSegment(this.left + rowIndex * 20, this.left + rowIndex * 20 + 2, colHint + 9, 11,
                            3);
                }
            }
        }

        private final void layoutMoats(
                Random prng,
                int g) {
            if (g == 2) {
                pieceCount = 9;
            } else if (g == 3) {
                pieceCount = 10;
            } else {
                pieceCount = 5;
            }

            pickSeparated(prng, pieceCount, this.left, 80, 6, positions);
            Arrays.sort(positions, 0, pieceCount);

            // Fills sizes in pairs: even entries -1 to 1, odd entries 3 to 6; an odd pieceCount
            // also writes the entry just past it.
            for (slotB = 0; slotB < pieceCount; slotB++) {
                sizes[slotB] = prng.nextInt(3) - 1;
                sizes[slotB + 1] = prng.nextInt(4) + 3;
                slotB++;
            }

            for (slotB = 0; slotB < pieceCount; slotB++) {
                // Each position gets a 3-wide piece one row high and a 1-wide piece through it
                // three rows high. Example size 0: x to x plus 3 at 1 to 2 and x plus 1 to x plus
                // 2 at 0 to 3.
                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB] + 1, sizes[slotB] + 2, 4);
                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB], sizes[slotB] + 3, 3);
            }
        }

        private final void layoutAlternating(
                Random prng,
                int g) {
            // g plus 6 pieces, 5 for g 1, from relative positions 0 to 77 at least 7 apart.
            pieceCount = g + 6;
            if (g == 1) {
                pieceCount -= 2;
            }
            pickSeparated(prng, pieceCount, 0, 78, 7, positions);
            Arrays.sort(positions, 0, pieceCount);

            // Even pieces sit at 0 or 1, shifting right by one when 1; odd pieces alternate
            // between 5 to 9 and 0 to 9, starting with 5 to 9.
            toggleA = true;
            toggleB = false;
            for (slotD = 0; slotD < pieceCount; slotD++) {
                if (toggleA) {
                    yLow = prng.nextInt(2);
                    toggleA = false;
                    if (yLow == 1) {
                        positions[slotD] = positions[slotD] + 1;
                    }
                } else {
                    if (toggleB) {
                        yLow = prng.nextInt(10);
                        toggleB = false;
                    } else {
                        yLow = prng.nextInt(5) + 5;
                        toggleB = true;
                    }
                    toggleA = true;
                }

                // place segment
                this.mesh.addSegment(this.left + positions[slotD], this.left + positions[slotD] + 3, yLow, yLow + 3, 3);
            }
        }

        private final void layoutRuns(
                Random segmentPRNG,
                int g) {
            // Each count is a multiple of 3, so the loop's three reads per group stay inside the
            // picked entries.
            if (g == 1) {
                pieceCount = 6;
            } else if (g == 2) {
                pieceCount = 12;
            } else {
                pieceCount = 15;
            }

            // Distinct relative positions among 0, 4, up to 76.
            pickSpaced(segmentPRNG, pieceCount, 20, 4, positions);
            Arrays.sort(positions, 0, pieceCount);
            for (rowIndex = 0; rowIndex < pieceCount; rowIndex += 3) {
                colHint = segmentPRNG.nextInt(3);
                // The first block of each group is 0 to 2 up; the other two draw 0 to 2 or 0 to 7
                // on a coin flip.
                this.mesh.addSegment(this.left + positions[rowIndex], this.left + positions[rowIndex] + 1, colHint,
                        colHint + 1, 3);
                if (segmentPRNG.nextBoolean()) {
                    colHint = segmentPRNG.nextInt(3);
                } else {
                    colHint = segmentPRNG.nextInt(8);
                }

                this.mesh.addSegment(this.left + positions[rowIndex + 1], this.left + positions[rowIndex + 1] + 1, colHint,
                        colHint + 1, 3);
                if (segmentPRNG.nextBoolean()) {
                    colHint = segmentPRNG.nextInt(3);
                } else {
                    colHint = segmentPRNG.nextInt(8);
                }

                this.mesh.addSegment(this.left + positions[rowIndex + 2], this.left + positions[rowIndex + 2] + 1, colHint,
                        colHint + 1, 3);
            }
        }

        private final void layoutMixed(
                Random segmentPRNG,
                int g) {
            // g plus 7 positions at least 8 minus g apart; positions 1 and 8 get blocks only for g
            // above 1, position 9 only for g 3.
            int total = g + 7;
            pickSeparated(segmentPRNG, total, this.left, 80, 8 - g, positions);
            Arrays.sort(positions, 0, total);

            colHint = segmentPRNG.nextInt(4);
            this.mesh.addSegment(positions[0], positions[0] + 2, colHint, colHint + 2, 3);

            colHint = segmentPRNG.nextInt(4);
            this.mesh.addSegment(positions[2], positions[2] + 2, colHint, colHint + 2, 3);

            // higher
            colHint = segmentPRNG.nextInt(5) + 4;
            this.mesh.addSegment(positions[3], positions[3] + 2, colHint, colHint + 2, 3);

            colHint = segmentPRNG.nextInt(4);
            this.mesh.addSegment(positions[4], positions[4] + 2, colHint, colHint + 2, 3);

            // Even heights from 0 to 8.
            colHint = segmentPRNG.nextInt(5) * 2;
            this.mesh.addSegment(positions[5], positions[5] + 2, colHint, colHint + 2, 3);

            colHint = segmentPRNG.nextInt(4);
            this.mesh.addSegment(positions[6], positions[6] + 2, colHint, colHint + 2, 3);

            colHint = segmentPRNG.nextInt(9);
            this.mesh.addSegment(positions[7], positions[7] + 2, colHint, colHint + 2, 3);
            if (g > 1) {
                colHint = segmentPRNG.nextInt(5);
                this.mesh.addSegment(positions[1], positions[1] + 2, colHint, colHint + 2, 3);

                colHint = segmentPRNG.nextInt(4);
                this.mesh.addSegment(positions[8], positions[8] + 2, colHint, colHint + 2, 3);
                if (g > 2) {
                    colHint = segmentPRNG.nextInt(10);
                    this.mesh.addSegment(positions[9], positions[9] + 2, colHint, colHint + 2, 3);
                }
            }
        }

        private final void layoutSlats(
                Random prng,
                int g) {
            // Six relative positions from 0 to 69, at least 6 apart.
            pickSeparated(prng, 6, 0, 70, 6, positions);
            Arrays.sort(positions, 0, 6);

            // count low and high picks in a row to limit repeats
            int lowRun = 0;
            int highRun = 0;
            for (slotA = 0; slotA < 6; slotA++) {
                // rise 0 to 7 is the slat's starting height; 3 counts as neither low nor high.
                int rise = prng.nextInt(8);
                if (rise < 3) {
                    lowRun++;
                    // Traced: a fourth low pick in a row becomes 4 to 6 with highRun 1, so the
                    // high check below sees highRun 2, subtracts 4 again and leaves lowRun 1.
                    if (lowRun > 3) {
                        rise += 4;
                        lowRun = 0;
                        highRun = 1;
                    } else {
                        highRun = 0;
                    }
                }

                if (rise > 3) {
                    highRun++;
                    // A second high pick in a row is lowered by 4, into 0 to 3.
                    if (highRun > 1) {
                        rise -= 4;
                        highRun = 0;
                        lowRun = 1;
                    } else {
                        lowRun = 0;
                    }
                }

                // Low rises give a post from 0, others a single block at rise; two more blocks
                // then climb one row per column, so each slat is a 3-column diagonal.
                if (rise < 3) {
                    this.mesh.addSegment(this.left + positions[slotA], this.left + positions[slotA] + 1, 0,
                            rise + 1,
                            3);
                } else {
                    this.mesh.addSegment(this.left + positions[slotA], this.left + positions[slotA] + 1, rise,
                            rise + 1,
                            3);
                }

                this.mesh.addSegment(this.left + positions[slotA] + 1, this.left + positions[slotA] + 2, rise + 1,
                        rise + 2, 0);

                this.mesh.addSegment(this.left + positions[slotA] + 2, this.left + positions[slotA] + 3, rise + 2,
                        rise + 3, 3);
            }
        }

        private final void layoutTiers(
                Random prng,
                int g) {
            if (g == 2) {
                pieceCount = 12;
            } else if (g == 3) {
                pieceCount = 14;
            } else {
                pieceCount = 6;
            }

            // Minimum distance 7 for g below 3, 6 for g 3.
            if (g < 3) {
                pickSeparated(prng, pieceCount, this.left, 80, 7, positions);
            } else {
                pickSeparated(prng, pieceCount, this.left, 80, 6, positions);
            }
            Arrays.sort(positions, 0, pieceCount);

            // Even entries get 0 and odd ones 3 to 7, so every second shape floats 3 to 7 up.
            for (slotB = 0; slotB < pieceCount; slotB++) {
                sizes[slotB] = 0;
                sizes[slotB + 1] = prng.nextInt(5) + 3;
                slotB++;
            }

            // for each block set pick one of several small shapes
            for (slotB = 0; slotB < pieceCount; slotB++) {
                // One of seven shape families, several with sub-choices, each made of one or two
                // small pieces placed relative to the position and its base height.
                switch (prng.nextInt(7)) {
                    case 0:
                        if (prng.nextBoolean()) {
                            this.mesh.addSegment(positions[slotB], positions[slotB] + 4, sizes[slotB],
                                    sizes[slotB] + 1, 0);
                        } else {
                            this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                    sizes[slotB] + 4, 0);
                        }
                        break;
                    case 1:
                        this.mesh.addSegment(positions[slotB], positions[slotB] + 2, sizes[slotB],
                                sizes[slotB] + 2, 0);
                        break;
                    case 2:
                        switch (prng.nextInt(4)) {
                            case 0:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                            case 1:
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB] + 2,
                                        sizes[slotB] + 3, 0);
                                break;
                            case 2:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                this.mesh.addSegment(positions[slotB] + 2, positions[slotB] + 3, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                break;
                            case 3:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                        }
                        break;
                    case 3:
                        switch (prng.nextInt(4)) {
                            case 0:
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                            case 1:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB] + 2,
                                        sizes[slotB] + 3, 0);
                                break;
                            case 2:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                break;
                            case 3:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB] + 2, positions[slotB] + 3, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                        }
                        break;
                    case 4:
                        switch (prng.nextInt(4)) {
                            case 0:
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                break;
                            case 1:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                break;
                            case 2:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                break;
                            case 3:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 3, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                        }
                        break;
                    case 5:
                        switch (prng.nextInt(2)) {
                            case 0:
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 3, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                            case 1:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB] + 1,
                                        sizes[slotB] + 3, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB],
                                        sizes[slotB] + 2, 0);
                                break;
                        }
                        break;
                    case 6:
                        switch (prng.nextInt(2)) {
                            case 0:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 2, sizes[slotB] + 1,
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 3, sizes[slotB],
                                        sizes[slotB] + 1, 0);
                                break;
                            case 1:
                                this.mesh.addSegment(positions[slotB], positions[slotB] + 1, sizes[slotB],
                                        sizes[slotB] + 2, 0);
                                this.mesh.addSegment(positions[slotB] + 1, positions[slotB] + 2, sizes[slotB] + 1,
                                        sizes[slotB] + 3, 0);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        private final void layoutWaveBlocks(
                Random prng,
                int g) {
            // Spacing 7, 6 or 10.
            if (g == 2) {
                slotB = 7;
            } else if (g == 3) {
                slotB = 6;
            } else {
                slotB = 10;
            }

            for (slotA = 0; slotA < 80; slotA += slotB) {
                // toggleC alternates low blocks 1 to 2 and high blocks 2 to 9, continuing from the
                // value the previous call left.
                if (toggleC) {
                    style = prng.nextInt(2) + 1;
                    toggleC = false;
                } else {
                    style = prng.nextInt(8) + 2;
                    toggleC = true;
                }
                this.mesh.addSegment(slotA + this.left, this.left + slotA + 1, style, style + 1, 3);
            }
        }

        private final void layoutArches(
                Random prng,
                int gap) {
            // Posts 16 apart for gap 1 and 8 apart otherwise, including one at left plus 80.
            if (gap == 1) {
                positions[0] = 0;
                positions[1] = 16;
                positions[2] = 32;
                positions[3] = 48;
                positions[4] = 64;
                positions[5] = 80;
                count = 6;
            } else if (gap == 2) {
                positions[0] = 0;
                positions[1] = 8;
                positions[2] = 16;
                positions[3] = 24;
                positions[4] = 32;
                positions[5] = 40;
                positions[6] = 48;
                positions[7] = 56;
                positions[8] = 64;
                positions[9] = 72;
                positions[10] = 80;
                count = 11;
            } else {
                positions[0] = 0;
                positions[1] = 8;
                positions[2] = 16;
                positions[3] = 24;
                positions[4] = 32;
                positions[5] = 40;
                positions[6] = 48;
                positions[7] = 56;
                positions[8] = 64;
                positions[9] = 72;
                positions[10] = 80;
                count = 11;
            }

            for (slotA = 0; slotA < count; slotA++) {
                // Height 1 to gap.
                style = prng.nextInt(gap);
                this.mesh.addSegment(positions[slotA] + this.left, this.left + positions[slotA] + 1, 0, style + 1,
                        3);
            }
        }

        private final void layoutBridge(
                Random prng,
                int g) {
            positions[0] = 0;
            positions[1] = 12;
            positions[2] = 24;
            positions[3] = 36;
            positions[4] = 48;
            positions[5] = 60;
            positions[6] = 72;

            // style 3 makes the optional middle pieces 3 rows taller.
            if (g == 3) {
                style = 3;
            } else {
                style = 0;
            }

            // One flip decides whether every optional piece is placed; when false each gap flips
            // again, and that extra draw happens only then because the OR short-circuits. g 1
            // never draws it.
            boolean includeOptionals = prng.nextBoolean();
            for (slotA = 0; slotA < 6; slotA++) {
                this.mesh.addSegment(this.left + positions[slotA], this.left + positions[slotA] + 1, 0, 2, 3);
                // Middle pieces sit halfway between posts, such as left plus 6 between left and
                // left plus 12, from 5 to style plus 6.
                if (g > 1 && (includeOptionals || prng.nextBoolean())) {
                    this.mesh.addSegment((int) (this.left + ((positions[slotA] + positions[slotA + 1]) * .5f)),
                            (int) (this.left + ((positions[slotA] + positions[slotA + 1]) * .5f) + 1.0f), 5,
                            style + 6, 3);
                }
            }
            // Final post at left plus 84.
            this.mesh.addSegment(this.left + positions[6] + 12, this.left + positions[6] + 13, 0, 2, 3);
        }

        private final void layoutScattered(
                Random prng,
                int g) {
            active = true;
            toggleC = true;
            // g 1 places 6 blocks, g 2 places 10, other values 12.
            if (g == 2) {
                slotB = 10;
            } else {
                slotB = g == 1 ? 6 : 12;
            }

            for (slotA = 0; slotA < slotB; slotA += 1) {
                active = true;
                // pick positions until one does not overlap existing blocks
                while (active) {
                    // Redraws x and height until the block, widened by 4 each way, misses every
                    // piece already in this segment's mesh, including ones placed earlier in this
                    // call.
                    count = prng.nextInt(70);
                    // Heights alternate between 0 to 9 and 0 to 3 per draw, rejected draws
                    // included.
                    if (toggleC) {
                        width = prng.nextInt(10);
                        toggleC = false;
                    } else {
                        width = prng.nextInt(4);
                        toggleC = true;
                    }
                    active = overlapsExisting(this.left + count, this.left + count + 1, width, width + 1, 4, 4,
                            this.mesh.head);
                }
                this.mesh.addSegment(count + this.left, this.left + count + 1, width, width + 1, 3);
            }
        }

        private final void layoutBrackets(
                Random prng,
                int w) {
            pieceCount = w + 2;
            for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                // First pass places posts at random x, heights growing by one per post from 1 to
                // pieceCount.
                stride = prng.nextInt(80) + this.left;
                this.mesh.addSegment(stride, stride + 1, 0, rowIndex + 1, 3);
            }

            // Second pass: bars pieceCount plus 1 long at distinct positions among 0, 4, up to 76,
            // alternating low 0 to 3 and high 5 to 8 by toggleA, which persists between calls.
            pickSpaced(prng, pieceCount, 20, 4, positions);
            Arrays.sort(positions, 0, pieceCount);
            for (rowIndex = 0; rowIndex < pieceCount; rowIndex++) {
                if (toggleA) {
                    colHint = prng.nextInt(4);
                } else {
                    colHint = prng.nextInt(4) + 5;
                }
                this.mesh.addSegment(positions[rowIndex] + this.left,
                        positions[rowIndex] + this.left + pieceCount + 1, colHint, colHint + 1, 3);
                toggleA = !toggleA;
            }
        }

        private final void layoutPegs(
                Random prng,
                int g) {
            // Fixed peg positions: 7 at 12 apart for g 1, 11 irregular ones for g 2, 12 at 6 apart
            // from 6 for higher g.
            if (g == 1) {
                positions[0] = 0;
                positions[1] = 12;
                positions[2] = 24;
                positions[3] = 36;
                positions[4] = 48;
                positions[5] = 60;
                positions[6] = 72;
                count = 7;
            } else {
                if (g == 2) {
                    positions[0] = 0;
                    positions[1] = 7;
                    positions[2] = 15;
                    positions[3] = 21;
                    positions[4] = 29;
                    positions[5] = 36;
                    positions[6] = 42;
                    positions[7] = 49;
                    positions[8] = 56;
                    positions[9] = 61;
                    positions[10] = 69;
                } else {
                    positions[0] = 6;
                    positions[1] = 12;
                    positions[2] = 18;
                    positions[3] = 24;
                    positions[4] = 30;
                    positions[5] = 36;
                    positions[6] = 42;
                    positions[7] = 48;
                    positions[8] = 54;
                    positions[9] = 60;
                    positions[10] = 66;
                    positions[11] = 72;
                }
                count = g == 2 ? 11 : 12;
            }

            for (slotA = 0; slotA < count; slotA++) {
                // Each peg shifts by -3 to 2 columns.
                offset = prng.nextInt(6) - 3;
                this.mesh.addSegmentFlags(this.left + positions[slotA] + offset,
                        this.left + positions[slotA] + 1 + offset, 0, 2, 3, true, false, true, true);
            }
        }

        /**
         * CREATE THE BLOCK MESH FOR THE CURRENT SEGMENT
         *
         * @param mesh_n              seed for the segment's blocks
         * @param level               block style (1 to 3 random patterns, 4 and 501 to 505 fixed layouts)
         * @param levelBackgroundType background type
         * @param difficulty          difficulty value
         * @param createMesh          passed to the new MeshBuilder
         * @param meshFlag            passed to the mesh rebuild
         * @param blockSettings       values passed to the mesh rebuild
         */
        final void build(long mesh_n, int level, String levelBackgroundType, int difficulty, boolean createMesh,
                         boolean meshFlag, float[] blockSettings) {
            // seed the shared generator so a segment always gets the same blocks
            rng.setSeed(mesh_n);

            // A new MeshBuilder replaces the old one before any layout runs.
            mesh = new MeshBuilder(createMesh);
            // the head segment gets no blocks
            if (prevSegment != null) {

                // Style 1 to 3 picks a weighted pattern with that difficulty and records it in
                // kind; 4 places dashes; 501 to 505 place the fixed layouts that advance
                // columnIndex; 5 and any other value place nothing. The head segment never gets
                // blocks.
                if (level != 2) {
                    if (level != 3) {
                        if (level == 1) {
                            kind = pickPattern(rng, 1);
                        } else if (level != 5) {
                            if (level == 4) {
                                // Fixed layouts all receive difficulty 3.
                                layoutDashes(rng, 3);
                            } else if (level == 501) {
                                layoutPillars(rng, 3);
                            } else if (level == 502) {
                                layoutBars(rng, 3);
                            } else if (level == 503) {
                                layoutTowers(rng, 3);
                            } else if (level == 504) {
                                layoutRamps(rng, 3);
                            } else if (level == 505) {
                                layoutWaves(rng, 3);
                            }
                        }
                    } else {
                        kind = pickPattern(rng, 3);
                    }
                } else {
                    kind = pickPattern(rng, 2);
                }
            }

            // create mesh
            mesh.rebuildMesh(meshFlag, blockSettings);
        }

        /**
         * CREATE THE VERTEX COLOURS FOR THE LEVEL SEGMENT
         *
         * @param levelColors colours to use when creating mesh
         */
        final void buildMesh(float[] levelColors) {
            // Reads twelve floats: tint, base, plate and bevel as RGB triples.
            tintR = levelColors[0];
            tintG = levelColors[1];
            tintB = levelColors[2];

            float baseR = levelColors[3];
            float baseG = levelColors[4];
            float baseB = levelColors[5];

            float plateR = levelColors[6];
            float plateG = levelColors[7];
            float plateB = levelColors[8];

            float bevelR = levelColors[9];
            float bevelG = levelColors[10];
            float bevelB = levelColors[11];

            // Mid bevel is plate at 80 percent, so plate red 0.5 gives 0.4.
            float bevelMidR = plateR * .8f;
            float bevelMidG = plateG * .8f;
            float bevelMidB = .8f * plateB;

            // Mid shadow is plate at 60 percent, 0.3 for the same example.
            float shadowMidR = plateR * .6f;
            float shadowMidG = plateG * .6f;
            float shadowMidB = plateB * .6f;

            // Low shadow is bevel at 70 percent.
            float shadowLowR = bevelR * .7f;
            float shadowLowG = bevelG * .7f;
            float shadowLowB = .7f * bevelB;

            // Rim shadow is base at 60 percent.
            float rimShadowR = baseR * .6f;
            float rimShadowG = .6f * baseG;
            // The buffer lists 33 RGBA colours: four low shadows, then paired colours, then nine
            // bevel entries, the fifth of which has alpha 0.
            float rimShadowB = baseB * .6f;

            // one RGBA colour per vertex
            vertexBuffer = AppPaths.createFloatBuffer(
                    new float[]
                            {
                                    shadowLowR, shadowLowG, shadowLowB, 1.0f,
                                    shadowLowR, shadowLowG, shadowLowB, 1.0f,
                                    shadowLowR, shadowLowG, shadowLowB, 1.0f,
                                    shadowLowR, shadowLowG, shadowLowB, 1.0f,

                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,

                                    plateR, plateG, plateB, 1.0f,
                                    plateR, plateG, plateB, 1.0f,

                                    bevelMidR, bevelMidG, bevelMidB, 1.0f,
                                    bevelMidR, bevelMidG, bevelMidB, 1.0f,

                                    shadowMidR, shadowMidG, shadowMidB, 1.0f,
                                    shadowMidR, shadowMidG, shadowMidB, 1.0f,

                                    rimShadowR, rimShadowG, rimShadowB, 1.0f,
                                    rimShadowR, rimShadowG, rimShadowB, 1.0f,

                                    tintR, tintG, tintB, 1.0f,
                                    tintR, tintG, tintB, 1.0f,

                                    baseR, baseG, baseB, 1.0f,
                                    baseR, baseG, baseB, 1.0f,

                                    plateR, plateG, plateB, 1.0f,
                                    plateR, plateG, plateB, 1.0f,

                                    bevelMidR, bevelMidG, bevelMidB, 1.0f,
                                    bevelMidR, bevelMidG, bevelMidB, 1.0f,

                                    shadowMidR, shadowMidG, shadowMidB, 1.0f,
                                    shadowMidR, shadowMidG, shadowMidB, 1.0f,

                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 0.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                                    bevelR, bevelG, bevelB, 1.0f,
                            },
                    4);
        }
    }

    /**
     * LEVEL SEGMENT COLLISION BOUNDS
     */
    final class Bounds {

        // holds count of active and unused bounds
        short active = 1;
        /**
         * resetBounds sets this back to 0 and active back to 1.
         */
        short pending = 0;

        /**
         * Edges are the given values widened; final once set.
         */
        final float maxX;
        final float minX;
        final float maxY;
        final float minY;

        /**
         * CONSTRUCTOR
         *
         * @param tlx one x edge
         * @param trx other x edge
         * @param tly one y edge
         * @param bly other y edge
         */
        Bounds(
                float tlx, float trx,
                float tly, float bly) {
            // The larger x gets 0.9 added when it is the first argument and 0.7 when it is the
            // second; the smaller always loses 0.9. Example: 10 and 20 give 9.1 to 20.7, while 20
            // and 10 give 9.1 to 20.9.
            if (tlx > trx) {
                maxX = tlx + 0.9f;
                minX = trx - 0.9f;
            } else {
                maxX = trx + 0.7f;
                minX = tlx - 0.9f;
            }

            // Same rule for y.
            if (tly > bly) {
                maxY = tly + 0.9f;
                minY = bly - 0.9f;
            } else {
                maxY = bly + 0.7f;
                minY = tly - 0.9f;
            }
        }

        /**
         * TEST BOUNDS
         *
         * @param playerX player x position
         * @return boolean true if the player is past the left edge less 2.8
         */
        final boolean isBeyond(float playerX) {
            // Only minX is tested; with minX 159.1 the result turns true once playerX exceeds
            // 156.3.
            if (playerX > (minX - 2.8f)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
