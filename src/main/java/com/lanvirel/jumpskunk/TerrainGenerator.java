/*
 * Builds a random strip of terrain pieces along the x axis and packs their geometry into one
 * interleaved float array. The constructor picks a weighted table of piece kinds from the
 * difficulty. It then steps a cursor from cursorX to endX, creating a TerrainSegment at each step;
 * that segment's constructor computes positions (x, y, z per vertex) and colors (r, g, b, a per
 * vertex), and the segment is pushed onto the front of a singly linked list. buildVertices must
 * run after construction: it walks the list, writes seven floats per vertex into the static
 * vertexData with repeated vertices at each join, and sets vertexTotal. Most working values,
 * including theme, tint flags, colors and vertexData itself, are static, so constructing another
 * generator overwrites state that earlier generators and their segments read.
 */
package com.lanvirel.jumpskunk;

import java.util.Random;

final class TerrainGenerator {
	/**
	 * Static scratch state. These fields and the static arrays below are shared by every generator
	 * and every TerrainSegment; segments read the theme, tint, ceiling and source colors set by
	 * the most recent generator constructor.
	 */
	private static int roll;
	private static int variant;
	private static int subVariant;
	private static int theme;
	private static int shapeIndex;
	/**
	 * Set by buildVertices to the float count it expects to write into vertexData, seven floats
	 * per vertex.
	 */
	static int vertexTotal;
	static int vertexIndex;
	private static boolean hasPlatform;
	private static boolean hasCeiling;
	/**
	 * True when the constructor's sourceR exceeds baseBlue; kinds 1 to 3, 8 to 10 and 12 then pull
	 * their colors toward the source color.
	 */
	private static boolean tinted;
	private static int fillIndex;
	private static boolean mirrored;
	private static boolean isNight;
	private static float leftX, rightX, topY, bottomY, sideX, innerX;
	private static float pivotX, pivotY;
	private static float baseR, baseG, baseB;
	private static float fillR, fillG, fillB;
	private static float offsetShift;
	private static float spanX;
	private static float lightShade, darkShade, midShade;
	private static float ratio;
	private static float heightBase;
	private static float blueLevel;
	private static float leftEdge, rightEdge, baseY, groundY, frontZ, backZ;
	private static float mainR, mainG, mainB;
	private static float minShiftR, maxShiftR, minShiftG, maxShiftG, minShiftB, maxShiftB;
	private static float sourceR, sourceG, baseBlue;
	private static float minWidth, maxWidth, minOffset, maxGap;
	private static short shortIndex;
	private static short vertIndex;
	private static short stripe;
	private static int loopIndex;
	private static int scanIndex;
	private static int fillCount;
	/**
	 * Interleaved output of buildVertices: x, y, z, r, g, b, a for each vertex. Its fixed length
	 * of 6000 floats caps a level at 857 whole vertices.
	 */
	static float[] vertexData = new float[6000];
	/**
	 * Heights of the seven tiers of a kind 4, 7 or 13 piece, stacked upward from baseY.
	 */
	private static float[] tierY = new float[7];
	/**
	 * Per-vertex lift of 0 to 0.5 for the two vertices of tiers 2 to 6.
	 */
	private static float[] rowJitter = new float[10];
	/**
	 * Brightness offset added to every channel of one tier's color.
	 */
	private static float[] tierShade = new float[10];
	/**
	 * Heights of the layers of a kind-5 piece; paired entries share a y, giving flat bands.
	 */
	private static float[] layerY = new float[11];
	/**
	 * Half-width of each tier, measured from the piece's center x.
	 */
	private static float[] tierWidth = new float[10];
	private static float[] smallBuffer = new float[32];
	private static float[] mediumBuffer = new float[72];
	private static float[] shadeBuffer = new float[56];
	private static float[] largeBuffer = new float[152];
	/**
	 * Half-widths for the eight layers of a short kind-5 piece. Each layer puts one vertex at
	 * center plus this value and one at center minus it; the final 0 puts both top vertices on the
	 * center line.
	 */
	static final float[] layerWidths = { 0.4f, 0.4f, 3.0f, 2.0f, 2.6f, 1.8f, 2.4f, 0.0f };
	/**
	 * Half-widths for the ten layers of a tall kind-5 piece, used the same way as layerWidths.
	 */
	static final float[] tallLayerWidths = { 0.4f, 0.4f, 3.6f, 2.3f, 3.0f, 2.0f, 2.6f, 1.8f, 2.4f, 0.0f };
	/**
	 * Walker used by updateAll; it ends at null after a full walk.
	 */
	TerrainSegment cursor;
	/**
	 * Color loop index for kinds 6, 11 and 12.
	 */
	int headIndex;
	/**
	 * Number of segments buildVertices has emitted so far; nonzero means a join vertex is needed
	 * first.
	 */
	int count;
	/**
	 * Offset into the current segment's colors, advanced four per vertex while positions advance
	 * three.
	 */
	int colorIndex;
	int segmentIndex;
	/**
	 * Base tone of the current tier group in kinds 4, 7 and 13: first the fixed fx, fy, fz, then
	 * the main color.
	 */
	float pivotRed, pivotGreen, pivotBlue;
	/**
	 * Newest segment. addSegment pushes onto the front, so following next walks from the last
	 * piece created back to the first.
	 */
	TerrainSegment head = null;
	/**
	 * segmentCount counts only segments with nonzero width; vertexCount and extraCount total their
	 * position floats and color floats, and buildVertices sizes its output from all three.
	 */
	int segmentCount = 0;
	int vertexCount = 0;
	int extraCount = 0;
	/**
	 * Set by a kind 6, 11 or 12 segment. Afterwards the build loop re-draws kinds 6 and 11, and
	 * the closing ground strips are not added.
	 */
	boolean wideMode = false;
	int difficulty;
	/**
	 * Build cursor in world x. It advances by each random step and each segment's width, and most
	 * segment kinds read it as their left edge.
	 */
	float cursorX;
	private Random rng;
	int kind;
	float endX;
	/**
	 * Flat pairs of segment kind and weight chosen by difficulty; kind 6 and 12 segments can zero
	 * entries of it while the level is being built.
	 */
	private int[] pattern;
	/**
	 * Loop index shared by the difficulty-5 rewrite, the tier and layer color loops of
	 * TerrainSegment, and buildVertices.
	 */
	int index;

