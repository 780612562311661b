/*
 * Generates the geometry for a set of procedurally shaped pieces inside one level segment. The
 * constructor picks each piece's kind from weighted tables chosen by the terrain kind, and places
 * it by rejection sampling against the pieces placed before it. It then samples the ground height
 * at that spot and calls one builder, which emits stacked rings of outline points as lower/upper
 * vertex pairs with shaded per-vertex channels. The pieces are chained into one strip by repeated
 * vertices and shifted to their placed x and z. Nearly all working state is static and shared by
 * every instance: builders communicate through the cursors vertWrite and attrWrite and the start
 * positions in offsetTable, so each construction overwrites what the previous one left. Both
 * Random objects are reseeded on every construction, so the same seed and segment start time
 * repeat the same draws.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;
import java.util.Random;

final class Wall {
    /**
     * Palette selector drawn by buildPegs in mode 1. It is a static field, separate from the
     * constructor's variant parameter, which picks the piece count instead.
     */
    private static int variant;
    private static int cursor;
    private static float cosValue;
    private static float sinValue;
    /**
     * Ground height under the piece being built, read from the terrain at its placed x and z, or
     * -1 when height sampling is off. Most builders put their bottom ring at this height.
     */
    private static float baseLevel;
    private static float scale;
    /**
     * Equal to baseLevel minus 0.15 and set just before buildSpikes and buildArc, which build
     * their rings up from this value instead of baseLevel, so their bottom ring sits 0.15 lower.
     */
    private static float offset;
    /**
     * Bounds of the box countOverlaps puts around a candidate: 12 units to each side in x and in
     * z.
     */
    private static float minX;
    private static float maxX;
    private static float maxY;
    private static float minY;
    /**
     * Shade multiplier for buildRings: 0.454545 normally and 0.225 in alternate mode, which
     * roughly halves every channel it produces.
     */
    private static float lengthScale;
    /**
     * Set by every constructor call. It switches the starting palettes and shade formulas in
     * buildBumps and buildPegs and the shade multiplier in buildRings.
     */
    private static boolean alternate;
    /**
     * Layout: index 0 is where the next vertex float goes and index 1 where the next attribute
     * float goes. Index i + 11 records where piece i's vertices end. Index 10 is never written
     * here, so it keeps 0 and serves as the start of piece 0; piece i starts at index i + 10, the
     * end of piece i - 1.
     */
    private static int[] offsetTable;
    /**
     * Kind each piece is actually built as, copied from the weighted pick in the constructor.
     */
    private static int[] kindTable;
    private static int[] choiceTable;
    private static LevelGenerator.Segment target;
    /**
     * Outline table chosen by the current builder. Rows are {angle, sin, cos, shade}, and only
     * columns 1 to 3 are read through this field.
     */
    private static float[][] shapeTable;
    private static int bufferSize;
    /**
     * Placement of each piece: row 0 is x and row 1 is z. Written by placeOnLine or placeRandom,
     * then read by countOverlaps, by the height lookup and by the final shift.
     */
    private static float[][] paramTable;
    private static int attrLength;
    private static int stripIndex;
    private static int segmentIndex;
    private static int pointIndex;
    private static int segmentCount;
    /**
     * Write cursors that every builder advances: three floats per vertex and four per attribute
     * set. After each builder the constructor reads them to learn where the piece ended.
     */
    private static int attrWrite;
    private static int vertWrite;
    private static int choice;
    /**
     * Sized for the offsetTable layout: four pieces reach index 3 + 11 = 14 and twenty-five pieces
     * reach 24 + 11 = 35.
     */
    private static int[] smallOffsets = new int[24];
    private static int[] largeOffsets = new int[45];
    private static int[] smallKinds = new int[4];
    private static int[] largeKinds = new int[25];
    private static int[] smallChoices = new int[4];
    private static int[] largeChoices = new int[25];
    /**
     * Reused by every wall; attrLength says how much of it belongs to the current one. Even 25
     * pieces of the largest attribute budget (804) plus 24 links of 4 floats need 20196 floats,
     * which fits in 24000.
     */
    private static float[] attributeBuffer = new float[24000];
    private static float[] axisScale = new float[3];
    private static float[] tint = new float[3];
    /**
     * Ring heights for several builders: entry k is the height of ring k, and band p joins ring p
     * to ring p + 1.
     */
    private static float[] levels = new float[7];
    /**
     * Ring heights for buildWheel and buildSpinner, which use up to 11 rings.
     */
    private static float[] rowOffsets = new float[11];
    /**
     * Used by buildArc as its ring heights, not as widths.
     */
    private static float[] widths = new float[4];
    /**
     * Ring radii for buildRamp, buildBumps and buildPegs: entries 0 to 2 are fixed narrow rings
     * and 3 to 6 are drawn per piece.
     */
    private static float[] shapeScale = new float[7];
    private static float[] jitterX = new float[9];
    /**
     * The prev arrays keep the offsets of the ring a band just used as its upper ring. The next
     * band uses them for its lower ring, so neighbouring bands meet on identical vertices.
     */
    private static float[] prevJitterX = new float[9];
    private static float[] jitterY = new float[9];
    private static float[] prevJitterY = new float[9];
    private static float[] noiseA = new float[8];
    private static float[] prevNoiseA = new float[8];
    private static float[] noiseB = new float[8];
    private static float[] prevNoiseB = new float[8];
    private static float[] spareA = new float[6];
    private static float[] prevJitter = new float[6];
    private static float[] jitterZ = new float[6];
    private static float[] noiseZ = new float[6];
    private static float[] spareB = new float[3];
    private static float[] jitterW = new float[9];
    private static float[] prevNoiseC = new float[6];
    private static float[] noiseC = new float[8];
    /**
     * Per-band offset added to all three channels of every vertex in that band of buildPegs. For
     * example band 2 gets -0.1, so the first band with the drawn colors starts darker.
     */
    private static final float[] armOffsets = {0.04f, 0.0f, -0.1f, -0.05f, 0.0f, 0.03f, 0.05f};
    private static final float[] armOffsetsB = {0.04f, 0.0f, -0.1f, -0.05f, 0.0f, 0.03f, 0.05f};
    /**
     * Per-band channel offsets for buildWheel (8 bands); the B table has 10 entries for
     * buildSpinner's 10 bands.
     */
    private static final float[] springOffsets = {0.0f, -0.3f, 0.08f, -0.3f, 0.08f, -0.3f, 0.08f, 0.08f};
    private static final float[] springOffsetsB = {0.0f, -0.3f, 0.08f, -0.3f, 0.08f, -0.3f, 0.08f, -0.3f, 0.08f, 0.08f};
    /**
     * Per-band channel offsets for buildSpikes and, in the B table, buildArc.
     */
    private static final float[] pegOffsets = {-0.08f, 0.0f, 0.05f, 0.06f, 0.0f};
    private static final float[] pegOffsetsB = {-0.08f, 0.0f, 0.05f, 0.06f, 0.0f};
    private static final float[] headOffsets = {0.04f, 0.0f, -0.2f, -0.05f, 0.0f, 0.03f, 0.05f};
    private static final float[] bodyOffsets = {0.04f, 0.0f, 0.0f, 0.0f};
    /**
     * Starting channels for buildBumps; alternate mode uses midColor instead.
     */
    private static final float[] lightColor = {0.4f, 0.3f, 0.3f};
    private static final float[] midColor = {0.2f, 0.15f, 0.15f};
    private static final float[] darkColor = {0.32f, 0.25f, 0.25f};
    private static final float[] baseColor = {0.3f, 0.2f, 0.2f};
    /**
     * Read as ring radii by buildRings. The final 0 closes the top band to a single point on the
     * axis.
     */
    static final float[] segmentTint = {0.75f, 0.6f, 0.6f, 0.0f};
    /**
     * Read as ring radii by buildArc, again ending at 0.
     */
    static final float[] segmentTintB = {0.4f, 0.46f, 0.35f, 0.0f};
    /**
     * Starting channels for buildPegs, light or dark depending on alternate.
     */
    static final float[] lightTint = {0.5f, 0.25f, 0.25f};
    static final float[] darkTint = {0.25f, 0.15f, 0.15f};
    /**
     * Ring radii for buildSpikes; the two trailing zeros pull the last two rings onto the center
     * axis.
     */
    private static final float[] scaleTable = {0.75f, 1.0f, 0.9f, 0.75f, 0.0f, 0.0f};
    /**
     * Radii for buildWheel's nine rings, ending at 0 so the top closes.
     */
    private static final float[] paramsA = {0.4f, 0.4f, 3.0f, 2.0f, 2.6f, 1.8f, 2.4f, 0.5f, 0.0f};
    /**
     * Radii for buildSpinner's eleven rings, ending at 0.
     */
    private static final float[] paramsB = {0.78f, 0.78f, 4.55f, 3.12f, 3.9f, 2.6f, 3.38f, 2.34f, 3.12f, 0.65f, 0.0f};
    static final float[] shadeTint = {0.5f, 0.25f, 0.25f};
    /**
     * Backing storage for paramTable: 25 columns for the large layout, 4 for the small one.
     */
    private static float[][] paramTableA = new float[2][25];
    private static float[][] paramTableB = new float[2][4];
    /**
     * Per-kind size budgets, built as GridSize(width, height): vertex floats, then attribute
     * floats, for one piece. gridA serves both peg kinds, and its 255 floats are 85 vertices: six
     * bands of 14 vertices plus one lead-in copy. Its 340 is the same 85 vertices at 4 floats
     * each.
     */
    static final GridSize gridA = new GridSize(255, 340);
    static final GridSize gridB = new GridSize(340, 454);
    static final GridSize gridC = new GridSize(438, 584);
    static final GridSize gridD = new GridSize(216, 288);
    static final GridSize gridE = new GridSize(132, 176);
    static final GridSize gridF = new GridSize(36, 38);
    static final GridSize gridG = new GridSize(340, 454);
    static final GridSize gridH = new GridSize(603, 804);
    static final GridSize gridI = new GridSize(340, 454);
    static final GridSize gridJ = new GridSize(111, 148);
    /**
     * seededRandom drives kind picks, placement and every shape draw. shapeRandom is read only
     * once, for the first split on terrain kind 1 in the large layout.
     */
    static final Random seededRandom = new Random();
    static final Random shapeRandom = new Random();
    // Cross-section outlines, one row per point: {angle, sin, cos}
    private static final float[][] ringShapes = {{0f, 0f, 1f}, {2.513274f, 0.95105654f, 0.309017f}, {2.513274f, 0.58778524f, -0.809017f}, {3.769911f, -0.58778524f, -0.8090169f}, {5.026548f, -0.95105654f, 0.309017f}};
    // Cross-section outlines, one row per point: {angle, sin, cos, shade}
    private static final float[][] hexShapes = {{0f, 0f, 1f, 3f}, {1.047198f, 0.8660254f, 0.5f, 3.3660254f}, {2.094395f, 0.8660254f, -0.5f, 2.3660254f}, {3.141593f, 0f, -1f, 1f}, {4.18879f, -0.8660254f, -0.5f, 0.63397f}, {5.235988f, -0.8660254f, 0.5f, 1.6339f}};
    /**
     * The fourth column equals sin + cos + 2. For row 0 that is 0.707106 + 0.707106 + 2 =
     * 3.414212, and across these four tables it runs from about 0.586 to 3.414.
     */
    private static final float[][] fanShapes = {{0.7853981f, 0.707106f, 0.707106f, 3.414212f}, {1.8325957f, 0.96592f, -0.25881f, 2.70711f}, {2.8797932f, 0.2588f, -0.965925f, 1.292875f}, {3.9269907f, -0.7071f, -0.707106f, 0.5858f}, {4.9741883f, -0.965925f, 0.258819f, 1.292894f}, {6.0213857f, -0.25881904f, 0.9659258f, 2.707106f}};
    /**
     * Eight outline points spaced about 0.785 apart, starting at angle 0.
     */
    private static final float[][] wheelShapes = {{0f, 0f, 1f, 3f}, {0.7853982f, 0.70710677f, 0.70710677f, 3.4142f}, {1.570796f, 1f, 0f, 3f}, {2.356194f, 0.70710677f, -0.70710677f, 2f}, {3.141593f, 0f, -1f, 1f}, {3.926991f, -0.70710677f, -0.70710677f, 0.585786f}, {4.712f, -1f, 0f, 1f}, {5.495f, -0.707106f, 0.70710677f, 2f}};
    /**
     * The same eight-point ring turned by 0.392699, so its points fall between those of
     * wheelShapes. Several builders pick one of the two tables with a coin flip.
     */
    private static final float[][] spokeShapes = {{0.392699f, 0.382683f, 0.9238795f, 3.305879f}, {1.178097f, 0.923879f, 0.3826834f, 3.3065624f}, {1.9634954f, 0.923879f, -0.38268343f, 2.541195f}, {2.7488935f, 0.382683f, -0.9238795f, 1.4588004f}, {3.5342917f, -0.382683f, -0.923879f, 0.693521f}, {4.3196898f, -0.9238795f, -0.382683f, 0.693438f}, {5.105088f, -0.9238795f, 0.3826834f, 1.5411961f}, {5.8904862f, -0.38268343f, 0.9238795f, 2.541196f}};
    // Cross-section outlines, one row per point: {angle, sin, cos}
    private static final float[][] arcShapes = {{0f, 0f, 1f}, {0.6981317f, 0.64278764f, 0.766044f}, {1.396263f, 0.984807f, 0.1736481f}, {2.094395f, 0.8660254f, -0.5f}, {2.792527f, 0.34202015f, -0.9396926f}, {3.490659f, -0.34202015f, -0.9396926f}, {4.18879f, -0.8660254f, -0.5f}, {4.886922f, -0.9848077f, 0.17364818f}, {5.585054f, -0.64278764f, 0.7660444f}};
    /**
     * Current band: band p joins ring p to ring p + 1.
     */
    private int phase;
    private int row;
    private int placed;
    private int tries;
    /**
     * Channel values applied to the bands from 2 upward, in the order (heightB, heightA, heightC).
     * Every builder that sets them, except buildPegs in mode 1, draws them to add up to a fixed
     * total.
     */
    float heightA;
    float heightB;
    float heightC;
    /**
     * Scan state used only by countOverlaps.
     */
    private int scanIndex = 0;
    private int overlapCount = 0;
    /**
     * Terrain kind, copied from state.variant; it selects the weight tables in the constructor.
     */
    int kind;
    private LevelGenerator.Segment source;
    /**
     * Piece count: 25 in the large layout, 4 otherwise.
     */
    private final int segments;
    private int stripCursor;
    private int offsetCursor;
    /**
     * Three floats per vertex; vertexCount is the float count divided by 3.
     */
    final FloatBuffer vertices;
    int vertexCount;
    /**
     * Four floats per vertex: three shaded channels and a constant 1.0.
     */
    final FloatBuffer attributes;

    /**
     * All generation happens here, in this order. Pick the piece count and tables from variant,
     * reset the tallies, and choose weight tables from the terrain kind. Then pick every piece's
     * kind, size the buffers, and place, build, link and shift each piece. seed feeds seededRandom
     * and source.startTime feeds shapeRandom. state supplies the terrain kind and heights,
     * useHeight turns height sampling on, and alternate picks palettes.
     */
    Wall(long seed, LevelGenerator.Segment source, Terrain state, int variant, boolean useHeight, float baseScale, float baseOffset, float baseHeight, boolean alternate) {
        Wall.alternate = alternate;
        kind = state.variant;
        // Because these generators are shared and reseeded here, every later draw depends only on
        // the seeds and on the order of calls. Adding or removing a single draw anywhere shifts
        // the shape of every piece after it.
        seededRandom.setSeed(seed);
        shapeRandom.setSeed(source.startTime);
        this.source = source;
        int[] weights = null;
        // The large layout also places pieces with placeOnLine; the small one uses placeRandom.
        if (variant == 1) {
            segments = 25;
            paramTable = paramTableA;
            offsetTable = largeOffsets;
            kindTable = largeKinds;
            choiceTable = largeChoices;
        } else {
            segments = 4;
            paramTable = paramTableB;
            offsetTable = smallOffsets;
            kindTable = smallKinds;
            choiceTable = smallChoices;
        }
        // The GridSize objects are static, so counts left by the previous wall must be cleared
        // before the tally below.
        gridA.count = 0;
        gridB.count = 0;
        gridC.count = 0;
        gridG.count = 0;
        gridH.count = 0;
        gridI.count = 0;
        gridD.count = 0;
        gridJ.count = 0;
        gridE.count = 0;
        gridF.count = 0;
        // Weighted {kind, weight} pairs for the pieces of this section
        if (variant != 1) {
            // In the small layout {4, 5, 5, 8, 10, 3} gives kinds 4, 5 and 10 the weights 5, 8 and
            // 3.
            if (kind == 1 || kind == 5) {
                weights = new int[]{4, 5, 5, 8, 10, 3};
            }
            else if (kind == 2 || kind == 3) {
                weights = new int[]{4, 5, 5, 5, 10, 3};
            }
            else if (kind == 4) {
                weights = new int[]{5, 3, 10, 3};
            }
        } else {
            // shapeRandom.nextInt(10) < 7 holds for 7 of its 10 possible values, so the first pair
            // of tables is used about 70% of the time. Each branch then chooses between two tables
            // with seededRandom.
            if (kind == 1) {
                choice = shapeRandom.nextInt(10);
                if (choice < 7) {
                    choice = AppPaths.pickWeightedValue(seededRandom, new int[]{0, 50, 1, 10});
                    // With choice 0, kind 1 gets weight 55 out of a total of 89.
                    weights = choice == 0 ? new int[]{1, 55, 2, 5, 3, 5, 4, 5, 5, 8, 10, 1, 7, 10} : new int[]{1, 25, 2, 2, 3, 25, 4, 1, 5, 4, 10, 1, 7, 1};
                } else {
                    choice = AppPaths.pickWeightedValue(seededRandom, new int[]{0, 5, 1, 30});
                    weights = choice == 0 ? new int[]{1, 5, 2, 2, 3, 2, 4, 1, 5, 3, 10, 10, 7, 1} : new int[]{1, 1, 2, 1, 3, 1, 4, 1, 5, 10, 10, 100, 7, 1};
                }
            } else if (kind == 2) {
                choice = AppPaths.pickWeightedValue(seededRandom, new int[]{0, 60, 1, 25, 2, 4, 3, 2});
                // Four tables for terrain kind 2; the last one gives kind 10 weight 100 out of
                // 124.
                weights = choice == 0 ? new int[]{3, 50, 9, 3, 4, 5, 5, 5, 10, 1} : choice == 1 ? new int[]{3, 30, 9, 20, 4, 5, 5, 5, 10, 1} : choice == 2 ? new int[]{9, 20, 3, 2, 5, 3, 10, 1} : new int[]{9, 1, 3, 3, 5, 20, 10, 100};
            } else if (kind == 3) {
                choice = AppPaths.pickWeightedValue(seededRandom, new int[]{0, 60, 1, 3});
                weights = choice == 0 ? new int[]{3, 52, 4, 5, 5, 5, 9, 3} : new int[]{3, 1, 4, 1, 5, 4, 10, 20};
            } else if (kind == 4) {
                weights = new int[]{5, 5, 10, 5};
            } else if (kind == 5) {
                choice = AppPaths.pickWeightedValue(seededRandom, new int[]{0, 50, 1, 10});
                weights = choice == 0 ? new int[]{11, 55, 2, 5, 3, 1, 4, 5, 5, 8, 10, 1} : new int[]{11, 25, 2, 2, 3, 1, 4, 1, 5, 4, 10, 1};
            }
        }
        // The tally per GridSize has to be complete before building, because bufferSize and
        // attrLength are computed from it. Kinds 1 and 11 share gridA since both are built by
        // buildPegs.
        for (stripCursor = 0; stripCursor < segments; stripCursor++) {
            choiceTable[stripCursor] = AppPaths.pickWeightedValue(seededRandom, weights);
            if (choiceTable[stripCursor] == 1) {
                gridA.count++;
                kindTable[stripCursor] = 1;
            } else if (choiceTable[stripCursor] == 11) {
                gridA.count++;
                kindTable[stripCursor] = 11;
            } else if (choiceTable[stripCursor] == 2) {
                gridB.count++;
                kindTable[stripCursor] = 2;
            } else if (choiceTable[stripCursor] == 3) {
                gridC.count++;
                kindTable[stripCursor] = 3;
            } else if (choiceTable[stripCursor] == 4) {
                gridE.count++;
                kindTable[stripCursor] = 4;
            } else if (choiceTable[stripCursor] == 5) {
                gridD.count++;
                kindTable[stripCursor] = 5;
            } else if (choiceTable[stripCursor] == 7) {
                gridG.count++;
                kindTable[stripCursor] = 7;
            } else if (choiceTable[stripCursor] == 8) {
                gridI.count++;
                kindTable[stripCursor] = 8;
            } else if (choiceTable[stripCursor] == 9) {
                gridH.count++;
                kindTable[stripCursor] = 9;
            } else {
                if (choiceTable[stripCursor] != 10) continue;
                gridJ.count++;
                kindTable[stripCursor] = 10;
            }
        }
        // Builders start writing at offsetTable[0] and offsetTable[1], so the first piece writes
        // from index 0.
        offsetTable[0] = 0;
        offsetTable[1] = 0;
        // Each piece adds one trailing copy, and each piece after the first adds one lead-in copy.
        // With gridA's 85-vertex budget, four peg pieces write 4 * 84 + 3 + 4 = 343 vertices,
        // which is 1029 floats = 4 * 255 + 3 * 3.
        bufferSize = gridA.count * gridA.width + gridG.count * gridG.width + gridB.count * gridB.width + gridC.count * gridC.width + gridH.count * gridH.width + gridD.count * gridD.width + gridE.count * gridE.width + gridF.count * gridF.width + gridI.count * gridI.width + gridJ.count * gridJ.width + (segments - 1) * 3;
        // Same tally at four floats per vertex: the four peg pieces above take 343 * 4 = 1372 = 4
        // * 340 + 3 * 4.
        attrLength = gridA.count * gridA.height + gridG.count * gridG.height + gridB.count * gridB.height + gridC.count * gridC.height + gridH.count * gridH.height + gridD.count * gridD.height + gridE.count * gridE.height + gridF.count * gridF.height + gridI.count * gridI.height + gridJ.count * gridJ.height + (segments - 1) * 4;
        // The array holds exactly the tallied budget. If a builder writes more than its kind's
        // budget, it runs past the end.
        float[] vertData = new float[bufferSize];
        stripCursor = 0;
        // Placement must come first, because the height lookup and the final shift both read its x
        // and z. The link copies and offsetTable updates must follow the builder, because they
        // read where it stopped.
        while (stripCursor < segments) {
            if (variant == 1) {
                placeOnLine(seededRandom, paramTable, stripCursor, source);
            } else {
                placeRandom(seededRandom, paramTable, stripCursor, source);
            }
            // The ground height is looked up at this piece's placed x and z, before its builder
            // runs.
            baseLevel = useHeight ? state.heightAt(paramTable[0][stripCursor], paramTable[1][stripCursor]) : -1.0f;
            if (kindTable[stripCursor] == 1) {
                buildPegs(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable, 0);
            } else if (kindTable[stripCursor] == 2) {
                buildRamp(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 3) {
                buildWheel(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 4) {
                buildRings(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 5) {
                // Set right before the call, because buildSpikes reads offset rather than
                // baseLevel.
                offset = baseLevel - 0.15f;
                buildSpikes(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 6) {
                buildFlatPanel(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 7) {
                buildBumps(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 8) {
                buildFan(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 9) {
                buildSpinner(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 10) {
                // Same as for kind 5: buildArc also starts from offset.
                offset = baseLevel - 0.15f;
                buildArc(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable);
            } else if (kindTable[stripCursor] == 11) {
                buildPegs(vertData, attributeBuffer, seededRandom, stripCursor + 1, offsetTable, 1);
            }
            // Repeat the last vertex so the next piece starts with a degenerate link
            int vertStart = vertWrite;
            // Reads from vertStart - 3, so the builder must have written at least one vertex
            // before this point; each builder does.
            vertData[vertStart] = vertData[vertStart - 3];
            vertData[vertStart + 1] = vertData[vertStart - 2];
            vertData[vertStart + 2] = vertData[vertStart - 1];
            vertWrite = vertStart + 3;
            int attrStart = attrWrite;
            attributeBuffer[attrStart] = attributeBuffer[attrStart - 4];
            attributeBuffer[attrStart + 1] = attributeBuffer[attrStart - 3];
            attributeBuffer[attrStart + 2] = attributeBuffer[attrStart - 2];
            attributeBuffer[attrStart + 3] = attributeBuffer[attrStart - 1];
            attrWrite = attrStart + 4;
            // The next builder starts after these copies. The value stored at stripCursor + 11
            // ends this piece and also begins the next piece's shift range.
            offsetTable[0] = vertWrite;
            offsetTable[1] = attrWrite;
            offsetTable[stripCursor + 10 + 1] = vertWrite;
            // Move this piece's vertices to its placed position
            for (offsetCursor = offsetTable[stripCursor + 10]; offsetCursor < offsetTable[stripCursor + 11] - 1; offsetCursor += 3) {
                // x gets the piece's x and z gets its z. y needs no shift because the builder
                // already started at baseLevel. The range starts at offsetTable[stripCursor + 10],
                // which is 0 for piece 0 and otherwise the previous piece's end, so it covers this
                // piece from its lead-in copy through its trailing copy.
                vertData[offsetCursor] = vertData[offsetCursor] + paramTable[0][stripCursor];
                vertData[offsetCursor + 2] += paramTable[1][stripCursor];
            }
            stripCursor++;
        }
        // vertexCount counts the whole allocation, bufferSize / 3.
        vertices = AppPaths.createFloatBuffer(vertData, 4);
        vertexCount = bufferSize / 3;
        // Only the first attrLength floats of the shared array belong to this wall.
        attributes = AppPaths.createPartialFloatBuffer(attributeBuffer, 4, attrLength);
    }

    /**
     * Emits a 7-ring, 6-band piece on wheelShapes. For each of the 8 outline points, a band writes
     * the lower-ring vertex and then the upper-ring vertex, and it closes by repeating the angle-0
     * point, so one band is 18 vertices. After the first piece, band 0 also gets one lead-in copy.
     * Radii come from shapeScale and heights from levels.
     */
    private final void buildRamp(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        // With baseLevel 0 the rings sit at 0 and 0.2, then 0.2 to 0.3 higher, 0.1 to 0.3 higher,
        // and so on. Each gap is drawn fresh.
        levels[0] = baseLevel;
        levels[1] = baseLevel + 0.2f;
        shapeScale[0] = 0.25f;
        shapeScale[1] = 0.2f;
        shapeScale[2] = 0.15f;
        // The three fixed radii of 0.25 to 0.15 make a narrow stem; the drawn radii of 0.3 to 2.8
        // flare out above it.
        shapeScale[3] = AppPaths.randomFloat(rng, 1.2f, 2.0f);
        shapeScale[4] = AppPaths.randomFloat(rng, 2.0f, 2.8f);
        shapeScale[5] = AppPaths.randomFloat(rng, 1.2f, 2.3f);
        shapeScale[6] = AppPaths.randomFloat(rng, 0.3f, 0.6f);
        pointIndex = 0;
        while (pointIndex < 8) {
            prevNoiseA[pointIndex] = 0.0f;
            pointIndex++;
        }
        // The three channels always add to 0.4. For example heightA 0.3 limits heightB to [0,
        // 0.1]; a draw of 0.04 leaves heightC = 0.06.
        heightA = AppPaths.randomFloat(rng, 0.2f, 0.35f);
        heightB = AppPaths.randomFloat(rng, 0.0f, 0.4f - heightA);
        heightC = 0.4f - heightA - heightB;
        levels[2] = levels[1] + AppPaths.randomFloat(rng, 0.2f, 0.3f);
        levels[3] = levels[2] + AppPaths.randomFloat(rng, 0.1f, 0.3f);
        levels[4] = levels[3] + AppPaths.randomFloat(rng, 1.3f, 1.6f);
        levels[5] = levels[4] + AppPaths.randomFloat(rng, 1.2f, 1.6f);
        levels[6] = levels[5] + AppPaths.randomFloat(rng, 0.2f, 0.5f);
        tint[0] = baseColor[0];
        tint[1] = baseColor[1];
        tint[2] = baseColor[2];
        segmentIndex = 0;
        while (segmentIndex < 7) {
            noiseA[segmentIndex] = 0.0f;
            noiseB[segmentIndex] = 0.0f;
            segmentIndex++;
        }
        phase = 0;
        while (true) {
            // phase runs 0 to 5, joining the 7 rings in pairs.
            if (phase >= 6) return;
            // From band 2 up, the channels switch from baseColor to the drawn values.
            if (phase == 2) {
                tint[0] = heightB;
                tint[1] = heightA;
                tint[2] = heightC;
            }
            // Bands 0 and 1 keep zero lifts, so rings 0 to 2 stay at their set heights. From band
            // 2 on, each point of the upper ring is raised by up to 0.2.
            if (phase > 1) {
                segmentIndex = 0;
                while (segmentIndex < 7) {
                    noiseA[segmentIndex] = rng.nextFloat() * 0.2f;
                    noiseB[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
            }
            // Point 7 and the closing vertex both read index 7. Copying index 0 there lets the
            // ring end at the same height it started, with no step at the seam.
            noiseA[7] = noiseA[0];
            noiseB[7] = noiseB[0];
            stripIndex = 0;
            pointIndex = 0;
            while (pointIndex < 8) {
                sinValue = wheelShapes[pointIndex][1];
                cosValue = wheelShapes[pointIndex][2];
                // Shade is (cos + sin + 2) / 2.2. Point 0 gives 3 * 0.454545 = 1.3636 and point 5
                // about 0.266, so the +x/+z side comes out brighter. On band 0 a base channel of
                // 0.3 at point 0 becomes 0.3 * 1.3636 + 0.04 ≈ 0.449.
                scale = (cosValue + sinValue + 2.0f) * 0.454545f;
                // segCount above 1 means a piece precedes this one, so the strip opens by doubling its
                // first vertex to finish the degenerate link.
                if (pointIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = shapeScale[phase] * cosValue;
                    target[vertWrite++] = levels[phase];
                    target[vertWrite++] = shapeScale[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * scale + headOffsets[phase];
                    attrs[attrWrite++] = tint[1] * scale + headOffsets[phase];
                    attrs[attrWrite++] = tint[2] * scale + headOffsets[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                // The lower vertex reuses the offsets the previous band gave its upper ring, so
                // the two bands share this ring exactly.
                target[vertWrite++] = shapeScale[phase] * cosValue + prevNoiseB[stripIndex];
                target[vertWrite++] = levels[phase] + prevNoiseA[stripIndex];
                target[vertWrite++] = shapeScale[phase] * sinValue + prevNoiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + headOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + headOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + headOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * shapeScale[phase + 1] + noiseB[stripIndex];
                target[vertWrite++] = levels[phase + 1] + noiseA[stripIndex];
                target[vertWrite++] = sinValue * shapeScale[phase + 1] + noiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + headOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + headOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + headOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                pointIndex++;
            }
            // The closing vertex pair repeats angle 0, so the band wraps all the way round.
            cosValue = 1.0f;
            sinValue = 0.0f;
            scale = (1.0f + 0.0f + 2.0f) * 0.454545f;
            target[vertWrite++] = shapeScale[phase] * 1.0f + prevNoiseB[7];
            target[vertWrite++] = levels[phase] + prevNoiseA[7];
            target[vertWrite++] = shapeScale[phase] * 0.0f + prevNoiseB[7];
            attrs[attrWrite++] = tint[0] * scale + headOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + headOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + headOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = shapeScale[phase + 1] * 1.0f + noiseB[7];
            target[vertWrite++] = levels[phase + 1] + noiseA[7];
            target[vertWrite++] = shapeScale[phase + 1] * 0.0f + noiseB[7];
            attrs[attrWrite++] = tint[0] * scale + headOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + headOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + headOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            // Hands this band's upper-ring offsets to the next band's lower ring.
            pointIndex = 0;
            while (pointIndex < 8) {
                prevNoiseA[pointIndex] = noiseA[pointIndex];
                prevNoiseB[pointIndex] = noiseB[pointIndex];
                pointIndex++;
            }
            phase++;
        }
    }

    /**
     * Writes a fixed five-vertex shape with fixed channels; its top vertex is at y 6 for the first
     * piece and y 3 with a larger z otherwise. strip is the 1-based piece number. Unlike the other
     * builders, this one makes its own link by copying the previous vertex, instead of doubling
     * its own first vertex.
     */
    private final float[] buildFlatPanel(float[] out, float[] data, Random rng, int strip, int[] tab) {
        int index = 0;
        stripIndex = 0;
        vertWrite = tab[0];
        attrWrite = tab[1];
        segmentCount = 6;
        AppPaths.randomFloat(rng, 0.5f, 0.6f);
        AppPaths.randomFloat(rng, 0.5f, 0.6f);
        AppPaths.randomFloat(rng, 0.5f, 0.6f);
        float[] stepB = new float[segmentCount];
        float[] stepC = new float[segmentCount];
        float[] stepD = new float[segmentCount];
        float[] stepE = new float[segmentCount];
        for (; index < segmentCount; index++) {
            stepC[index] = 0.0f;
        }
        // Piece 1 has no earlier vertex; the else branch reads index vertStart - 3, which would be
        // -3 here.
        if (strip == 1) {
            out[vertWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = -1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 6.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 2.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
        } else {
            // Repeat the previous vertex to link the strips
            int vertStart = vertWrite;
            out[vertStart] = out[vertStart - 3];
            out[vertStart + 1] = out[vertStart - 2];
            out[vertStart + 2] = out[vertStart - 1];
            vertWrite = vertStart + 3;
            int attrStart = attrWrite;
            data[attrStart] = data[attrStart - 4];
            data[attrStart + 1] = data[attrStart - 3];
            data[attrStart + 2] = data[attrStart - 2];
            data[attrStart + 3] = 1.0f;
            attrWrite = attrStart + 4;
            out[vertWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = -1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 3.0f;
            out[vertWrite++] = 2.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 3.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            out[vertWrite++] = 1.0f;
            out[vertWrite++] = 0.0f;
            out[vertWrite++] = 1.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 0.0f;
            data[attrWrite++] = 1.0f;
            data[attrWrite++] = 1.0f;
        }
        return out;
    }

    /**
     * Same ring-and-band scheme as buildRamp, on a wheel or spoke outline chosen by a coin flip,
     * with wider rings of up to about 4.8 radius. The upper channels add to 0.55. Shading uses the
     * table's precomputed shade column with formulas that depend on alternate and on the band.
     * From band 2, the upper-ring lifts go up to 0.5.
     */
    private final void buildBumps(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        vertWrite = indices[0];
        attrWrite = indices[1];
        shapeScale[0] = 0.95f;
        shapeScale[1] = 0.8f;
        shapeScale[2] = 0.75f;
        shapeScale[3] = AppPaths.randomFloat(rng, 3.8f, 4.2f);
        shapeScale[4] = AppPaths.randomFloat(rng, 4.5f, 4.8f);
        shapeScale[5] = AppPaths.randomFloat(rng, 2.6f, 2.9f);
        shapeScale[6] = AppPaths.randomFloat(rng, 1.6f, 1.9f);
        segmentIndex = 0;
        while (segmentIndex < 8) {
            noiseC[segmentIndex] = 0.0f;
            segmentIndex++;
        }
        heightA = AppPaths.randomFloat(rng, 0.35f, 0.55f);
        heightB = AppPaths.randomFloat(rng, 0.0f, 0.55f - heightA);
        heightC = 0.55f - heightA - heightB;
        levels[0] = baseLevel;
        levels[1] = baseLevel + 0.45f;
        // nextInt(4) + 4.5 puts ring 2 at 4.5, 5.5, 6.5 or 7.5 above base. Ring 3 is 0.7 higher
        // still, then come gaps of 1.7 to 3.9, 1.5 to 2.8 and 0.7 to 1.7.
        levels[2] = rng.nextInt(4) + 4.5f + baseLevel;
        levels[3] = levels[2] + 0.7f;
        levels[4] = levels[3] + 1.7f + rng.nextFloat() * 2.2f;
        levels[5] = levels[4] + 1.5f + rng.nextFloat() * 1.3f;
        levels[6] = levels[5] + 0.7f + rng.nextFloat();
        if (!alternate) {
            tint[0] = lightColor[0];
            tint[1] = lightColor[1];
            tint[2] = lightColor[2];
        } else {
            tint[0] = midColor[0];
            tint[1] = midColor[1];
            tint[2] = midColor[2];
        }
        shapeTable = rng.nextBoolean() ? wheelShapes : spokeShapes;
        segmentIndex = 0;
        while (segmentIndex < 7) {
            noiseA[segmentIndex] = 0.0f;
            segmentIndex++;
        }
        phase = 0;
        while (phase < 6) {
            if (phase > 1) {
                segmentIndex = 0;
                while (segmentIndex < 7) {
                    noiseA[segmentIndex] = rng.nextFloat() * 0.5f;
                    noiseB[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
                if (phase == 2) {
                    tint[0] = heightB;
                    tint[1] = heightA;
                    tint[2] = heightC;
                }
            }
            noiseA[7] = noiseA[0];
            noiseB[7] = noiseB[0];
            stripIndex = 0;
            pointIndex = 0;
            while (pointIndex < 8) {
                sinValue = shapeTable[pointIndex][1];
                cosValue = shapeTable[pointIndex][2];
                if (!alternate) {
                    // Outside alternate mode, bands 0 and 1 use shade * 0.454545 + 0.4 and higher
                    // bands use shade * 0.2 + 1.1. A point with shade 3 gets 1.764 and 1.7.
                    // Alternate mode drops the added constant, giving 1.364 and 0.6.
                    if (phase > 1) {
                        scale = shapeTable[pointIndex][3] * 0.2f + 1.1f;
                    } else {
                        scale = shapeTable[pointIndex][3] * 0.454545f + 0.4f;
                    }
                } else {
                    scale = phase > 1 ? shapeTable[pointIndex][3] * 0.2f : shapeTable[pointIndex][3] * 0.454545f;
                }
                // After the first piece, band 0 first repeats its opening vertex. This completes
                // the link with the previous piece's trailing copy.
                if (pointIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = shapeScale[phase] * cosValue;
                    target[vertWrite++] = levels[phase];
                    target[vertWrite++] = shapeScale[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * scale + armOffsetsB[phase];
                    attrs[attrWrite++] = tint[1] * scale + armOffsetsB[phase];
                    attrs[attrWrite++] = tint[2] * scale + armOffsetsB[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = shapeScale[phase] * cosValue + prevNoiseB[stripIndex];
                // noiseC carries the previous band's upper-ring lifts for this lower ring.
                target[vertWrite++] = levels[phase] + noiseC[stripIndex];
                target[vertWrite++] = shapeScale[phase] * sinValue + prevNoiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = tint[1] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = tint[2] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * shapeScale[phase + 1] + noiseB[stripIndex];
                target[vertWrite++] = levels[phase + 1] + noiseA[stripIndex];
                target[vertWrite++] = sinValue * shapeScale[phase + 1] + noiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = tint[1] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = tint[2] * scale + armOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                ++stripIndex;
                ++pointIndex;
            }
            // The closing pair reuses point 0 of whichever table was drawn, so spoke rings close
            // at angle 0.392699 rather than 0.
            sinValue = shapeTable[0][1];
            cosValue = shapeTable[0][2];
            scale = !alternate ? phase > 1 ? shapeTable[0][3] * 0.2f + 1.1f : shapeTable[0][3] * 0.454545f + 0.4f
                    : phase > 1 ? shapeTable[0][3] * 0.2f : shapeTable[0][3] * 0.454545f;
            target[vertWrite++] = shapeScale[phase] * cosValue + prevNoiseB[7];
            target[vertWrite++] = levels[phase] + noiseC[7];
            target[vertWrite++] = shapeScale[phase] * sinValue + prevNoiseB[7];
            attrs[attrWrite++] = tint[0] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = tint[1] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = tint[2] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * shapeScale[phase + 1] + noiseB[7];
            target[vertWrite++] = levels[phase + 1] + noiseA[7];
            target[vertWrite++] = sinValue * shapeScale[phase + 1] + noiseB[7];
            attrs[attrWrite++] = tint[0] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = tint[1] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = tint[2] * scale + armOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            pointIndex = 0;
            // Stores this band's upper-ring lifts for the next band's lower ring.
            while (pointIndex < 8) {
                noiseC[pointIndex] = noiseA[pointIndex];
                ++pointIndex;
            }
            ++phase;
        }
    }

    /**
     * Builds a stem and then a canopy from 7 rings. Bands 0 and 1 form the stem: it rises from
     * radius 0.75 at base to 0.45 at base + 7, with the fixed channels {0.5, 0.4, 0.4}. The canopy
     * then runs outward and down from ring 2, through heights 6, 5, 4 and 3 above base, with
     * radius growing to 4.6 and ending at 4.0. The canopy is written as separate four-vertex
     * patches over pairs of neighbouring outline points. Its channels come from the drawn values,
     * which add up to 0.6.
     */
    private final void buildFan(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        segmentCount = 8;
        float[] stepA = new float[]{0.5f, 0.4f, 0.4f};
        float[] stepB = new float[8];
        float[] stepC = new float[8];
        float[] stepD = new float[8];
        float[] stepE = new float[8];
        float[] stepF = new float[]{0.04f, 0.0f, -0.2f, -0.05f, 0.0f, 0.03f, 0.05f};
        heightA = AppPaths.randomFloat(rng, 0.3f, 0.6f);
        heightB = AppPaths.randomFloat(rng, 0.0f, 0.6f - heightA);
        heightC = 0.6f - heightA - heightB;
        float[] radii = new float[]{0.75f, 0.6f, 0.45f, 3.3f, 4.2f, 4.6f, 4.0f};
        float[] heights = new float[7];
        heights[0] = baseLevel;
        heights[1] = 0.4f + baseLevel;
        heights[2] = 7.0f + baseLevel;
        heights[3] = 6.0f + baseLevel;
        heights[4] = 5.0f + baseLevel;
        heights[5] = 4.0f + baseLevel;
        heights[6] = baseLevel + 3.0f;
        phase = 0;
        // The branches below that test phase > 1 cannot run while phase < 2, so both stem bands
        // get the stepA channels and no lifts.
        while (phase < 2) {
            if (phase > 1) {
                tint[0] = heightB;
                tint[1] = heightA;
                tint[2] = heightC;
            } else {
                // Rebinds the static tint field to this local array. From here on, writes through
                // tint, here and in later builders, go into stepA.
                tint = stepA;
            }
            if (phase < 2) {
                for (int n = 0; n < segmentCount - 1; n++) {
                    stepB[n] = 0.0f;
                    stepD[n] = 0.0f;
                }
            } else {
                for (int n = 0; n < segmentCount - 1; n++) {
                    stepB[n] = rng.nextFloat() * 0.5f;
                    stepD[n] = 0.0f;
                }
            }
            stepB[segmentCount - 1] = stepB[0];
            stepD[segmentCount - 1] = stepD[0];
            stripIndex = 0;
            pointIndex = 0;
            while (pointIndex < segmentCount) {
                sinValue = wheelShapes[pointIndex][1];
                cosValue = wheelShapes[pointIndex][2];
                // Same shade as elsewhere, (cos + sin + 2) / 2.2; point 0 gives 1.3636.
                float shade = (cosValue + 1.0f + sinValue + 1.0f) / 2.2f;
                if (pointIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = radii[phase] * cosValue;
                    target[vertWrite++] = heights[phase];
                    target[vertWrite++] = radii[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * shade + stepF[phase];
                    attrs[attrWrite++] = tint[1] * shade + stepF[phase];
                    attrs[attrWrite++] = tint[2] * shade + stepF[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = radii[phase] * cosValue + stepE[stripIndex];
                target[vertWrite++] = heights[phase] + stepC[stripIndex];
                target[vertWrite++] = radii[phase] * sinValue + stepE[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[phase];
                attrs[attrWrite++] = tint[1] * shade + stepF[phase];
                attrs[attrWrite++] = tint[2] * shade + stepF[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * radii[phase + 1] + stepD[stripIndex];
                target[vertWrite++] = heights[phase + 1] + stepB[stripIndex];
                target[vertWrite++] = sinValue * radii[phase + 1] + stepD[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[phase];
                attrs[attrWrite++] = tint[1] * shade + stepF[phase];
                attrs[attrWrite++] = tint[2] * shade + stepF[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                pointIndex++;
            }
            int last = segmentCount - 1;
            cosValue = 1.0f;
            sinValue = 0.0f;
            float endShade = (1.0f + 1.0f + 0.0f + 1.0f) / 2.2f;
            target[vertWrite++] = radii[phase] * 1.0f + stepE[last];
            target[vertWrite++] = heights[phase] + stepC[last];
            target[vertWrite++] = radii[phase] * 0.0f + stepE[last];
            attrs[attrWrite++] = tint[0] * endShade + stepF[phase];
            attrs[attrWrite++] = tint[1] * endShade + stepF[phase];
            attrs[attrWrite++] = tint[2] * endShade + stepF[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = radii[phase + 1] * 1.0f + stepD[last];
            target[vertWrite++] = heights[phase + 1] + stepB[last];
            target[vertWrite++] = radii[phase + 1] * 0.0f + stepD[last];
            attrs[attrWrite++] = tint[0] * endShade + stepF[phase];
            attrs[attrWrite++] = tint[1] * endShade + stepF[phase];
            attrs[attrWrite++] = tint[2] * endShade + stepF[phase];
            attrs[attrWrite++] = 1.0f;
            for (int n = 0; n < 8; n++) {
                stepC[n] = stepB[n];
                stepE[n] = stepD[n];
            }
            ++phase;
        }
        // Because tint now refers to stepA, these writes replace the stem channels for the canopy.
        tint[0] = heightB;
        tint[1] = heightA;
        tint[2] = heightC;
        // Lifts of up to 0.5 go into stepB, which the outer rings of the paired bands use. stepC
        // was copied from the zeroed stepB after band 1, so rings read through it stay at their
        // set heights.
        int n = 0;
        while (n < segmentCount - 1) {
            stepB[n] = rng.nextFloat() * 0.5f;
            stepD[n] = 0.0f;
            n++;
        }
        stepB[segmentCount - 1] = stepB[0];
        stepD[segmentCount - 1] = stepD[0];
        stripIndex = 0;
        pointIndex = 0;
        // Outer rings: each step spans two outline points
        while (pointIndex < segmentCount) {
            sinValue = wheelShapes[pointIndex][1];
            cosValue = wheelShapes[pointIndex][2];
            // At pointIndex 6 this reads row 7. Stepping by 2 from 0 stops before 8, so row 8 is
            // never needed.
            float nextSin = wheelShapes[pointIndex + 1][1];
            float nextCos = wheelShapes[pointIndex + 1][2];
            float shade = (cosValue + sinValue + 2.0f) * 0.454545f;
            // ring takes the values 0 and 2, giving bands 2→3 and 4→5. Each writes the inner ring
            // at this point and the next point, then the outer ring at both, with the inner band's
            // channel offset throughout.
            for (int ring = 0; ring < 4; ring += 2) {
                int inner = ring + 2;
                int outer = ring + 3;
                target[vertWrite++] = radii[inner] * cosValue + stepE[stripIndex];
                target[vertWrite++] = heights[inner] + stepC[stripIndex];
                target[vertWrite++] = radii[inner] * sinValue + stepE[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[inner];
                attrs[attrWrite++] = tint[1] * shade + stepF[inner];
                attrs[attrWrite++] = tint[2] * shade + stepF[inner];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = radii[inner] * nextCos + stepE[stripIndex];
                target[vertWrite++] = heights[inner] + stepC[stripIndex];
                target[vertWrite++] = radii[inner] * nextSin + stepE[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[inner];
                attrs[attrWrite++] = tint[1] * shade + stepF[inner];
                attrs[attrWrite++] = tint[2] * shade + stepF[inner];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * radii[outer] + stepD[stripIndex];
                target[vertWrite++] = heights[outer] + stepB[stripIndex];
                target[vertWrite++] = sinValue * radii[outer] + stepD[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[inner];
                attrs[attrWrite++] = tint[1] * shade + stepF[inner];
                attrs[attrWrite++] = tint[2] * shade + stepF[inner];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = radii[outer] * nextCos + stepD[stripIndex];
                target[vertWrite++] = heights[outer] + stepB[stripIndex];
                target[vertWrite++] = radii[outer] * nextSin + stepD[stripIndex];
                attrs[attrWrite++] = tint[0] * shade + stepF[inner];
                attrs[attrWrite++] = tint[1] * shade + stepF[inner];
                attrs[attrWrite++] = tint[2] * shade + stepF[inner];
                attrs[attrWrite++] = 1.0f;
            }
            // The last canopy band joins ring 5 (radius 4.6, height 4) to ring 6 (radius 4.0,
            // height 3). Both rings use stepC/stepE offsets.
            target[vertWrite++] = radii[5] * cosValue + stepE[stripIndex];
            target[vertWrite++] = heights[5] + stepC[stripIndex];
            target[vertWrite++] = radii[5] * sinValue + stepE[stripIndex];
            attrs[attrWrite++] = tint[0] * shade + stepF[5];
            attrs[attrWrite++] = tint[1] * shade + stepF[5];
            attrs[attrWrite++] = tint[2] * shade + stepF[5];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = radii[5] * nextCos + stepE[stripIndex];
            target[vertWrite++] = heights[5] + stepC[stripIndex];
            target[vertWrite++] = radii[5] * nextSin + stepE[stripIndex];
            attrs[attrWrite++] = tint[0] * shade + stepF[5];
            attrs[attrWrite++] = tint[1] * shade + stepF[5];
            attrs[attrWrite++] = tint[2] * shade + stepF[5];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * radii[6] + stepE[stripIndex];
            target[vertWrite++] = heights[6] + stepC[stripIndex];
            target[vertWrite++] = sinValue * radii[6] + stepE[stripIndex];
            attrs[attrWrite++] = tint[0] * shade + stepF[6];
            attrs[attrWrite++] = tint[1] * shade + stepF[6];
            attrs[attrWrite++] = tint[2] * shade + stepF[6];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = nextCos * radii[6] + stepE[stripIndex];
            target[vertWrite++] = heights[6] + stepC[stripIndex];
            target[vertWrite++] = nextSin * radii[6] + stepE[stripIndex];
            attrs[attrWrite++] = tint[0] * shade + stepF[6];
            attrs[attrWrite++] = tint[1] * shade + stepF[6];
            attrs[attrWrite++] = tint[2] * shade + stepF[6];
            attrs[attrWrite++] = 1.0f;
            stripIndex++;
            // Stepping by 2 covers the point pairs 0–1, 2–3, 4–5 and 6–7: four sectors, with the
            // spans 1–2, 3–4, 5–6 and 7–0 left open.
            pointIndex += 2;
        }
        // Ends with one more pair at angle 0 on rings 2 and 3.
        int last = segmentCount - 1;
        cosValue = 1.0f;
        sinValue = 0.0f;
        float endShade = (1.0f + 1.0f + 0.0f + 1.0f) / 2.2f;
        target[vertWrite++] = radii[2] * 1.0f + stepE[last];
        target[vertWrite++] = heights[2] + stepC[last];
        target[vertWrite++] = 0.0f * radii[2] + stepE[last];
        attrs[attrWrite++] = tint[0] * endShade + stepF[2];
        attrs[attrWrite++] = tint[1] * endShade + stepF[2];
        attrs[attrWrite++] = tint[2] * endShade + stepF[2];
        attrs[attrWrite++] = 1.0f;
        target[vertWrite++] = radii[3] * 1.0f + stepD[last];
        target[vertWrite++] = heights[3] + stepB[last];
        target[vertWrite++] = 0.0f * radii[3] + stepD[last];
        attrs[attrWrite++] = tint[0] * endShade + stepF[2];
        attrs[attrWrite++] = tint[1] * endShade + stepF[2];
        attrs[attrWrite++] = tint[2] * endShade + stepF[2];
        attrs[attrWrite++] = 1.0f;
        n = 0;
        while (n < 8) {
            stepC[n] = stepB[n];
            stepE[n] = stepD[n];
            ++n;
        }
    }

    /**
     * Builds a stepped tower of 9 rings and 8 bands on a wheel or spoke outline. Radii come from
     * paramsA, which ends at 0 so the top closes to a point. Rings 1–2, 3–4 and 5–6 share heights,
     * so bands 1, 3 and 5 step outward almost level: band 1 goes from radius 0.4 to 3.0 at base +
     * 0.4. The even bands narrow as they rise, for example from 3.0 to 2.0 between 0.4 and 2.4.
     */
    private final void buildWheel(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        cursor = 0;
        while (cursor < 8) {
            prevNoiseA[cursor] = 0.0f;
            cursor++;
        }
        rowOffsets[0] = baseLevel;
        rowOffsets[1] = baseLevel + 0.4f;
        rowOffsets[2] = baseLevel + 0.4f;
        rowOffsets[3] = baseLevel + 2.4f;
        rowOffsets[4] = 2.4f + baseLevel;
        rowOffsets[5] = baseLevel + 4.0f;
        rowOffsets[6] = 4.0f + baseLevel;
        rowOffsets[7] = 5.9f + baseLevel;
        rowOffsets[8] = baseLevel + 6.4f;
        heightA = AppPaths.randomFloat(rng, 0.2f, 0.3f);
        // The lower bound is capped at 0.4 - heightA so it never exceeds the upper bound. heightA
        // 0.28 gives the bounds 0.12 and 0.12, leaving heightB = 0. The three values always add to
        // 0.4.
        heightC = AppPaths.randomFloat(rng, Math.min(0.15f, 0.4f - heightA), 0.4f - heightA);
        heightB = 0.4f - heightA - heightC;
        shapeTable = rng.nextBoolean() ? wheelShapes : spokeShapes;
        // Starting channels for bands 0 and 1.
        tint[0] = 0.32f;
        tint[1] = 0.25f;
        tint[2] = 0.25f;
        phase = 0;
        // From band 2, each point of the upper ring is lifted by up to 0.3.
        while (phase < 8) {
            segmentIndex = 0;
            if (phase < 2) {
                while (segmentIndex < 7) {
                    noiseA[segmentIndex] = 0.0f;
                    noiseB[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
            } else {
                while (segmentIndex < 7) {
                    noiseA[segmentIndex] = rng.nextFloat() * 0.3f;
                    noiseB[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
                if (phase == 2) {
                    tint[0] = heightB;
                    tint[1] = heightA;
                    tint[2] = heightC;
                }
            }
            noiseA[7] = noiseA[0];
            noiseB[7] = noiseB[0];
            stripIndex = 0;
            row = 0;
            while (row < 8) {
                sinValue = shapeTable[row][1];
                cosValue = shapeTable[row][2];
                // Shade is (cos + sin + 2) / 2.2, as in buildRamp.
                scale = (cosValue + sinValue + 2.0f) * 0.454545f;
                if (row == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = paramsA[phase] * cosValue;
                    target[vertWrite++] = rowOffsets[phase];
                    target[vertWrite++] = paramsA[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * scale + springOffsets[phase];
                    attrs[attrWrite++] = tint[1] * scale + springOffsets[phase];
                    attrs[attrWrite++] = tint[2] * scale + springOffsets[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = paramsA[phase] * cosValue + prevNoiseB[stripIndex];
                target[vertWrite++] = rowOffsets[phase] + prevNoiseA[stripIndex];
                target[vertWrite++] = paramsA[phase] * sinValue + prevNoiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + springOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + springOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + springOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * paramsA[phase + 1] + noiseB[stripIndex];
                target[vertWrite++] = rowOffsets[phase + 1] + noiseA[stripIndex];
                target[vertWrite++] = sinValue * paramsA[phase + 1] + noiseB[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + springOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + springOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + springOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                row++;
            }
            // The closing pair repeats point 0 of the drawn table.
            cosValue = shapeTable[0][2];
            sinValue = shapeTable[0][1];
            scale = (cosValue + 1.0f + sinValue + 1.0f) * 0.454545f;
            target[vertWrite++] = paramsA[phase] * cosValue + prevNoiseB[7];
            target[vertWrite++] = rowOffsets[phase] + prevNoiseA[7];
            target[vertWrite++] = paramsA[phase] * sinValue + prevNoiseB[7];
            attrs[attrWrite++] = tint[0] * scale + springOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + springOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + springOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * paramsA[phase + 1] + noiseB[7];
            target[vertWrite++] = rowOffsets[phase + 1] + noiseA[7];
            target[vertWrite++] = sinValue * paramsA[phase + 1] + noiseB[7];
            attrs[attrWrite++] = tint[0] * scale + springOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + springOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + springOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            row = 0;
            while (row < 8) {
                prevNoiseA[row] = noiseA[row];
                prevNoiseB[row] = noiseB[row];
                row++;
            }
            phase++;
        }
    }

    /**
     * Builds an 11-ring, 10-band tower on the 9-point arcShapes outline, with radii from paramsB
     * ending at 0. Rings 1–2, 3–4, 5–6 and 7–8 share heights, so bands 1, 3, 5 and 7 step outward
     * almost level; band 1 goes from radius 0.78 to 4.55 at base + 0.7. Each band writes 9 * 2 + 2
     * = 20 vertices, so with the lead-in the piece is 201 vertices, matching gridH's 603 floats.
     */
    private final void buildSpinner(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        segmentCount = 9;
        prevJitterX[0] = 0.0f;
        prevJitterX[1] = 0.0f;
        prevJitterX[2] = 0.0f;
        prevJitterX[3] = 0.0f;
        prevJitterX[4] = 0.0f;
        prevJitterX[5] = 0.0f;
        prevJitterX[6] = 0.0f;
        prevJitterX[7] = 0.0f;
        prevJitterX[8] = 0.0f;
        rowOffsets[0] = baseLevel + 0.0f;
        rowOffsets[1] = baseLevel + 0.7f;
        rowOffsets[2] = 0.7f + baseLevel;
        rowOffsets[3] = baseLevel + 3.1f;
        rowOffsets[4] = 3.1f + baseLevel;
        rowOffsets[5] = baseLevel + 5.5f;
        rowOffsets[6] = 5.5f + baseLevel;
        rowOffsets[7] = baseLevel + 7.1f;
        rowOffsets[8] = 7.1f + baseLevel;
        rowOffsets[9] = 9.0f + baseLevel;
        rowOffsets[10] = baseLevel + 9.5f;
        // The three channels add to 0.4.
        heightA = AppPaths.randomFloat(rng, 0.2f, 0.3f);
        heightC = AppPaths.randomFloat(rng, 0.15f, 0.4f - heightA);
        heightB = 0.4f - heightA - heightC;
        tint[0] = 0.32f;
        tint[1] = 0.25f;
        tint[2] = 0.25f;
        phase = 0;
        // Bands 0 and 1 are unlifted; from band 2, each upper-ring point rises by up to 0.3.
        while (phase < 10) {
            if (phase < 2) {
                for (int n = 0; n < segmentCount - 1; n++) {
                    jitterX[n] = 0.0f;
                    jitterW[n] = 0.0f;
                }
            } else {
                for (int n = 0; n < segmentCount - 1; n++) {
                    jitterX[n] = rng.nextFloat() * 0.3f;
                    jitterW[n] = 0.0f;
                }
                // Reassigned on every band from 2 on; the values do not change after band 2.
                tint[0] = heightB;
                tint[1] = heightA;
                tint[2] = heightC;
            }
            // Copies point 0's offsets to the last index, so the closing pair meets the start of
            // the ring.
            jitterX[segmentCount - 1] = jitterX[0];
            jitterW[segmentCount - 1] = jitterW[0];
            stripIndex = 0;
            segmentIndex = 0;
            while (segmentIndex < segmentCount) {
                sinValue = arcShapes[segmentIndex][1];
                cosValue = arcShapes[segmentIndex][2];
                // Same (cos + sin + 2) / 2.2 shade; point 0 gives 1.3636.
                scale = (cosValue + 1.0f + sinValue + 1.0f) * 0.454545f;
                if (segmentIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = paramsB[phase] * cosValue;
                    target[vertWrite++] = rowOffsets[phase];
                    target[vertWrite++] = paramsB[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * scale + springOffsetsB[phase];
                    attrs[attrWrite++] = tint[1] * scale + springOffsetsB[phase];
                    attrs[attrWrite++] = tint[2] * scale + springOffsetsB[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = paramsB[phase] * cosValue + prevJitterY[stripIndex];
                target[vertWrite++] = rowOffsets[phase] + prevJitterX[stripIndex];
                target[vertWrite++] = paramsB[phase] * sinValue + prevJitterY[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = tint[1] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = tint[2] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * paramsB[phase + 1] + jitterW[stripIndex];
                target[vertWrite++] = rowOffsets[phase + 1] + jitterX[stripIndex];
                target[vertWrite++] = sinValue * paramsB[phase + 1] + jitterW[stripIndex];
                attrs[attrWrite++] = tint[0] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = tint[1] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = tint[2] * scale + springOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                segmentIndex++;
            }
            // The closing pair repeats arcShapes row 0, which is angle 0.
            int last = segmentCount - 1;
            cosValue = arcShapes[0][2];
            sinValue = arcShapes[0][1];
            scale = (cosValue + 1.0f + sinValue + 1.0f) * 0.454545f;
            target[vertWrite++] = paramsB[phase] * cosValue + prevJitterY[last];
            target[vertWrite++] = rowOffsets[phase] + prevJitterX[last];
            target[vertWrite++] = paramsB[phase] * sinValue + prevJitterY[last];
            attrs[attrWrite++] = tint[0] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = tint[1] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = tint[2] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * paramsB[phase + 1] + jitterW[last];
            target[vertWrite++] = rowOffsets[phase + 1] + jitterX[last];
            target[vertWrite++] = sinValue * paramsB[phase + 1] + jitterW[last];
            attrs[attrWrite++] = tint[0] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = tint[1] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = tint[2] * scale + springOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            // Passes this band's upper-ring offsets to the next band's lower ring.
            pointIndex = 0;
            while (pointIndex < segmentCount) {
                prevJitterX[pointIndex] = jitterX[pointIndex];
                prevJitterY[pointIndex] = jitterW[pointIndex];
                pointIndex++;
            }
            phase++;
        }
    }

    /**
     * Builds a short knob of 6 rings and 5 bands on a hex or fan outline. The radii 0.75, 1, 0.9,
     * 0.75, 0, 0 collapse the top onto the axis, and the rings stand at offset plus 0, 0.2, 0.4,
     * 0.6, 0.8 and 0.81. Each band is 6 * 2 + 2 = 14 vertices.
     */
    private final void buildSpikes(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        segmentCount = 6;
        // Each channel gets its own factor from [0.48, 0.61], fixed for the whole piece.
        axisScale[0] = AppPaths.randomFloat(rng, 0.48f, 0.61f);
        axisScale[1] = AppPaths.randomFloat(rng, 0.48f, 0.61f);
        axisScale[2] = AppPaths.randomFloat(rng, 0.48f, 0.61f);
        levels[0] = offset;
        levels[1] = 0.2f + offset;
        levels[2] = offset + 0.4f;
        levels[3] = 0.6f + offset;
        levels[4] = 0.8f + offset;
        levels[5] = offset + 0.81f;
        // The chosen table supplies the shade column used below.
        shapeTable = rng.nextBoolean() ? hexShapes : fanShapes;
        phase = 0;
        while (phase < 5) {
            segmentIndex = 0;
            // Bands 0 to 3 lift each upper point by up to 0.08 and shift both x and z by the same
            // amount, up to 0.15. Band 4 uses zeros, so the last ring sits exactly on the axis.
            if (phase > 3) {
                while (segmentIndex < segmentCount - 1) {
                    jitterX[segmentIndex] = 0.0f;
                    jitterZ[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
            } else {
                while (segmentIndex < segmentCount - 1) {
                    jitterX[segmentIndex] = rng.nextFloat() * 0.08f;
                    jitterZ[segmentIndex] = rng.nextFloat() * 0.15f;
                    segmentIndex++;
                }
            }
            jitterX[segmentCount - 1] = jitterX[0];
            jitterZ[segmentCount - 1] = jitterZ[0];
            stripIndex = 0;
            segmentIndex = 0;
            while (segmentIndex < segmentCount) {
                sinValue = shapeTable[segmentIndex][1];
                cosValue = shapeTable[segmentIndex][2];
                // Shade * 0.4 + 0.1: hex point 0 gives 1.3, and on band 0 a factor of 0.55 yields
                // 0.55 * 1.3 - 0.08 = 0.635.
                scale = shapeTable[segmentIndex][3] * 0.4f + 0.1f;
                if (segmentIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = scaleTable[phase] * cosValue;
                    target[vertWrite++] = levels[phase];
                    target[vertWrite++] = scaleTable[phase] * sinValue;
                    attrs[attrWrite++] = axisScale[0] * scale + pegOffsets[phase];
                    attrs[attrWrite++] = axisScale[1] * scale + pegOffsets[phase];
                    attrs[attrWrite++] = axisScale[2] * scale + pegOffsets[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                // The lower ring takes the offsets the previous band stored in noiseZ and
                // prevJitter.
                target[vertWrite++] = scaleTable[phase] * cosValue + noiseZ[stripIndex];
                target[vertWrite++] = levels[phase] + prevJitter[stripIndex];
                target[vertWrite++] = scaleTable[phase] * sinValue + noiseZ[stripIndex];
                attrs[attrWrite++] = axisScale[0] * scale + pegOffsets[phase];
                attrs[attrWrite++] = axisScale[1] * scale + pegOffsets[phase];
                attrs[attrWrite++] = axisScale[2] * scale + pegOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * scaleTable[phase + 1] + jitterZ[stripIndex];
                target[vertWrite++] = levels[phase + 1] + jitterX[stripIndex];
                target[vertWrite++] = sinValue * scaleTable[phase + 1] + jitterZ[stripIndex];
                attrs[attrWrite++] = axisScale[0] * scale + pegOffsets[phase];
                attrs[attrWrite++] = axisScale[1] * scale + pegOffsets[phase];
                attrs[attrWrite++] = axisScale[2] * scale + pegOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                segmentIndex++;
            }
            int last = segmentCount - 1;
            cosValue = shapeTable[0][2];
            sinValue = shapeTable[0][1];
            scale = shapeTable[0][3] * 0.4f + 0.1f;
            target[vertWrite++] = scaleTable[phase] * cosValue + noiseZ[last];
            target[vertWrite++] = levels[phase] + prevJitter[last];
            target[vertWrite++] = scaleTable[phase] * sinValue + noiseZ[last];
            attrs[attrWrite++] = axisScale[0] * scale + pegOffsets[phase];
            attrs[attrWrite++] = axisScale[1] * scale + pegOffsets[phase];
            attrs[attrWrite++] = axisScale[2] * scale + pegOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = scaleTable[phase + 1] * cosValue + jitterZ[last];
            target[vertWrite++] = levels[phase + 1] + jitterX[last];
            target[vertWrite++] = sinValue * scaleTable[phase + 1] + jitterZ[last];
            attrs[attrWrite++] = axisScale[0] * scale + pegOffsets[phase];
            attrs[attrWrite++] = axisScale[1] * scale + pegOffsets[phase];
            attrs[attrWrite++] = axisScale[2] * scale + pegOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            // Stores the upper ring's lift and shift for the next band.
            pointIndex = 0;
            while (pointIndex < 6) {
                prevJitter[pointIndex] = jitterX[pointIndex];
                noiseZ[pointIndex] = jitterZ[pointIndex];
                pointIndex++;
            }
            phase++;
        }
    }

    /**
     * Builds a small cone of 4 rings and 3 bands on the 5-point ringShapes outline. The radii are
     * 0.4, 0.46, 0.35 and 0, and the rings stand at offset plus 0, 0.2, 0.3 and 0.41. Each band is
     * 5 * 2 + 2 = 12 vertices, so with the lead-in the piece is 37 vertices, matching gridJ's 111
     * floats.
     */
    private final void buildArc(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        segmentCount = 5;
        // One factor per channel from [0.5, 0.6], fixed for the piece.
        axisScale[0] = AppPaths.randomFloat(rng, 0.5f, 0.6f);
        axisScale[1] = AppPaths.randomFloat(rng, 0.5f, 0.6f);
        axisScale[2] = AppPaths.randomFloat(rng, 0.5f, 0.6f);
        widths[0] = offset;
        widths[1] = 0.2f + offset;
        widths[2] = 0.3f + offset;
        widths[3] = offset + 0.41f;
        phase = 0;
        while (phase < 3) {
            segmentIndex = 0;
            // Band 2 gets zero lift and shift, so the closing point stays on the axis. Bands 0 and
            // 1 get lifts of up to 0.08 and shifts of up to 0.15.
            if (phase > 1) {
                while (segmentIndex < segmentCount - 1) {
                    jitterX[segmentIndex] = 0.0f;
                    jitterY[segmentIndex] = 0.0f;
                    segmentIndex++;
                }
            } else {
                while (segmentIndex < segmentCount - 1) {
                    jitterX[segmentIndex] = rng.nextFloat() * 0.08f;
                    jitterY[segmentIndex] = rng.nextFloat() * 0.15f;
                    segmentIndex++;
                }
            }
            jitterX[segmentCount - 1] = jitterX[0];
            jitterY[segmentCount - 1] = jitterY[0];
            stripIndex = 0;
            segmentIndex = 0;
            while (segmentIndex < segmentCount) {
                sinValue = ringShapes[segmentIndex][1];
                cosValue = ringShapes[segmentIndex][2];
                // Shade * 0.4 + 0.1 with the shade computed as cos + sin + 2; point 0 gives 1.3.
                scale = (cosValue + sinValue + 2.0f) * 0.4f + 0.1f;
                if (segmentIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = segmentTintB[phase] * cosValue;
                    target[vertWrite++] = widths[phase];
                    target[vertWrite++] = segmentTintB[phase] * sinValue;
                    attrs[attrWrite++] = axisScale[0] * scale + pegOffsetsB[phase];
                    attrs[attrWrite++] = axisScale[1] * scale + pegOffsetsB[phase];
                    attrs[attrWrite++] = axisScale[2] * scale + pegOffsetsB[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = segmentTintB[phase] * cosValue + prevJitterY[stripIndex];
                // The lower ring gets only the previous band's horizontal shift, not its lift.
                target[vertWrite++] = widths[phase];
                target[vertWrite++] = segmentTintB[phase] * sinValue + prevJitterY[stripIndex];
                attrs[attrWrite++] = axisScale[0] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = axisScale[1] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = axisScale[2] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * segmentTintB[phase + 1] + jitterY[stripIndex];
                target[vertWrite++] = widths[phase + 1] + jitterX[stripIndex];
                target[vertWrite++] = sinValue * segmentTintB[phase + 1] + jitterY[stripIndex];
                attrs[attrWrite++] = axisScale[0] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = axisScale[1] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = axisScale[2] * scale + pegOffsetsB[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                segmentIndex++;
            }
            int last = segmentCount - 1;
            cosValue = 1.0f;
            sinValue = 0.0f;
            // The closing pair sits at angle 0, using the last point's offsets.
            target[vertWrite++] = segmentTintB[phase] * 1.0f + prevJitterY[last];
            target[vertWrite++] = widths[phase];
            target[vertWrite++] = segmentTintB[phase] * 0.0f + prevJitterY[last];
            attrs[attrWrite++] = axisScale[0] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = axisScale[1] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = axisScale[2] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = segmentTintB[phase + 1] * 1.0f + jitterY[last];
            target[vertWrite++] = widths[phase + 1] + jitterX[last];
            target[vertWrite++] = 0.0f * segmentTintB[phase + 1] + jitterY[last];
            attrs[attrWrite++] = axisScale[0] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = axisScale[1] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = axisScale[2] * scale + pegOffsetsB[phase];
            attrs[attrWrite++] = 1.0f;
            pointIndex = 0;
            while (pointIndex < segmentCount) {
                prevJitterY[pointIndex] = jitterY[pointIndex];
                pointIndex++;
            }
            phase++;
        }
    }

    /**
     * Builds a capped drum of 4 rings and 3 bands on the hex outline. The radii are 0.75, 0.6, 0.6
     * and 0. Rings 2 and 3 share a height, so the top band is a flat lid closing to the center.
     * Each band is 14 vertices, so with the lead-in the piece is 43 vertices.
     */
    private final void buildRings(float[] target, float[] attrs, Random rng, int segCount, int[] indices) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        segmentCount = 6;
        levels[0] = baseLevel;
        levels[1] = baseLevel + 0.4f;
        // nextFloat is in [0, 1), so ring 2 sits between 0.05 and just under 1.05 above ring 1.
        levels[2] = levels[1] + 0.05f + rng.nextFloat();
        levels[3] = levels[2];
        // Alternate mode roughly halves the shade, darkening the whole drum.
        lengthScale = !alternate ? 0.454545f : 0.225f;
        segmentIndex = 0;
        while (segmentIndex < segmentCount) {
            prevJitter[segmentIndex] = 0.0f;
            segmentIndex++;
        }
        phase = 0;
        // jitterX is zeroed on every band, and prevJitter was zeroed above, so no ring here is
        // lifted.
        while (phase < 3) {
            pointIndex = 0;
            while (pointIndex < segmentCount - 1) {
                jitterX[pointIndex] = 0.0f;
                pointIndex++;
            }
            jitterX[segmentCount - 1] = jitterX[0];
            stripIndex = 0;
            shapeTable = hexShapes;
            pointIndex = 0;
            while (pointIndex < segmentCount) {
                sinValue = shapeTable[pointIndex][1];
                cosValue = shapeTable[pointIndex][2];
                // Uses the table's precomputed shade column. Hex point 0 has shade 3, giving
                // 1.3636 outside alternate mode.
                scale = shapeTable[pointIndex][3] * lengthScale;
                // hasPrecedingPiece(segCount) is the same test as segCount > 1 in the other builders.
                if (pointIndex == 0 && hasPrecedingPiece(segCount) && phase == 0) {
                    target[vertWrite++] = segmentTint[phase] * cosValue;
                    target[vertWrite++] = levels[phase];
                    target[vertWrite++] = segmentTint[phase] * sinValue;
                    // The first channel gets half the shade and the other two a quarter. For shade
                    // 1.3636 on band 0 that gives 0.722, 0.381 and 0.381.
                    attrs[attrWrite++] = scale * 0.5f + bodyOffsets[phase];
                    attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                    attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                target[vertWrite++] = segmentTint[phase] * cosValue + noiseZ[stripIndex];
                target[vertWrite++] = levels[phase] + prevJitter[stripIndex];
                target[vertWrite++] = segmentTint[phase] * sinValue + noiseZ[stripIndex];
                attrs[attrWrite++] = scale * 0.5f + bodyOffsets[phase];
                attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                // The upper ring has no horizontal shift; only the lower ring reads noiseZ.
                target[vertWrite++] = cosValue * segmentTint[phase + 1];
                target[vertWrite++] = levels[phase + 1] + jitterX[stripIndex];
                target[vertWrite++] = sinValue * segmentTint[phase + 1];
                attrs[attrWrite++] = 0.5f * scale + bodyOffsets[phase];
                attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                pointIndex++;
            }
            int last = segmentCount - 1;
            sinValue = shapeTable[0][1];
            cosValue = shapeTable[0][2];
            scale = shapeTable[0][3] * lengthScale;
            target[vertWrite++] = segmentTint[phase] * cosValue;
            target[vertWrite++] = levels[phase] + prevJitter[last];
            target[vertWrite++] = segmentTint[phase] * sinValue;
            attrs[attrWrite++] = scale * 0.5f + bodyOffsets[phase];
            attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
            attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * segmentTint[phase + 1];
            target[vertWrite++] = levels[phase + 1] + jitterX[last];
            target[vertWrite++] = sinValue * segmentTint[phase + 1];
            attrs[attrWrite++] = 0.5f * scale + bodyOffsets[phase];
            attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
            attrs[attrWrite++] = scale * 0.25f + bodyOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            pointIndex = 0;
            while (pointIndex < 6) {
                prevJitter[pointIndex] = jitterX[pointIndex];
                noiseZ[pointIndex] = jitterZ[pointIndex];
                pointIndex++;
            }
            phase++;
        }
    }

    /**
     * segCount is the 1-based piece number, so this is true for every piece except the first.
     */
    private static boolean hasPrecedingPiece(int segment) {
        return segment > 1;
    }

    /**
     * Builds a 7-ring, 6-band column on a hex or fan outline. It rises as a narrow stem, then
     * widens to radii of 3.2 to 4.2 and narrows again to 1.2 to 1.4. Only vertical lifts are used;
     * x and z come purely from radius times outline. Each band is 14 vertices, so with the lead-in
     * the piece is 85 vertices, exactly gridA's budget. Kind 1 calls this with mode 0 and kind 11
     * with mode 1.
     */
    private final void buildPegs(float[] target, float[] attrs, Random rng, int segCount, int[] indices, int mode) {
        stripIndex = 0;
        vertWrite = indices[0];
        attrWrite = indices[1];
        shapeScale[0] = 0.75f;
        shapeScale[1] = 0.6f;
        shapeScale[2] = 0.45f;
        shapeScale[3] = AppPaths.randomFloat(rng, 3.2f, 3.5f);
        shapeScale[4] = AppPaths.randomFloat(rng, 3.8f, 4.2f);
        shapeScale[5] = AppPaths.randomFloat(rng, 2.2f, 2.6f);
        shapeScale[6] = AppPaths.randomFloat(rng, 1.2f, 1.4f);
        // Clears the lower-ring lifts so band 0 starts flat.
        cursor = 0;
        while (cursor < 6) {
            prevNoiseC[cursor] = 0.0f;
            cursor++;
        }
        levels[0] = baseLevel;
        levels[1] = baseLevel + 0.4f;
        // nextInt(4) + 2.5 puts ring 2 at 2.5, 3.5, 4.5 or 5.5 above base.
        levels[2] = rng.nextInt(4) + 2.5f + baseLevel;
        levels[3] = levels[2] + 0.5f;
        levels[4] = levels[3] + AppPaths.randomFloat(rng, 0.7f, 2.4f);
        levels[5] = levels[4] + AppPaths.randomFloat(rng, 1.0f, 2.5f);
        levels[6] = levels[5] + AppPaths.randomFloat(rng, 0.5f, 1.5f);
        // In mode 0 the three channels add to 0.55, whichever branch is taken: heightC takes what
        // heightA and start leave.
        if (mode == 0) {
            float start;
            if (rng.nextBoolean()) {
                heightA = AppPaths.randomFloat(rng, 0.35f, 0.55f);
                start = AppPaths.randomFloat(rng, 0.0f, 0.55f - heightA);
            } else {
                heightA = AppPaths.randomFloat(rng, 0.25f, 0.55f);
                start = AppPaths.randomFloat(rng, 0.1f, 0.55f - heightA);
            }
            heightB = start;
            heightC = 0.55f - heightA - start;
        } else {
            // Mode 1 draws one of three palettes with no fixed sum, storing the pick in the static
            // variant field.
            variant = rng.nextInt(3);
            if (variant == 0) {
                heightB = AppPaths.randomFloat(rng, 0.3f, 0.55f);
                heightA = AppPaths.randomFloat(rng, 0.0f, 0.55f - heightB);
                heightC = AppPaths.randomFloat(rng, 0.0f, 0.2f);
            } else if (variant == 1) {
                heightB = AppPaths.randomFloat(rng, 0.6f, 1.0f);
                heightA = AppPaths.randomFloat(rng, 0.3f, 0.6f);
                heightC = AppPaths.randomFloat(rng, 0.0f, 0.1f);
            } else if (variant == 2) {
                heightB = AppPaths.randomFloat(rng, 0.7f, 1.0f);
                heightA = AppPaths.randomFloat(rng, 0.7f, 0.1f);
                heightC = AppPaths.randomFloat(rng, 0.0f, 0.1f);
            }
        }
        if (!alternate) {
            tint[0] = lightTint[0];
            tint[1] = lightTint[1];
            tint[2] = lightTint[2];
        } else {
            tint[0] = darkTint[0];
            tint[1] = darkTint[1];
            tint[2] = darkTint[2];
        }
        // The chosen table supplies the shade column used by both shade formulas below.
        shapeTable = rng.nextBoolean() ? hexShapes : fanShapes;
        segmentIndex = 0;
        while (segmentIndex < 5) {
            jitterX[segmentIndex] = 0.0f;
            segmentIndex++;
        }
        phase = 0;
        while (phase < 6) {
            // From band 2, the five distinct points of each upper ring rise by up to 0.5. The
            // channels switch once, at band 2.
            if (phase > 1) {
                for (segmentIndex = 0; segmentIndex < 5; segmentIndex++) {
                    jitterX[segmentIndex] = rng.nextFloat() * 0.5f;
                }
                if (phase == 2) {
                    tint[0] = heightB;
                    tint[1] = heightA;
                    tint[2] = heightC;
                }
            }
            // Index 5 serves the closing pair, so copying index 0 makes the ring end where it
            // began.
            jitterX[5] = jitterX[0];
            stripIndex = 0;
            pointIndex = 0;
            while (pointIndex < 6) {
                sinValue = shapeTable[pointIndex][1];
                cosValue = shapeTable[pointIndex][2];
                if (!alternate) {
                    if (phase > 1) {
                        scale = shapeTable[pointIndex][3] * 0.2f + 1.1f;
                    } else {
                        scale = shapeTable[pointIndex][3] * 0.454545f + 0.4f;
                    }
                } else {
                    scale = phase > 1 ? shapeTable[pointIndex][3] * 0.2f : shapeTable[pointIndex][3] * 0.454545f;
                }
                if (pointIndex == 0 && segCount > 1 && phase == 0) {
                    target[vertWrite++] = shapeScale[phase] * cosValue;
                    target[vertWrite++] = levels[phase];
                    target[vertWrite++] = shapeScale[phase] * sinValue;
                    attrs[attrWrite++] = tint[0] * scale + armOffsets[phase];
                    attrs[attrWrite++] = tint[1] * scale + armOffsets[phase];
                    attrs[attrWrite++] = tint[2] * scale + armOffsets[phase];
                    attrs[attrWrite++] = 1.0f;
                }
                // No horizontal offset is applied here, unlike buildRamp or buildSpikes.
                target[vertWrite++] = shapeScale[phase] * cosValue;
                target[vertWrite++] = levels[phase] + prevNoiseC[stripIndex];
                target[vertWrite++] = shapeScale[phase] * sinValue;
                attrs[attrWrite++] = tint[0] * scale + armOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + armOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + armOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                target[vertWrite++] = cosValue * shapeScale[phase + 1];
                target[vertWrite++] = levels[phase + 1] + jitterX[stripIndex];
                target[vertWrite++] = sinValue * shapeScale[phase + 1];
                attrs[attrWrite++] = tint[0] * scale + armOffsets[phase];
                attrs[attrWrite++] = tint[1] * scale + armOffsets[phase];
                attrs[attrWrite++] = tint[2] * scale + armOffsets[phase];
                attrs[attrWrite++] = 1.0f;
                stripIndex++;
                pointIndex++;
            }
            sinValue = shapeTable[0][1];
            cosValue = shapeTable[0][2];
            if (!alternate) {
                if (phase > 1) {
                    scale = shapeTable[0][3] * 0.2f + 1.1f;
                } else {
                    scale = shapeTable[0][3] * 0.454545f + 0.4f;
                }
            } else {
                scale = phase > 1 ? shapeTable[0][3] * 0.2f : shapeTable[0][3] * 0.454545f;
            }
            // The closing pair repeats point 0 of the drawn table, with the same shade rule as the
            // loop.
            target[vertWrite++] = shapeScale[phase] * cosValue;
            target[vertWrite++] = levels[phase] + prevNoiseC[5];
            target[vertWrite++] = shapeScale[phase] * sinValue;
            attrs[attrWrite++] = tint[0] * scale + armOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + armOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + armOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            target[vertWrite++] = cosValue * shapeScale[phase + 1];
            target[vertWrite++] = levels[phase + 1] + jitterX[5];
            target[vertWrite++] = sinValue * shapeScale[phase + 1];
            attrs[attrWrite++] = tint[0] * scale + armOffsets[phase];
            attrs[attrWrite++] = tint[1] * scale + armOffsets[phase];
            attrs[attrWrite++] = tint[2] * scale + armOffsets[phase];
            attrs[attrWrite++] = 1.0f;
            // Stores this band's lifts for the next band's lower ring.
            segmentIndex = 0;
            while (segmentIndex < 6) {
                prevNoiseC[segmentIndex] = jitterX[segmentIndex];
                segmentIndex++;
            }
            phase++;
        }
    }

    /**
     * Places a piece of the large layout. x is seg.left plus up to source.height, and z falls in
     * (-109, -9]. Attempts with tries 0 through 50 must land more than 12 units from every earlier
     * piece on at least one axis. If the 52nd attempt still overlaps, the piece keeps that last x
     * and gets z = -105.
     */
    private final void placeOnLine(Random random, float[][] gridPos, int gridIndex, LevelGenerator.Segment seg) {
        tries = 0;
        placed = 0;
        while (placed == 0) {
            target = seg.prevSegment;
            // The x range depends on source.height, so the spread of pieces follows the segment's
            // size.
            gridPos[0][gridIndex] = seg.left + random.nextFloat() * (float)source.height;
            gridPos[1][gridIndex] = -9.0f - random.nextFloat() * 100.0f;
            if (countOverlaps(gridIndex, gridPos) == 0) {
                placed = 1;
            } else if (tries > 50) {
                placed = 1;
                gridPos[1][gridIndex] = -105.0f;
            }
            ++tries;
        }
    }

    /**
     * Places a piece of the small layout. x runs from seg.left to seg.left + height - 5, and z
     * falls in [top + 1, top + 5).
     */
    private final void placeRandom(Random random, float[][] gridPos, int gridIndex, LevelGenerator.Segment seg) {
        tries = 0;
        placed = 0;
        while (placed == 0) {
            target = seg.prevSegment;
            gridPos[0][gridIndex] = seg.left + random.nextFloat() * (float)(source.height - 5);
            gridPos[1][gridIndex] = seg.top + 1 + random.nextFloat() * 4.0f;
            // Without a previous segment the first draw is kept. Otherwise a draw is kept once it
            // overlaps nothing, or on the 42nd attempt (tries 41) regardless.
            if (target == null || countOverlaps(gridIndex, gridPos) == 0 || tries > 40) {
                placed = 1;
            }
            ++tries;
        }
    }

    /**
     * Checks the candidate at index against pieces 0 to index - 1 only, so placement order decides
     * which piece has to move. Both bounds are strict: a candidate at (10, -20) hits an earlier
     * piece at (21, -30), but one at x = 22 does not, since 22 is not below maxX = 22.
     */
    private final int countOverlaps(int index, float[][] data) {
        overlapCount = 0;
        maxX = data[0][index] + 12.0f;
        minX = data[0][index] - 12.0f;
        maxY = data[1][index] + 12.0f;
        minY = data[1][index] - 12.0f;
        scanIndex = 0;
        while (scanIndex < index) {
            if (minX < data[0][scanIndex] && maxX > data[0][scanIndex] && minY < data[1][scanIndex] && maxY > data[1][scanIndex]) {
                ++overlapCount;
                // Jumping scanIndex to index ends the scan at the first hit, so the result is
                // always 0 or 1.
                scanIndex = index;
            }
            ++scanIndex;
        }
        return overlapCount;
    }

    /**
     * Per-kind budget. count is the tally the constructor clears and increments; width and height
     * are the vertex-float and attribute-float sizes of one piece of that kind.
     */
    private static final class GridSize {
        int count = 0;
        final int height;
        final int width;

        /**
         * The first argument becomes width and the second height, so GridSize(255, 340) means 255
         * vertex floats and 340 attribute floats.
         */
        GridSize(int v, int v2) {
            height = v2;
            width = v;
        }
    }
}