	/**
	 * Stores the inputs, mostly into static fields, picks the kind table for the difficulty, then
	 * builds all segments from cursorX to endX. minStep and maxStep bound the gap before each
	 * piece, and depth is the base z handed to every segment.
	 */
	public TerrainGenerator(Random rng, int kind, float cursorX, float endX, float minStep, float maxStep,
			float depth, int difficulty, int theme, float baseR, float baseG, float baseB, boolean isNight,
			float sourceR, float sourceG, float baseBlue, boolean hasPlatform, boolean hasCeiling) {
		TerrainGenerator.baseR = baseR;
		TerrainGenerator.baseG = baseG;
		TerrainGenerator.baseB = baseB;
		TerrainGenerator.sourceR = sourceR;
		TerrainGenerator.sourceG = sourceG;
		TerrainGenerator.baseBlue = baseBlue;
		TerrainGenerator.isNight = isNight;
		this.difficulty = difficulty;
		this.cursorX = cursorX;
		this.rng = rng;
		this.kind = kind;
		this.endX = endX;
		TerrainGenerator.theme = theme;
		TerrainGenerator.hasPlatform = hasPlatform;
		TerrainGenerator.hasCeiling = hasCeiling;
		pattern = null;
		// Compares source red against source blue; for example, sourceR 0.8 and baseBlue 0.5 make
		// tinted true.
		if (sourceR > baseBlue) {
			tinted = true;
		} else {
			tinted = false;
		}
		// patterns are pairs of segment kind and weight
		if (difficulty == 2) {
			// The first draw picks a family with weights 20, 50, 10 and 10 out of 90: rolls 0 to
			// 19 give family 1, 20 to 69 family 2, 70 to 79 family 3 and 80 to 89 family 5. A
			// uniform draw then picks one table within the family.
			switch (pickWeighted(rng, new int[] { 1, 20, 2, 50, 3, 10, 5, 10 })) {
			case 1:
				switch (this.rng.nextInt(5)) {
				case 0:
					// A weight of 0, such as kind 3 here, keeps that kind out of every draw from
					// this table.
					this.pattern = new int[] { 1, 5, 2, 1, 3, 0, 5, 2 };
					break;
				case 1:
					this.pattern = new int[] { 1, 1, 2, 1, 3, 10, 5, 5 };
					break;
				case 2:
					this.pattern = new int[] { 2, 10, 3, 5, 5, 12 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 5, 45 };
					break;
				case 4:
					this.pattern = new int[] { 6, 5, 5, 11 };
					break;
				}
				break;
			case 2:
				switch (this.rng.nextInt(5)) {
				case 4:
					this.pattern = new int[] { 10, 1, 5, 40 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 5, 40 };
					break;
				case 2:
					this.pattern = new int[] { 2, 10, 3, 10, 5, 12 };
					break;
				case 1:
					this.pattern = new int[] { 1, 1, 2, 10, 5, 4 };
					break;
				case 0:
					this.pattern = new int[] { 1, 3, 2, 2, 5, 1 };
					break;
				}
				break;
			case 3:
				switch (this.rng.nextInt(4)) {
				case 3:
					this.pattern = new int[] { 3, 1, 5, 25 };
					break;
				case 2:
					this.pattern = new int[] { 3, 1, 5, 12 };
					break;
				case 1:
					this.pattern = new int[] { 6, 5, 2, 1, 3, 1, 5, 50 };
					break;
				case 0:
					this.pattern = new int[] { 6, 5, 3, 1, 5, 20 };
					break;
				}
				break;
			case 5:
				switch (this.rng.nextInt(4)) {
				case 3:
					this.pattern = new int[] { 3, 1, 5, 45 };
					break;
				case 2:
					this.pattern = new int[] { 3, 1, 5, 12 };
					break;
				case 1:
					this.pattern = new int[] { 5, 5 };
					break;
				case 0:
					this.pattern = new int[] { 5, 2 };
					break;
				}
				break;
			}
		} else if (difficulty == 3) {
			// Families weighted 40, 15 and 15 out of 70, so family 2 comes up four times in seven.
			switch (pickWeighted(rng, new int[] { 2, 40, 3, 15, 5, 15 })) {
			case 2:
				switch (this.rng.nextInt(5)) {
				case 4:
					this.pattern = new int[] { 10, 10, 9, 4, 5, 45 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 5, 45 };
					break;
				case 2:
					this.pattern = new int[] { 2, 1, 3, 5, 5, 12 };
					break;
				case 1:
					this.pattern = new int[] { 1, 1, 2, 3, 5, 5 };
					break;
				case 0:
					this.pattern = new int[] { 1, 3, 2, 1, 5, 2 };
					break;
				}
				break;
			case 3:
				switch (this.rng.nextInt(4)) {
				case 2:
					this.pattern = new int[] { 3, 1, 5, 9 };
					break;
				case 1:
					this.pattern = new int[] { 6, 5, 2, 1, 3, 2, 5, 7 };
					break;
				case 0:
					this.pattern = new int[] { 6, 5, 2, 1, 3, 1, 5, 8 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 5, 30 };
					break;
				}
				break;
			case 5:
				switch (this.rng.nextInt(4)) {
				case 3:
					this.pattern = new int[] { 3, 1, 5, 45 };
					break;
				case 2:
					this.pattern = new int[] { 3, 1, 5, 12 };
					break;
				case 1:
					this.pattern = new int[] { 5, 5 };
					break;
				case 0:
					this.pattern = new int[] { 5, 2 };
					break;
				}
				break;
			}

		} else if (difficulty == 4) {
			// Difficulty 4 picks one of three tables uniformly, with no weighted family draw.
			switch (rng.nextInt(3)) {
			case 0:
				this.pattern = new int[] { 2, 3, 12, 1 };
				break;
			case 1:
				this.pattern = new int[] { 2, 1, 3, 3, 12, 1 };
				break;
			case 2:
				this.pattern = new int[] { 12, 10 };
				break;
			}

		} else if (difficulty == 1 || difficulty == 5) {
			// Six families weighted 20, 50, 10, 20, 10 and 10 out of 120. Difficulty 5 shares
			// these tables and rewrites their kinds below.
			switch (pickWeighted(rng, new int[] { 1, 20, 2, 50, 3, 10, 4, 20, 5, 10, 6, 10 })) {
			case 1:
				switch (this.rng.nextInt(7)) {
				case 6:
					this.pattern = new int[] { 10, 5, 9, 1, 4, 40, 5, 5, 7, 1 };
					break;
				case 5:
					this.pattern = new int[] { 6, 5, 10, 3, 4, 7, 5, 1, 7, 1 };
					break;
				case 4:
					this.pattern = new int[] { 6, 5, 3, 1, 4, 5, 5, 1, 7, 1 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 4, 40, 5, 5, 7, 1 };
					break;
				case 2:
					this.pattern = new int[] { 3, 2, 3, 4, 10, 5, 2, 7, 1 };
					break;
				case 1:
					this.pattern = new int[] { 1, 1, 2, 1, 3, 10, 4, 4, 5, 1, 7, 1 };
					break;
				case 0:
					this.pattern = new int[] { 1, 5, 2, 1, 3, 0, 4, 2, 7, 1 };
					break;
				}
				break;
			case 2:
				switch (this.rng.nextInt(6)) {
				case 5:
					this.pattern = new int[] { 10, 6, 9, 2, 4, 4, 5, 2, 7, 1 };
					break;
				case 4:
					this.pattern = new int[] { 10, 6, 9, 1, 4, 40, 5, 5, 7, 1 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 4, 40, 5, 5, 7, 1 };
					break;
				case 2:
					this.pattern = new int[] { 3, 5, 4, 10, 5, 2, 7, 1 };
					break;
				case 1:
					this.pattern = new int[] { 1, 1, 2, 1, 3, 10, 4, 4, 5, 1, 7, 1 };
					break;
				case 0:
					this.pattern = new int[] { 1, 5, 2, 1, 3, 0, 4, 2, 7, 1 };
					break;
				}

				break;
			case 3:
				switch (this.rng.nextInt(5)) {
				case 4:
					this.pattern = new int[] { 10, 1, 4, 40, 5, 5 };
					break;
				case 3:
					this.pattern = new int[] { 3, 1, 4, 40, 5, 5 };
					break;
				case 2:
					this.pattern = new int[] { 3, 5, 4, 10, 5, 2 };
					break;
				case 1:
					this.pattern = new int[] { 6, 5, 2, 1, 3, 1, 4, 4, 5, 1 };
					break;
				case 0:
					this.pattern = new int[] { 6, 5, 3, 1, 4, 2 };
					break;
				}
				break;
			case 4:
				switch (this.rng.nextInt(5)) {
				case 4:
					this.pattern = new int[] { 6, 5, 4, 10, 5, 1 };
					break;
				case 3:
					this.pattern = new int[] { 2, 4, 4, 6, 7, 1 };
					break;
				case 2:
					this.pattern = new int[] { 2, 5, 4, 6, 7, 1 };
					break;
				case 1:
					this.pattern = new int[] { 1, 2, 2, 1, 3, 10, 4, 4 };
					break;
				case 0:
					this.pattern = new int[] { 1, 5, 2, 1, 4, 4, 7, 1 };
					break;
				}
				break;
			case 5:
				switch (this.rng.nextInt(4)) {
				case 3:
					this.pattern = new int[] { 3, 1, 4, 45, 7, 1 };
					break;
				case 2:
					this.pattern = new int[] { 3, 1, 4, 12, 7, 1 };
					break;
				case 1:
					this.pattern = new int[] { 4, 7, 7, 1, 5, 1 };
					break;
				case 0:
					this.pattern = new int[] { 4, 40, 7, 20, 5, 2 };
					break;
				}
				break;
			case 6:
				switch (this.rng.nextInt(4)) {
				case 3:
					this.pattern = new int[] { 10, 1, 9, 1, 4, 45, 7, 1 };
					break;
				case 2:
					this.pattern = new int[] { 10, 1, 4, 12, 7, 1 };
					break;
				case 1:
					this.pattern = new int[] { 4, 7, 7, 1, 5, 1, 10, 5, 9, 1 };
					break;
				case 0:
					this.pattern = new int[] { 4, 40, 7, 20, 5, 2, 10, 10 };
					break;
				}
				break;
			}
			// Every kind slot (even index) holding 4 or 7 becomes 13, and weights are untouched;
			// {3,1,4,40,5,5,7,1} becomes {3,1,13,40,5,5,13,1}. Each table is a fresh array, so the
			// rewrite does not carry over to later generators.
			if (this.difficulty == 5) {
				index = 0;
				while (index < pattern.length) {
					if (pattern[index] == 4 || pattern[index] == 7) {
						pattern[index] = 13;
					}
					index += 2;
				}
			}
		}
		// Each pass draws a kind, steps the cursor, and adds a segment only while the cursor is
		// still within endX. The loop ends once a step or a segment's width carries the cursor
		// past endX.
		while (this.cursorX <= this.endX) {
			int type = pickWeighted(rng, pattern);
			// Once a wide piece has set wideMode, kinds 6 and 11 are re-drawn until another kind
			// comes up.
			if (wideMode) {
				while (type == 6 || type == 11) {
					type = pickWeighted(rng, pattern);
				}
			}
			// Kinds 4 and 5 get 80 percent of the drawn step; with minStep 5 and maxStep 15, a raw
			// step of 10 becomes 8.
			float stepWidth = randomRange(rng, minStep, maxStep);
			if (type == 4 || type == 5) {
				stepWidth *= 0.8f;
			}
			this.cursorX += stepWidth;
			// With a platform, a cursor that lands strictly between -20 and 20 is pushed to 22,
			// keeping that span free of pieces.
			if (hasPlatform) {
				if (this.cursorX > -20 && this.cursorX < 20) {
					this.cursorX = 22;
				}
			}
			if (this.cursorX <= this.endX) {
				// A segment that does not fit has width 0 and zero counts, so it adds nothing
				// here; it stays in the list, but buildVertices skips it. Kinds 6, 11 and 12
				// report the width 1.0 they set at the end, not their drawn width.
				TerrainSegment newSegment = addSegment(rng, type, this.cursorX, this.endX, depth);
				this.cursorX += newSegment.width;
				vertexCount += newSegment.vertexCount;
				extraCount += newSegment.length;
				if (newSegment.width > 0.0f) {
					segmentCount += 1;
				}
			}
		}
		// Without a wide piece, the level is closed with kind-11 ground. The cursorX used here is
		// the constructor parameter, the starting x, not the advanced field. That gives one strip
		// from start - 30 to endX + 30, or, with a platform, a strip from start to 0 plus one from
		// -5 to endX + 10.
		if (!wideMode) {
			TerrainSegment more;
			if (!hasPlatform) {
				more = addSegment(rng, 11, cursorX - 30, this.endX + 30, depth);
			} else {
				TerrainSegment platform = addSegment(rng, 11, cursorX, 0, depth);
				vertexCount += platform.vertexCount;
				extraCount += platform.length;
				segmentCount += 1;
				more = addSegment(rng, 11, -5, this.endX + 10, depth);
			}
			vertexCount += more.vertexCount;
			extraCount += more.length;
			segmentCount += 1;
		}
	}

	// weights holds pairs of value and weight
	private final int pickWeighted(Random rng, int[] weights) {
		// Sums the weight slots, draws a roll in [0, total) and returns the value whose running
		// total first exceeds the roll. With {1,20,2,50} the total is 70: roll 19 gives 1 and roll
		// 20 gives 2. An all-zero table returns 0, which TerrainSegment treats as an empty kind,
		// and the length - 1 bound ignores a trailing unpaired entry.
		int totalWeight = 0;
		for (scanIndex = 0; scanIndex < weights.length - 1; scanIndex += 2) {
			totalWeight += weights[scanIndex + 1];
		}
		if (totalWeight == 0) {
			return 0;
		}
		roll = rng.nextInt(totalWeight);
		totalWeight = 0;
		for (scanIndex = 0; scanIndex < weights.length - 1; scanIndex += 2) {
			totalWeight += weights[scanIndex + 1];
			if (roll < totalWeight) {
				return weights[scanIndex];
			}
		}
		return 0;
	}

	/**
	 * Uniform float between the bounds. Swapped bounds still work, so (0.6, 0.4) yields values in
	 * (0.4, 0.6]; equal bounds return that value but still consume one draw from rng.
	 */
	static final float randomRange(Random rng, float min, float max) {
		return min + rng.nextFloat() * (max - min);
	}

	/**
	 * Builds a segment and pushes it onto the front of the list, so head always holds the latest
	 * one; it also records kind on the generator.
	 */
	TerrainSegment addSegment(Random rng, int kind, float startX, float endX, float depth) {
		this.kind = kind;
		TerrainSegment segment = new TerrainSegment(rng, kind, startX, endX, depth, theme, hasCeiling);
		segment.next = head;
		head = segment;
		return segment;
	}

	/**
	 * Flattens the segment list into vertexData from head, the newest segment, back to the oldest,
	 * skipping zero-width segments.
	 */
	final void buildVertices() {
		TerrainSegment current;
		segmentIndex = 0;
		fillCount = 0;
		colorIndex = 0;
		count = 0;
		// Each segment contributes its position floats plus its color floats, which is seven per
		// vertex. Each of the segmentCount - 1 joins adds two repeated vertices (6 position and 8
		// color floats). Two kind-1 pieces of variant 0 give 56 + 56 + 14 = 126 floats, or 18
		// vertices.
		vertexTotal = vertexCount + segmentCount * 6 - 6 + extraCount + segmentCount * 8 - 8;
		vertexIndex = 0;
		for (current = head; current != null; current = current.next) {
			if (current.width == 0.0f) {
				continue;
			}

			// repeat the first vertex to link this segment to the previous one
			if (count != 0) {
				vertexData[fillCount] = current.positions[0];
				vertexData[fillCount + 1] = current.positions[1];
				vertexData[fillCount + 2] = current.positions[2];
				vertexData[fillCount + 3] = current.colors[0];
				vertexData[fillCount + 4] = current.colors[1];
				vertexData[fillCount + 5] = current.colors[2];
				vertexData[fillCount + 6] = current.colors[3];
				fillCount += 7;
			}

			colorIndex = 0;

			// Positions advance three floats per vertex and colors four, so colors must hold at
			// least vertexCount / 3 * 4 floats.
			for (segmentIndex = 0; segmentIndex < current.vertexCount; segmentIndex += 3) {
				vertexData[fillCount] = current.positions[segmentIndex];
				vertexData[fillCount + 1] = current.positions[segmentIndex + 1];
				vertexData[fillCount + 2] = current.positions[segmentIndex + 2];
				vertexData[fillCount + 3] = current.colors[colorIndex];
				vertexData[fillCount + 4] = current.colors[colorIndex + 1];
				vertexData[fillCount + 5] = current.colors[colorIndex + 2];
				vertexData[fillCount + 6] = current.colors[colorIndex + 3];
				fillCount += 7;
				colorIndex += 4;
			}
			// repeat the last vertex to link to the next segment
			if (current.next != null) {
				// Copies the seven floats just written, which are this segment's last vertex.
				vertexData[fillCount] = vertexData[fillCount - 7];
				vertexData[fillCount + 1] = vertexData[fillCount - 6];
				vertexData[fillCount + 2] = vertexData[fillCount - 5];
				vertexData[fillCount + 3] = vertexData[fillCount - 4];
				vertexData[fillCount + 4] = vertexData[fillCount - 3];
				vertexData[fillCount + 5] = vertexData[fillCount - 2];
				vertexData[fillCount + 6] = vertexData[fillCount - 1];
				index += 4;
				fillCount += 7;
			}

			count += 1;
		}
	}

	/**
	 * Walks the list from head and calls update on each segment.
	 */
	final void updateAll() {
		cursor = head;
		while (cursor != null) {
			cursor.update();
			cursor = cursor.next;
		}
	}

	/**
	 * One terrain piece. All shaping happens in the constructor, which fills positions (three
	 * floats per vertex) and colors (four per vertex) and sets vertexCount and length to how many
	 * of each the build reads. As an inner class, it reads and writes the generator's cursorX,
	 * wideMode, pattern, index and pivot color fields.
	 */
	final class TerrainSegment {
		public TerrainSegment next = null;
		/**
		 * Amount the generator advances by. 0 marks an empty segment that buildVertices skips, and
		 * the wide kinds 6, 11 and 12 leave it at 1.
		 */
		private float width;
		/**
		 * Count of position floats, not of vertices; length is the count of color floats.
		 */
		public int vertexCount;
		public int length;
		private float[] positions;
		private float[] colors;

		/**
		 * kind selects the shape. startX and endX serve the fit check, while most kinds take their
		 * left edge from the generator's cursorX; only kind 11 spans startX to endX directly.
		 * Shape values pass through the static scratch fields, so segments must be built one at a
		 * time.
		 */
		public TerrainSegment(Random rng, int kind, float startX, float endX, float depth, int theme,
				boolean hasCeiling) {
			switch (kind) {
			// Any unlisted kind, including the 0 that an all-zero weight table returns, leaves
			// width, vertexCount and length at 0.
			default:
				leftEdge = 0;
				return;
			case 1:
			case 2:
			case 3:
				// Variant 0 is a plain box of 8 vertices; other variants add 10 more vertices for
				// a second block.
				variant = rng.nextInt(4);
				// Theme sets the three offsets added to the main color on the middle, light and
				// dark faces; any theme other than 1, 3 and 4 uses the default values.
				switch (theme) {
				case 1:
					lightShade = 0.2f;
					darkShade = 0;
					midShade = 0.4f;
					break;
				case 3:
					lightShade = 0.4f;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				case 4:
					lightShade = 0;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				default:
					lightShade = 0.2f;
					darkShade = 0.4f;
					midShade = 0;
					break;
				}

				// The top is groundY = baseY + a draw from minOffset to maxGap. Kind 1 is 25 to 40
				// wide with a top 26 to 56; kind 2 is 20 to 30 wide with a top 8 to 21; kind 3 is
				// 10 to 20 wide with a top fixed at 6.
				switch (kind) {
				case 1:
					minWidth = 25;
					maxWidth = 40;
					minOffset = 30;
					maxGap = 60;
					baseY = -4;
					break;
				case 2:
					minWidth = 20;
					maxWidth = 30;
					minOffset = 12;
					maxGap = 25;
					baseY = -4;
					break;
				case 3:
					minWidth = 10;
					maxWidth = 20;
					minOffset = 10;
					maxGap = 10;
					baseY = -4;
					break;
				}
				width = randomRange(rng, minWidth, maxWidth);
				// Checked against startX, the stepped cursor; on failure the switch breaks to the
				// empty-segment tail.
				if (startX + width > endX) {
					break;
				}
				minShiftR = 0.4f;
				maxShiftR = 0.6f;
				minShiftG = 0.4f;
				maxShiftG = 0.4f;
				minShiftB = 0.4f;
				maxShiftB = 0.4f;
				// Red lies in (0.4, 0.6]. Green and blue are fixed at 0.4, but each still takes
				// one draw from rng.
				mainR = randomRange(rng, maxShiftR, minShiftR);
				mainG = randomRange(rng, maxShiftG, minShiftG);
				mainB = randomRange(rng, maxShiftB, minShiftB);

				// The tinted blend is two parts base color to one part source: mainR 0.5 and
				// sourceR 0.8 give (1.0 + 0.8) * 0.333, about 0.6. Otherwise a ceiling averages
				// base and source half and half and replaces the theme shades with smaller ones.
				if (tinted) {
					mainR = ((mainR * 2) + sourceR) * 0.333f;
					mainG = ((mainG * 2) + sourceG) * 0.33333f;
					mainB = ((mainB * 2) + baseBlue) * 0.33333f;
				} else {
					if (TerrainGenerator.hasCeiling) {
						mainR = (mainR + sourceR) * 0.5f;
						mainG = (mainG + sourceG) * 0.5f;
						mainB = (mainB + baseBlue) * 0.5f;
						lightShade = 0.1f;
						darkShade = 0;
						midShade = 0.2f;
					}
				}
				// The color arrays hold exactly four floats per vertex: 32 for 8 vertices and 72
				// for 18.
				if (variant == 0) {
					vertexCount = 24;
					length = 32;
					colors = new float[32];
				} else {
					vertexCount = 54;
					length = 72;
					colors = new float[72];
				}
				positions = new float[vertexCount];
				// The left edge comes from the generator's cursor; the back face sits 20 units
				// behind frontZ.
				leftEdge = cursorX;
				rightEdge = leftEdge + width;
				groundY = baseY + randomRange(rng, minOffset, maxGap);
				frontZ = depth;
				backZ = frontZ + 20;
				// Only kind 1 keeps variant 3, so kinds 2 and 3 get variant 1 on draws 1 and 3
				// (half the time), and variant 2 or 0 a quarter of the time each.
				if (kind != 1 && variant == 3) {
					variant = 1;
				}
				if (variant != 0) {
					// In the second block, innerX and sideX are used as its bottom and top y,
					// leftX and rightX as its x extent, and topY and bottomY as its z extent.
					// Variant 1 sits on the box top: either a slab 5 high inset 2 from each edge,
					// or a 4-wide, 2-high block at a random end.
					if (variant == 1) {
						subVariant = rng.nextInt(2);
						if (subVariant == 0) {
							innerX = groundY;
							sideX = innerX + 5;
							leftX = leftEdge + 2;
							rightX = rightEdge - 2;
							topY = frontZ + 2;
							bottomY = backZ - 2;
						} else {
							innerX = groundY;
							sideX = innerX + 2;
							if (rng.nextBoolean()) {
								leftX = leftEdge + 2;
								rightX = leftEdge + 6;
							} else {
								leftX = rightEdge - 6;
								rightX = rightEdge - 2;
							}
							topY = frontZ + 2;
							bottomY = frontZ + 7;
						}
					} else if (variant == 2) {
						subVariant = rng.nextInt(3);
						if (subVariant == 0) {
							innerX = baseY;
							sideX = innerX + 8;
							leftX = leftEdge + 2;
							rightX = rightEdge - 2;
							topY = frontZ - 5;
							bottomY = frontZ;
						} else if (subVariant == 1) {
							innerX = baseY;
							sideX = groundY;
							leftX = leftEdge + 2;
							rightX = rightEdge - 2;
							topY = frontZ - 3;
							bottomY = frontZ;
						} else if (subVariant == 2) {
							innerX = baseY;
							sideX = groundY - 7;
							leftX = leftEdge + 2;
							rightX = rightEdge - 2;
							topY = frontZ - 3;
							bottomY = frontZ;
						}

					} else if (variant == 3) {
						// Variant 3 splits the height. With groundY 36 and ratio 0.5, the second
						// block runs from 18 to 36, and below, the box top is lowered to 18.
						ratio = randomRange(rng, 0.4f, 0.7f);
						innerX = groundY * ratio;
						sideX = groundY;
						leftX = leftEdge + 2;
						rightX = rightEdge - 2;
						topY = frontZ + 2;
						bottomY = backZ - 2;
					}
					// Vertex 9 is repeated as vertex 10 to join the block to the box; its vertices
					// then alternate bottom and top while going round the left end, across and
					// down the right end.
					positions[27] = leftX;
					positions[28] = innerX;
					positions[29] = bottomY;
					positions[30] = leftX;
					positions[31] = innerX;
					positions[32] = bottomY;
					positions[33] = leftX;
					positions[34] = sideX;
					positions[35] = bottomY;
					positions[36] = leftX;
					positions[37] = innerX;
					positions[38] = topY;

					positions[39] = leftX;
					positions[40] = sideX;
					positions[41] = topY;

					positions[42] = rightX;
					positions[43] = innerX;
					positions[44] = topY;
					positions[45] = rightX;
					positions[46] = sideX;
					positions[47] = topY;

					positions[48] = rightX;
					positions[49] = innerX;
					positions[50] = bottomY;

					positions[51] = rightX;
					positions[52] = sideX;
					positions[53] = bottomY;

					// Colors from 40 on follow the same face order as colors 0 to 31; entries 32
					// to 39, for vertices 8 and 9, keep Java's default of 0.
					colors[40] = mainR;
					colors[41] = mainG;
					colors[42] = mainB;
					colors[43] = 1;
					colors[44] = 1;
					colors[45] = 1;
					colors[46] = 1;
					colors[47] = 1;
					colors[48] = mainR + midShade;
					colors[49] = mainG + midShade;
					colors[50] = mainB + midShade;
					colors[51] = 1;
					colors[52] = mainR + midShade;
					colors[53] = mainG + midShade;
					colors[54] = mainB + midShade;
					colors[55] = 1;
					colors[56] = mainR + lightShade;
					colors[57] = mainG + lightShade;
					colors[58] = mainB + lightShade;
					colors[59] = 1;
					colors[60] = mainR + lightShade;
					colors[61] = mainG + lightShade;
					colors[62] = mainB + lightShade;
					colors[63] = 1;
					colors[64] = mainR + darkShade;
					colors[65] = mainG + darkShade;
					colors[66] = mainB + darkShade;
					colors[67] = 1;
					colors[68] = mainR + darkShade;
					colors[69] = mainG + darkShade;
					colors[70] = mainB + darkShade;
					colors[71] = 1;
				}
				if (variant == 3) {
					groundY *= ratio;
				}
				// Main box: 8 vertices alternating baseY and groundY while going round the
				// left-back, left-front, right-front and right-back edges. When a block follows,
				// vertex 8 repeats vertex 7 for the join.
				positions[0] = leftEdge;
				positions[1] = baseY;
				positions[2] = backZ;
				positions[3] = leftEdge;
				positions[4] = groundY;
				positions[5] = backZ;
				positions[6] = leftEdge;
				positions[7] = baseY;
				positions[8] = frontZ;
				positions[9] = leftEdge;
				positions[10] = groundY;
				positions[11] = frontZ;
				positions[12] = rightEdge;
				positions[13] = baseY;
				positions[14] = frontZ;
				positions[15] = rightEdge;
				positions[16] = groundY;
				positions[17] = frontZ;
				positions[18] = rightEdge;
				positions[19] = baseY;
				positions[20] = backZ;
				positions[21] = rightEdge;
				positions[22] = groundY;
				positions[23] = backZ;
				if (variant != 0) {
					positions[24] = rightEdge;
					positions[25] = groundY;
					positions[26] = backZ;
				}
				// Vertex 0 takes the main color and vertex 1 pure white; the following pairs take
				// the mid, light and dark shades, so the two vertices of each pair share a tone.
				colors[0] = mainR;
				colors[1] = mainG;
				colors[2] = mainB;
				colors[3] = 1;
				colors[4] = 1;
				colors[5] = 1;
				colors[6] = 1;
				colors[7] = 1;
				colors[8] = mainR + midShade;
				colors[9] = mainG + midShade;
				colors[10] = mainB + midShade;
				colors[11] = 1;
				colors[12] = mainR + midShade;
				colors[13] = mainG + midShade;
				colors[14] = mainB + midShade;
				colors[15] = 1;
				colors[16] = mainR + lightShade;
				colors[17] = mainG + lightShade;
				colors[18] = mainB + lightShade;
				colors[19] = 1;
				colors[20] = mainR + lightShade;
				colors[21] = mainG + lightShade;
				colors[22] = mainB + lightShade;
				colors[23] = 1;
				colors[24] = mainR + darkShade;
				colors[25] = mainG + darkShade;
				colors[26] = mainB + darkShade;
				colors[27] = 1;
				colors[28] = mainR + darkShade;
				colors[29] = mainG + darkShade;
				colors[30] = mainB + darkShade;
				colors[31] = 1;
				return;
			case 4:
			case 7:
			case 13:
				// The theme offset shifts every channel of both tier color groups, by +0.05, -0.26
				// or -0.1.
				switch (TerrainGenerator.theme) {
				case 3:
					offsetShift = 0.05f;
					break;
				case 4:
					offsetShift = -0.26f;
					break;
				default:
					offsetShift = -0.1f;
					break;
				}
				TerrainGenerator.hasCeiling = hasCeiling;
				float fx;
				float fy;
				float fz;
				// Kinds 4, 7 and 13 build seven tiers of two vertices each. tierY stacks heights
				// upward from baseY, tierWidth gives each tier's half-width, and tierShade gives
				// its brightness offset. Kind 7 is taller and wider than kind 4, and kind 13 has
				// kind 4's shape with a color from one of three random ranges.
				if (kind == 4) {
					minWidth = 2;
					maxWidth = 4;
					minOffset = 14;
					maxGap = 17;
					baseY = -4;
					width = randomRange(rng, minWidth, maxWidth);
					if (startX + width > endX) {
						break;
					}
					mainR = randomRange(rng, 0.10f, 0.15f);
					mainG = randomRange(rng, 0.40f, 0.55f);
					mainB = randomRange(rng, 0.10f, 0.15f);
					mainR += offsetShift;
					mainG += offsetShift;
					mainB += offsetShift;
					fx = 0.5f + offsetShift;
					fy = 0.25f + offsetShift;
					fz = 0.25f + offsetShift;
					tierShade[0] = 0.05f;
					tierShade[1] = 0;
					tierShade[2] = 0;
					tierShade[3] = -0.22f;
					tierShade[4] = 0;
					tierShade[5] = 0.06f;
					tierShade[6] = 0.14f;
					tierY[0] = baseY;
					tierY[1] = tierY[0] + 0.4f;
					// nextInt(4) + 2.1 adds 2.1 to 5.1 in steps of 1, so the third tier sits 2.5
					// to 5.5 above baseY.
					tierY[2] = (rng.nextInt(4) + 2.1f) + tierY[1];
					tierY[3] = tierY[2] + 0.5f;
					tierY[4] = (tierY[3] + 0.7f) + rng.nextFloat() * 1.7f;
					tierY[5] = (tierY[4] + 1.0f) + rng.nextFloat() * 1.5f;
					tierY[6] = (tierY[5] + 0.5f) + rng.nextFloat();
					tierWidth[0] = 0.75f;
					tierWidth[1] = 0.7f;
					tierWidth[2] = 0.55f;
					tierWidth[3] = randomRange(rng, 3.2f, 3.5f);
					tierWidth[4] = randomRange(rng, 3.8f, 4.2f);
					tierWidth[5] = randomRange(rng, 2.2f, 2.6f);
					tierWidth[6] = randomRange(rng, 1.2f, 1.4f);
				} else if (kind == 7) {
					minWidth = 2;
					maxWidth = 4;
					minOffset = 14;
					maxGap = 17;
					baseY = -4;
					width = randomRange(rng, minWidth, maxWidth);
					if (startX + width > endX) {
						break;
					}
					mainR = randomRange(rng, 0.10f, 0.15f);
					mainG = randomRange(rng, 0.40f, 0.55f);
					mainB = randomRange(rng, 0.10f, 0.15f);
					mainR += offsetShift;
					mainG += offsetShift;
					mainB += offsetShift;
					fx = 0.5f + offsetShift;
					fy = 0.25f + offsetShift;
					fz = 0.25f + offsetShift;
					tierShade[0] = 0.04f;
					tierShade[1] = 0;
					tierShade[2] = -0.2f;
					tierShade[3] = -0.05f;
					tierShade[4] = 0;
					tierShade[5] = 0.1f;
					tierShade[6] = 0.15f;
					tierY[0] = baseY;
					tierY[1] = tierY[0] + 0.4f;
					tierY[2] = (rng.nextInt(2) + 2.0f) + tierY[1];
					tierY[3] = tierY[2] + 0.7f;
					tierY[4] = tierY[3] + randomRange(rng, 1.9f, 3.1f);
					tierY[5] = tierY[4] + randomRange(rng, 2.9f, 3.9f);
					tierY[6] = tierY[5] + randomRange(rng, 1.2f, 1.4f);
					tierWidth[0] = 0.85f;
					tierWidth[1] = 0.7f;
					tierWidth[2] = 0.75f;
					tierWidth[3] = randomRange(rng, 3.8f, 4.2f);
					tierWidth[4] = randomRange(rng, 4.5f, 4.8f);
					tierWidth[5] = randomRange(rng, 2.9f, 3.4f);
					tierWidth[6] = randomRange(rng, 1.7f, 1.9f);
				} else {
					minWidth = 2;
					maxWidth = 4;
					minOffset = 14;
					maxGap = 17;
					baseY = -4;
					width = randomRange(rng, minWidth, maxWidth);
					if (startX + width > endX) {
						break;
					}
					// Three color ranges. In range 0, green is drawn up to 1 - mainR, so red plus
					// green is at most 1 before the theme shift.
					shapeIndex = rng.nextInt(3);
					switch (shapeIndex) {
					case 0:
						mainR = randomRange(rng, 0.30f, 1.0f);
						mainG = randomRange(rng, 0, 1 - mainR);
						mainB = randomRange(rng, 0, 0.2f);
						break;
					case 1:
						mainR = randomRange(rng, 0.60f, 1.0f);
						mainG = randomRange(rng, 0.30f, 0.6f);
						mainB = randomRange(rng, 0, 0.1f);
						break;
					case 2:
						mainR = randomRange(rng, 0.70f, 1.0f);
						mainG = randomRange(rng, 0.70f, 1.0f);
						mainB = randomRange(rng, 0, 0.1f);
						break;
					}
					mainR += offsetShift;
					mainG += offsetShift;
					mainB += offsetShift;
					fx = 0.5f + offsetShift;
					fy = 0.25f + offsetShift;
					fz = 0.25f + offsetShift;
					tierShade[0] = 0.05f;
					tierShade[1] = 0;
					tierShade[2] = 0;
					tierShade[3] = -0.22f;
					tierShade[4] = 0;
					tierShade[5] = 0.06f;
					tierShade[6] = 0.14f;
					tierY[0] = baseY;
					tierY[1] = tierY[0] + 0.4f;
					tierY[2] = (rng.nextInt(4) + 2.1f) + tierY[1];
					tierY[3] = tierY[2] + 0.5f;
					tierY[4] = (tierY[3] + 0.7f) + rng.nextFloat() * 1.7f;
					tierY[5] = (tierY[4] + 1.0f) + rng.nextFloat() * 1.5f;
					tierY[6] = (tierY[5] + 0.5f) + rng.nextFloat();
					tierWidth[0] = 0.75f;
					tierWidth[1] = 0.7f;
					tierWidth[2] = 0.55f;
					tierWidth[3] = randomRange(rng, 3.2f, 3.5f);
					tierWidth[4] = randomRange(rng, 3.8f, 4.2f);
					tierWidth[5] = randomRange(rng, 2.2f, 2.6f);
					tierWidth[6] = randomRange(rng, 1.2f, 1.4f);
				}
				// Under a ceiling, the main color averages with the source, except that red's sum
				// is scaled by 0.4 rather than 0.5.
				if (TerrainGenerator.hasCeiling) {
					mainR = (mainR + sourceR) * 0.4f;
					mainG = (mainG + sourceG) * 0.5f;
					mainB = (mainB + baseBlue) * 0.5f;
				}
				// Ten jitter values of 0 to 0.5 lift the two vertices of tiers 2 to 6
				// independently, tilting each tier slightly.
				for (loopIndex = 0; loopIndex < 10; loopIndex++) {
					rowJitter[loopIndex] = rng.nextFloat() * 0.5f;
				}
				// 14 vertices: 42 position floats and 56 color floats.
				vertexCount = 42;
				length = 56;
				colors = new float[56];
				positions = new float[42];
				leftEdge = cursorX;
				rightEdge = leftEdge + width;
				groundY = baseY + randomRange(rng, minOffset, maxGap);
				frontZ = depth;
				// Every tier is centered on the middle of the piece, with its right vertex written
				// first.
				float centerX = leftEdge + width * 0.5f;
				positions[0] = centerX + tierWidth[0];
				positions[1] = tierY[0];
				positions[2] = frontZ;

				positions[3] = centerX - tierWidth[0];
				positions[4] = tierY[0];
				positions[5] = frontZ;

				positions[6] = centerX + tierWidth[1];
				positions[7] = tierY[1];
				positions[8] = frontZ;

				positions[9] = centerX - tierWidth[1];
				positions[10] = tierY[1];
				positions[11] = frontZ;

				positions[12] = centerX + tierWidth[2];
				positions[13] = tierY[2] + rowJitter[0];
				positions[14] = frontZ;

				positions[15] = centerX - tierWidth[2];
				positions[16] = tierY[2] + rowJitter[1];
				positions[17] = frontZ;

				positions[18] = centerX + tierWidth[3];
				positions[19] = tierY[3] + rowJitter[2];
				positions[20] = frontZ;

				positions[21] = centerX - tierWidth[3];
				positions[22] = tierY[3] + rowJitter[3];
				positions[23] = frontZ;

				positions[24] = centerX + tierWidth[4];
				positions[25] = tierY[4] + rowJitter[4];
				positions[26] = frontZ;

				positions[27] = centerX - tierWidth[4];
				positions[28] = tierY[4] + rowJitter[5];
				positions[29] = frontZ;

				positions[30] = centerX + tierWidth[5];
				positions[31] = tierY[5] + rowJitter[6];
				positions[32] = frontZ;

				positions[33] = centerX - tierWidth[5];
				positions[34] = tierY[5] + rowJitter[7];
				positions[35] = frontZ;

				positions[36] = centerX + tierWidth[6];
				positions[37] = tierY[6] + rowJitter[8];
				positions[38] = frontZ;

				positions[39] = centerX - tierWidth[6];
				positions[40] = tierY[6] + rowJitter[9];
				positions[41] = frontZ;

				// The first three tiers use the fixed tone fx, fy, fz plus their shade, and the
				// last four use the main color. Each tier writes eight floats, one color for both
				// of its vertices; with theme offset -0.1, tier 0 gets red 0.4 + 0.05 = 0.45.
				fillIndex = 0;
				pivotRed = fx;
				pivotGreen = fy;
				pivotBlue = fz;
				for (index = 0; index < 3; index++) {
					colors[fillIndex] = pivotRed + tierShade[index];
					colors[fillIndex + 1] = pivotGreen + tierShade[index];
					colors[fillIndex + 2] = pivotBlue + tierShade[index];
					colors[fillIndex + 3] = 1;
					colors[fillIndex + 4] = pivotRed + tierShade[index];
					colors[fillIndex + 5] = pivotGreen + tierShade[index];
					colors[fillIndex + 6] = pivotBlue + tierShade[index];
					colors[fillIndex + 7] = 1;
					fillIndex += 8;
				}
				pivotRed = mainR;
				pivotGreen = mainG;
				pivotBlue = mainB;
				for (index = 3; index < 7; index++) {
					colors[fillIndex] = pivotRed + tierShade[index];
					colors[fillIndex + 1] = pivotGreen + tierShade[index];
					colors[fillIndex + 2] = pivotBlue + tierShade[index];
					colors[fillIndex + 3] = 1;
					colors[fillIndex + 4] = pivotRed + tierShade[index];
					colors[fillIndex + 5] = pivotGreen + tierShade[index];
					colors[fillIndex + 6] = pivotBlue + tierShade[index];
					colors[fillIndex + 7] = 1;
					fillIndex += 8;
				}
				return;
			case 5:
				// Kind 5 checks the fit before anything else, using a width of 2 to 4, and never
				// applies the tinted blend.
				width = randomRange(rng, 2, 4);
				if (startX + width > endX) {
					break;
				}
				minOffset = 14;
				maxGap = 17;
				baseY = -3.5f;
				switch (TerrainGenerator.theme) {
				case 3:
					offsetShift = 0.35f;
					break;
				case 4:
					offsetShift = -0.01f;
					break;
				default:
					offsetShift = 0.1f;
					break;
				}
				mainR = randomRange(rng, 0, 0.03f) + offsetShift;
				mainG = randomRange(rng, 0.1f, 0.2f) + offsetShift;
				// Blue is derived from green: with offsetShift 0.1, mainG 0.25 and blueLevel 0.3
				// give mainB = 0.3 - 0.25 + 0.1 = 0.15.
				blueLevel = randomRange(rng, offsetShift + 0.1f, offsetShift + 0.3f);
				mainB = blueLevel - mainG + offsetShift;
				if (TerrainGenerator.hasCeiling) {
					mainR = (mainR + sourceR) * 0.4f;
					mainG = (mainG + sourceG) * 0.4f;
					mainB = (mainB + baseBlue) * 0.4f;
				}
				// Layer heights start from a random base 0.3 to 0.7 above baseY.
				heightBase = randomRange(rng, baseY + 0.3f, baseY + 0.7f);
				// Draws 0 to 6 give the short eight-layer shape and 7 to 9 the tall ten-layer one,
				// a 70/30 split.
				variant = rng.nextInt(10);
				if (variant < 7) {
					vertexCount = 48;
					length = 64;
					positions = new float[48];
					colors = new float[64];
					// Layers 1 and 2, 3 and 4, and 5 and 6 share a y while layerWidths changes
					// between them, so each step in width is a horizontal edge.
					layerY[0] = baseY;
					layerY[1] = heightBase;
					layerY[2] = heightBase;
					layerY[3] = heightBase + 2.0f;
					layerY[4] = heightBase + 2.0f;
					layerY[5] = heightBase + 3.6f;
					layerY[6] = heightBase + 3.6f;
					layerY[7] = heightBase + 5.5f;
					layerY[8] = heightBase + 6.0f;
					leftEdge = cursorX;
					frontZ = depth;
					float trunkX = leftEdge + width * 0.5f;
					for (int layer = 0; layer < 8; layer++) {
						positions[layer * 6] = layerWidths[layer] + trunkX;
						positions[layer * 6 + 1] = layerY[layer];
						positions[layer * 6 + 2] = frontZ;
						positions[layer * 6 + 3] = trunkX - layerWidths[layer];
						positions[layer * 6 + 4] = layerY[layer];
						positions[layer * 6 + 5] = frontZ;
					}
					// The two bottom layers, 0.4 wide, get a fixed (0.7, 0.45, 0.45); the rest
					// take the main color, eight floats per layer.
					for (index = 0; index < 2; index++) {
						fillIndex = index * 8;
						colors[fillIndex] = 0.7f;
						colors[fillIndex + 1] = 0.45f;
						colors[fillIndex + 2] = 0.45f;
						colors[fillIndex + 3] = 1;
						colors[fillIndex + 4] = 0.7f;
						colors[fillIndex + 5] = 0.45f;
						colors[fillIndex + 6] = 0.45f;
						colors[fillIndex + 7] = 1;
					}
					for (index = 2; index < 8; index++) {
						fillIndex = index * 8;
						colors[fillIndex] = mainR;
						colors[fillIndex + 1] = mainG;
						colors[fillIndex + 2] = mainB;
						colors[fillIndex + 3] = 1;
						colors[fillIndex + 4] = mainR;
						colors[fillIndex + 5] = mainG;
						colors[fillIndex + 6] = mainB;
						colors[fillIndex + 7] = 1;
					}
					return;
				}
				// The tall shape allocates 114 position floats, but vertexCount 60 limits the
				// build to the 60 floats the loop fills.
				vertexCount = 60;
				length = 80;
				positions = new float[114];
				colors = new float[80];
				layerY[0] = baseY;
				layerY[1] = heightBase;
				layerY[2] = heightBase;
				layerY[3] = heightBase + 2.5f;
				layerY[4] = heightBase + 2.5f;
				layerY[5] = heightBase + 4.5f;
				layerY[6] = heightBase + 4.5f;
				layerY[7] = heightBase + 6.1f;
				layerY[8] = heightBase + 6.1f;
				layerY[9] = heightBase + 8.0f;
				layerY[10] = heightBase + 8.5f;
				leftEdge = cursorX;
				frontZ = depth;
				float tallTrunkX = leftEdge + width * 0.5f;
				for (int layer = 0; layer < 10; layer++) {
					positions[layer * 6] = tallLayerWidths[layer] + tallTrunkX;
					positions[layer * 6 + 1] = layerY[layer];
					positions[layer * 6 + 2] = frontZ;
					positions[layer * 6 + 3] = tallTrunkX - tallLayerWidths[layer];
					positions[layer * 6 + 4] = layerY[layer];
					positions[layer * 6 + 5] = frontZ;
				}
				for (index = 0; index < 2; index++) {
					fillIndex = index * 8;
					colors[fillIndex] = 0.7f;
					colors[fillIndex + 1] = 0.45f;
					colors[fillIndex + 2] = 0.45f;
					colors[fillIndex + 3] = 1;
					colors[fillIndex + 4] = 0.7f;
					colors[fillIndex + 5] = 0.45f;
					colors[fillIndex + 6] = 0.45f;
					colors[fillIndex + 7] = 1;
				}
				for (index = 2; index < 10; index++) {
					fillIndex = index * 8;
					colors[fillIndex] = mainR;
					colors[fillIndex + 1] = mainG;
					colors[fillIndex + 2] = mainB;
					colors[fillIndex + 3] = 1;
					colors[fillIndex + 4] = mainR;
					colors[fillIndex + 5] = mainG;
					colors[fillIndex + 6] = mainB;
					colors[fillIndex + 7] = 1;
				}
				return;
			case 6:
				switch (TerrainGenerator.theme) {
				case 1:
					lightShade = 0.2f;
					darkShade = 0;
					midShade = 0.4f;
					break;
				case 3:
					lightShade = 0.4f;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				case 4:
					lightShade = 0;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				default:
					lightShade = 0.2f;
					darkShade = 0.4f;
					midShade = 0;
					break;
				}
				// Kind 6 is a backdrop 400 to 500 wide, 30 units behind depth, made of a front row
				// and a back row of peaks; it fits only if that whole drawn width fits before
				// endX.
				minWidth = 400;
				maxWidth = 500;
				minOffset = 6;
				maxGap = 7;
				baseY = -4;
				width = randomRange(rng, minWidth, maxWidth);
				if (startX + width > endX) {
					break;
				}
				// Wide mode is set only after the fit check succeeds.
				wideMode = true;
				minShiftR = 0.4f;
				maxShiftR = 0.6f;
				minShiftG = 0.4f;
				maxShiftG = 0.4f;
				minShiftB = 0.4f;
				maxShiftB = 0.4f;
				leftEdge = cursorX;
				rightEdge = leftEdge + width;
				groundY = baseY + randomRange(rng, minOffset, maxGap);
				frontZ = depth + 30;
				// 44 vertices: 132 position floats and 176 color floats.
				vertexCount = 66 * 2;
				length = 88 * 2;
				positions = new float[66 * 2];
				colors = new float[88 * 2];
				// Vertices 0 to 4 are the two base corners and then the points 20 in from each end
				// on the ground line; vertex 4 repeats vertex 3.
				positions[0] = rightEdge;
				positions[1] = baseY;
				positions[2] = frontZ;
				positions[3] = leftEdge;
				positions[4] = baseY;
				positions[5] = frontZ;
				positions[6] = rightEdge - 20;
				positions[7] = groundY;
				positions[8] = frontZ;
				positions[9] = leftEdge + 20;
				positions[10] = groundY;
				positions[11] = frontZ;
				positions[12] = leftEdge + 20;
				positions[13] = groundY;
				positions[14] = frontZ;
				shortIndex = 0;
				vertIndex = 18;
				// Nine passes (vertIndex 18 to 66) place peak pairs: a base on groundY at leftEdge
				// + 20 + i * (width - 40) / 9, and a tip 10 further right and 10 to 40 higher.
				// With width 460 the spacing is 420 / 9, about 46.7.
				while (vertIndex < 67) {
					positions[vertIndex] = (leftEdge + 20) + shortIndex * ((width - 40) / 9.0f);
					positions[vertIndex + 1] = groundY;
					positions[vertIndex + 2] = frontZ;
					positions[vertIndex + 3] = (leftEdge + 20 + 10) + shortIndex * ((width - 40) / 9.0f);
					positions[vertIndex + 4] = groundY + randomRange(rng, 10, 40);
					positions[vertIndex + 5] = frontZ;
					shortIndex++;
					vertIndex += 6;
				}
				// The first tip moves to leftEdge + 70, the last base to rightEdge - 20 and the
				// last tip to rightEdge - 70; those two tips become pivotX and pivotY, the x range
				// of the back row.
				positions[21] = leftEdge + 70;
				pivotX = positions[21];
				positions[66] = rightEdge - 20;
				positions[69] = rightEdge - 70;
				pivotY = positions[69];
				// Vertex 5 repeats vertex 6 and vertex 24 repeats vertex 23, framing the front row
				// with join vertices.
				positions[15] = positions[18];
				positions[16] = positions[19];
				positions[17] = positions[20];
				positions[72] = positions[69];
				positions[73] = positions[70];
				positions[74] = positions[71];
				shortIndex = 0;
				vertIndex = 78;
				// Back row: nine pairs spread from pivotX toward pivotY, 5 higher and 10 further
				// back, with tips 10 to 55 above that.
				while (vertIndex < 127) {
					positions[vertIndex] = pivotX + shortIndex
							* ((pivotY - pivotX) / 9.0f);
					positions[vertIndex + 1] = groundY + 5;
					positions[vertIndex + 2] = frontZ + 10;
					positions[vertIndex + 3] = (pivotX + 10)
							+ shortIndex * ((pivotY - pivotX) / 9.0f);
					positions[vertIndex + 4] = groundY + 5
							+ randomRange(rng, 10, 55);
					positions[vertIndex + 5] = frontZ + 10;
					shortIndex++;
					vertIndex += 6;
				}
				// Vertex 25 repeats vertex 26, and the last back tip is pinned at groundY + 15.
				positions[75] = positions[78];
				positions[76] = positions[79];
				positions[77] = positions[80];
				positions[130] = groundY + 15;
				// The front fill is about one sixth of the source plus 1.8 (2.2 for blue), with
				// smaller addends under a ceiling; sourceR 0.6 gives (0.6 + 1.8) * 0.1666, about
				// 0.4.
				if (!TerrainGenerator.hasCeiling) {
					fillR = (sourceR + 1.8f) * 0.1666f;
					fillG = (sourceG + 1.8f) * 0.1666f;
					fillB = (baseBlue + 2.2f) * 0.1666f;
				} else {
					fillR = (sourceR + 1.2f) * 0.1666f;
					fillG = (sourceG + 1.2f) * 0.1666f;
					fillB = (baseBlue + 1.4f) * 0.1666f;
				}
				// Vertices 0 to 4 share the plain front fill.
				for (headIndex = 0; headIndex < 5 * 4; headIndex += 4) {
					colors[headIndex] = fillR;
					colors[headIndex + 1] = fillG;
					colors[headIndex + 2] = fillB;
					colors[headIndex + 3] = 1;
				}
				stripe = 0;
				// Vertices 5 to 24 alternate between the fill and the fill plus 0.05, so
				// neighbouring peaks differ in tone.
				for (headIndex = 5 * 4; headIndex < 97; headIndex += 4) {
					if (stripe == 0) {
						colors[headIndex] = fillR;
						colors[headIndex + 1] = fillG;
						colors[headIndex + 2] = fillB;
						colors[headIndex + 3] = 1;
						stripe = 1;
					} else {
						colors[headIndex] = fillR + 0.05f;
						colors[headIndex + 1] = fillG + 0.05f;
						colors[headIndex + 2] = fillB + 0.05f;
						colors[headIndex + 3] = 1;
						stripe = 0;
					}
				}

				stripe = 0;
				// The back fill is about one third of the source plus 0.9 (1.1 for blue); sourceR
				// 0.6 gives about 0.5.
				if (!TerrainGenerator.hasCeiling) {
					fillR = (sourceR + 0.9f) * 0.333f;
					fillG = (sourceG + 0.9f) * 0.333f;
					fillB = (baseBlue + 1.1f) * 0.333f;
				} else {
					fillR = (sourceR + 0.6f) * 0.333f;
					fillG = (sourceG + 0.6f) * 0.333f;
					fillB = (baseBlue + 0.7f) * 0.333f;
				}
				// From float 100 to the end, vertices 25 to 43 alternate in the same way.
				for (headIndex = 100; headIndex < length - 3; headIndex += 4) {
					if (stripe == 0) {
						colors[headIndex] = fillR;
						colors[headIndex + 1] = fillG;
						colors[headIndex + 2] = fillB;
						colors[headIndex + 3] = 1;
						stripe = 1;
					} else {
						colors[headIndex] = fillR + 0.05f;
						colors[headIndex + 1] = fillG + 0.05f;
						colors[headIndex + 2] = fillB + 0.05f;
						colors[headIndex + 3] = 1;
						stripe = 0;
					}
				}
				// Width becomes 1, so the build loop moves only one unit past this piece yet still
				// counts it; the drawn width shapes only the geometry.
				width = 1.0f;
				// Each entry equal to 6 zeroes the entry after it. Where the match is a kind slot,
				// that entry is its weight, so pickWeighted stops returning 6.
				for (scanIndex = 0; scanIndex < pattern.length; scanIndex++) {
					if (pattern[scanIndex] == 6) {
						if ((pattern[scanIndex] & 1) == 0) {
							pattern[scanIndex + 1] = 0;
						}
					}
				}
				return;
			case 11:
				// Kind 11 always fits and sets wide mode at once. It is a low ground strip
				// spanning exactly startX to endX, 30 behind depth.
				wideMode = true;
				switch (TerrainGenerator.theme) {
				case 1:
					lightShade = 0.2f;
					darkShade = 0;
					midShade = 0.4f;
					break;
				case 3:
					lightShade = 0.4f;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				case 4:
					lightShade = 0;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				default:
					lightShade = 0.2f;
					darkShade = 0.4f;
					midShade = 0;
					break;
				}
				maxGap = 15;
				baseY = -4;
				// Peak heights above the ground line fall between pivotY (2 to 5) and pivotX
				// (pivotY + 1 to pivotY + 4).
				pivotY = randomRange(rng, 2, 5);
				pivotX = randomRange(rng, pivotY + 1, pivotY + 4);
				width = endX - startX;
				leftEdge = startX;
				rightEdge = endX;
				frontZ = depth + 30;
				groundY = baseY;
				// The build reads only 54 of the 60 position floats and 72 of the 80 color floats,
				// which is 18 vertices.
				vertexCount = 54;
				length = 72;
				positions = new float[60];
				colors = new float[8 * 5 * 2];
				shortIndex = 0;
				vertIndex = 0;
				// Nine pairs (vertIndex 0 to 48) at width / 9 spacing, each tip 10 right of its
				// base. Afterwards the first tip moves to leftEdge + 30, the last base to
				// rightEdge and the last tip to rightEdge - 30.
				while (vertIndex < 18 + 30 + 1) {
					positions[vertIndex] = leftEdge
							+ shortIndex * (width / 9.0f);
					positions[vertIndex + 1] = groundY;
					positions[vertIndex + 2] = frontZ;
					positions[vertIndex + 3] = (leftEdge + 10)
							+ shortIndex * (width / 9.0f);
					positions[vertIndex + 4] = groundY
							+ randomRange(rng, pivotY, pivotX);
					positions[vertIndex + 5] = frontZ;
					shortIndex++;
					vertIndex += 6;
				}
				positions[3] = leftEdge + 30;
				positions[48] = rightEdge;
				positions[51] = rightEdge - 30;

				shortIndex = 0;
				// By day, all 20 color slots take the base color. At night they take three parts
				// base to one part source, alternating with 0.03 less; baseR 0.4 and sourceR 0.8
				// give 0.5 and 0.47.
				if (!isNight) {
					for (headIndex = 0; headIndex < 77; headIndex += 4) {
						colors[headIndex] = baseR;
						colors[headIndex + 1] = baseG;
						colors[headIndex + 2] = baseB;
						colors[headIndex + 3] = 1;
					}
				} else {
					fillR = (sourceR + baseR * 3) * 0.25f;
					fillG = (baseG * 3 + sourceG) * 0.25f;
					fillB = (baseB * 3 + baseBlue) * 0.25f;
					stripe = 0;
					for (headIndex = 0; headIndex < 77; headIndex += 4) {
						if (stripe == 0) {
							colors[headIndex] = fillR;
							colors[headIndex + 1] = fillG;
							colors[headIndex + 2] = fillB;
							colors[headIndex + 3] = 1;
							stripe = 1;
						} else {
							colors[headIndex] = fillR - 0.03f;
							colors[headIndex + 1] = fillG - 0.03f;
							colors[headIndex + 2] = fillB - 0.03f;
							colors[headIndex + 3] = 1;
							stripe = 0;
						}
					}
				}

				// As with kind 6, width 1 moves the cursor on by one unit.
				width = 1.0f;
				for (scanIndex = 0; scanIndex < pattern.length; scanIndex++) {
					if (pattern[scanIndex] == 11) {
						if ((pattern[scanIndex] & 1) == 0) {
							pattern[scanIndex + 1] = 0;
						}
					}
				}
				return;
			case 12:
				switch (TerrainGenerator.theme) {
				case 1:
					lightShade = 0.2f;
					darkShade = 0;
					midShade = 0.4f;
					break;
				case 3:
					lightShade = 0.4f;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				case 4:
					lightShade = 0;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				default:
					lightShade = 0.2f;
					darkShade = 0.4f;
					midShade = 0;
					break;
				}
				// Kind 12 follows kind 6's layout with 38 vertices on a ground line fixed at -4: a
				// front row of nine peaks 16 to 20 high, and a back row 21 to 25 above groundY +
				// 5.
				minWidth = 400;
				maxWidth = 500;
				minOffset = 10;
				maxGap = 15;
				baseY = -16;
				width = randomRange(rng, minWidth, maxWidth);
				if (startX + width > endX) {
					break;
				}
				wideMode = true;
				minShiftR = 0.4f;
				maxShiftR = 0.6f;
				minShiftG = 0.4f;
				maxShiftG = 0.4f;
				minShiftB = 0.4f;
				maxShiftB = 0.4f;
				mainR = randomRange(rng, maxShiftR, minShiftR);
				mainG = randomRange(rng, maxShiftG, minShiftG);
				mainB = randomRange(rng, maxShiftB, minShiftB);
				leftEdge = cursorX;
				rightEdge = leftEdge + width;
				groundY = -4;
				frontZ = depth + 30;
				vertexCount = 19 * 2 * 3;
				length = 19 * 2 * 4;
				positions = new float[19 * 2 * 3];
				// colors is the shared static largeBuffer of 152 floats, exactly length, so every
				// kind-12 segment reads the colors written by the most recently built one.
				colors = largeBuffer;
				shortIndex = 0;
				vertIndex = 0;
				while (vertIndex < 18 + 30 + 1) {
					positions[vertIndex] = (leftEdge + 20)
							+ shortIndex * ((width - 40) / 9.0f);
					positions[vertIndex + 1] = groundY;
					positions[vertIndex + 2] = frontZ;
					positions[vertIndex + 3] = (leftEdge + 20 + 10)
							+ shortIndex * ((width - 40) / 9.0f);
					positions[vertIndex + 4] = groundY + randomRange(rng, 16,
							20);
					positions[vertIndex + 5] = frontZ;
					shortIndex++;
					vertIndex += 6;
				}
				// End pinning as in kind 6: first tip at leftEdge + 70, last base at rightEdge -
				// 20 and last tip at rightEdge - 70; the two tips bound the back row.
				positions[3] = leftEdge + 70;
				pivotX = positions[3];
				positions[48] = rightEdge - 20;
				positions[51] = rightEdge - 70;
				pivotY = positions[51];

				// Vertex 18 repeats vertex 17 and vertex 19 repeats vertex 20, joining the front
				// row to the back row.
				positions[54] = positions[51];
				positions[55] = positions[52];
				positions[56] = positions[53];

				shortIndex = 0;
				vertIndex = 60;
				while (vertIndex < 109) {
					positions[vertIndex] = pivotX + shortIndex
							* ((pivotY - pivotX) / 9.0f);
					positions[vertIndex + 1] = groundY + 5;
					positions[vertIndex + 2] = frontZ + 10f;
					positions[vertIndex + 3] = (pivotX + 10)
							+ shortIndex * ((pivotY - pivotX) / 9.0f);
					positions[vertIndex + 4] = groundY + 5
							+ randomRange(rng, 21, 25);
					positions[vertIndex + 5] = frontZ + 10f;
					shortIndex++;
					vertIndex += 6;
				}
				positions[57] = positions[60];
				positions[58] = positions[61];
				positions[59] = positions[62];
				// The last back tip, float 112, is pinned at groundY + 15, which is 11.
				positions[112] = groundY + 15;

				stripe = 0;
				// Without ceiling or tint, the front fill is one part source to five parts base:
				// baseR 0.3 and sourceR 0.9 give (0.9 + 1.5) * 0.16666, about 0.4. Otherwise it is
				// one part source to two parts base. Vertices 0 to 19 alternate with 0.05 less.
				if (!TerrainGenerator.hasCeiling && !tinted) {
					fillR = (sourceR + 5 * baseR) * 0.16666f;
					fillG = (sourceG + 5 * baseG) * 0.16666f;
					fillB = (baseBlue + 5 * baseB) * 0.16666f;
				} else {
					fillR = (sourceR + 2 * baseR) * 0.33333f;
					fillG = (sourceG + 2 * baseG) * 0.33333f;
					fillB = (baseBlue + 2 * baseB) * 0.333333f;
				}
				for (headIndex = 0; headIndex < 77; headIndex += 4) {
					if (stripe == 0) {
						colors[headIndex] = fillR;
						colors[headIndex + 1] = fillG;
						colors[headIndex + 2] = fillB;
						colors[headIndex + 3] = 1;
						stripe = 1;
					} else {
						colors[headIndex] = fillR - 0.05f;
						colors[headIndex + 1] = fillG - 0.05f;
						colors[headIndex + 2] = fillB - 0.05f;
						colors[headIndex + 3] = 1;
						stripe = 0;
					}
				}
				stripe = 0;
				// The back fill moves one step toward the source, to one part in three or half and
				// half; floats 80 onward, vertices 20 to 37, alternate in the same way.
				if (!TerrainGenerator.hasCeiling && !tinted) {
					fillR = (sourceR + 2 * baseR) * 0.3333f;
					fillG = (sourceG + 2 * baseG) * 0.3333f;
					fillB = (baseBlue + 2 * baseB) * 0.3333f;
				} else {
					fillR = (sourceR + baseR) * 0.5f;
					fillG = (sourceG + baseG) * 0.5f;
					fillB = (baseBlue + baseB) * 0.5f;
				}
				for (headIndex = 20 * 4; headIndex < length - 3; headIndex += 4) {
					if (stripe == 0) {
						colors[headIndex] = fillR;
						colors[headIndex + 1] = fillG;
						colors[headIndex + 2] = fillB;
						colors[headIndex + 3] = 1;
						stripe = 1;
					} else {
						colors[headIndex] = fillR - 0.05f;
						colors[headIndex + 1] = fillG - 0.05f;
						colors[headIndex + 2] = fillB - 0.05f;
						colors[headIndex + 3] = 1;
						stripe = 0;
					}
				}

				width = 1.0f;

				// Each entry equal to 12 zeroes the entry after it, which drops kind 12's weight
				// from later draws.
				for (scanIndex = 0; scanIndex < pattern.length; scanIndex++) {
					if (pattern[scanIndex] == 12) {
						if ((pattern[scanIndex] & 1) == 0) {
							pattern[scanIndex + 1] = 0;
						}
					}
				}
				return;
			case 8:
			case 9:
			case 10:
				switch (TerrainGenerator.theme) {
				case 1:
					lightShade = 0.2f;
					darkShade = 0;
					midShade = 0.4f;
					break;
				case 3:
					lightShade = 0.4f;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				case 4:
					lightShade = 0;
					darkShade = 0.2f;
					midShade = 0.2f;
					break;
				default:
					lightShade = 0.2f;
					darkShade = 0.4f;
					midShade = 0;
					break;
				}
				// Kind 8 is 25 to 40 wide with a top 26 to 56, kind 9 is 8 to 9 wide with a top
				// fixed at 6, and kind 10 is 5 to 10 wide with a top at 1.
				switch (kind) {
				case 8:
					minWidth = 25;
					maxWidth = 40;
					minOffset = 30;
					maxGap = 60;
					baseY = -4;
					break;
				case 9:
					minWidth = 8;
					maxWidth = 9;
					minOffset = 10;
					maxGap = 10;
					baseY = -4;
					break;
				case 10:
					minWidth = 5;
					maxWidth = 10;
					minOffset = 5;
					maxGap = 5;
					baseY = -4;
					break;
				}
				// mirrored is drawn before the fit check, so it consumes an rng draw even for a
				// segment that does not fit.
				mirrored = rng.nextBoolean();
				width = randomRange(rng, minWidth, maxWidth);
				if (startX + width > endX) {
					break;
				}
				minShiftR = 0.4f;
				maxShiftR = 0.7f;
				minShiftG = 0.2f;
				maxShiftG = 0.7f;
				minShiftB = 0.2f;
				maxShiftB = 0.7f;
				// Reversed bounds still give red in (0.4, 0.7] and green and blue in (0.2, 0.7].
				mainR = randomRange(rng, maxShiftR, minShiftR);
				mainG = randomRange(rng, maxShiftG, minShiftG);
				mainB = randomRange(rng, maxShiftB, minShiftB);

				// Tint averages each channel with the source. A ceiling without tint scales the
				// sum by 0.3, so (0.5 + 0.6) * 0.3 = 0.33.
				if (tinted) {
					mainR = (mainR + sourceR) * 0.5f;
					mainG = (mainG + sourceG) * 0.5f;
					mainB = (mainB + baseBlue) * 0.5f;
				} else {
					if (TerrainGenerator.hasCeiling) {
						mainR = (mainR + sourceR) * 0.3f;
						mainG = (mainG + sourceG) * 0.3f;
						mainB = (mainB + baseBlue) * 0.3f;
					}
				}
				leftEdge = cursorX;
				rightEdge = leftEdge + width;
				groundY = baseY + randomRange(rng, minOffset, maxGap);
				frontZ = depth;
				// spanX is the peak height, 1.3 to 3.0 above the top.
				spanX = groundY + randomRange(rng, 1.3f, 3.0f);

				// Both layouts start with the same 8-vertex box, 15 deep. The mirrored form runs
				// its peak line along x at mid depth frontZ + 7.5; the other runs it along z at
				// the middle x.
				if (mirrored) {
					positions = new float[] {
							leftEdge,
							baseY,
							frontZ + 15,

							leftEdge,
							groundY,
							frontZ + 15,

							leftEdge,
							baseY,
							frontZ,

							leftEdge,
							groundY,
							frontZ,

							rightEdge,
							baseY,
							frontZ,

							rightEdge,
							groundY,
							frontZ,

							rightEdge,
							baseY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ,

							rightEdge,
							spanX,
							frontZ + 7.5f,

							leftEdge,
							groundY,
							frontZ,

							leftEdge,
							spanX,
							frontZ + 7.5f,

							leftEdge,
							groundY,
							frontZ + 15 };
					// 14 rgba entries, one per vertex in the same order as the positions.
					colors = new float[] {
							mainR,
							mainG,
							mainB,
							1,
							1,
							1,
							1,
							1,
							mainR + midShade,
							mainG + midShade,
							mainB + midShade,
							1,
							mainR + midShade,
							mainG + midShade,
							mainB + midShade,
							1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							mainR + midShade,
							mainG + midShade,
							mainB + midShade, 1 };
				} else {
					positions = new float[] {
							leftEdge,
							baseY,
							frontZ + 15,

							leftEdge,
							groundY,
							frontZ + 15,

							leftEdge,
							baseY,
							frontZ,

							leftEdge,
							groundY,
							frontZ,

							rightEdge,
							baseY,
							frontZ,

							rightEdge,
							groundY,
							frontZ,

							rightEdge,
							baseY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ + 15,

							rightEdge,
							groundY,
							frontZ,

							leftEdge + width * 0.5f,
							spanX,
							frontZ + 15,

							leftEdge + width * 0.5f,
							spanX,
							frontZ,

							leftEdge,
							groundY,
							frontZ + 15,

							leftEdge,
							groundY,
							frontZ,

							leftEdge,
							groundY,
							frontZ,

							leftEdge + width * 0.5f,
							spanX,
							frontZ,

							rightEdge,
							groundY,
							frontZ,

							rightEdge,
							groundY,
							frontZ };
					// 18 rgba entries, one per vertex, matching the 18 positions of the unmirrored
					// layout.
					colors = new float[] {
							mainR,
							mainG,
							mainB,
							1,
							1,
							1,
							1,
							1,
							mainR + midShade,
							mainG + midShade,
							mainB + midShade,
							1,
							mainR + midShade,
							mainG + midShade,
							mainB + midShade,
							1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							mainR + darkShade,
							mainG + darkShade,
							mainB + darkShade, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							0.2f, 0.2f, 0.2f, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1,
							mainR + lightShade,
							mainG + lightShade,
							mainB + lightShade, 1 };
				}
				// Sizes come from the literal arrays: 42 and 56 when mirrored, 54 and 72
				// otherwise.
				vertexCount = positions.length;
				length = colors.length;
				return;
			}
			// the segment does not fit before endX
			vertexCount = 0;
			length = 0;
			width = 0.0f;
		}

		/**
		 * Has an empty body, so updateAll leaves every segment as it is.
		 */
		final void update() {
		}
	}
}
