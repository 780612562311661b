/*
 * Builds seeded terrain meshes and answers height queries on them. setup resets the running vertex
 * count and makes three Segments in order: a 300 by 23 cell main strip, a 300 by 8 cell edge strip
 * starting beyond its far y edge, and a 5 by 4 cell bonus patch whose heights come from a fixed
 * table. Each segment writes 7-float vertices into a static array sized to the exact count its
 * loops write and keeps the FloatBuffer that AppPaths.createFloatBuffer makes from it. heightAt
 * interpolates the height grids of the main and edge strips. The vertex and height arrays are
 * static, so every Terrain that runs setup rewrites the same storage.
 */
package com.lanvirel.jumpskunk;

import java.nio.FloatBuffer;
import java.util.Random;

final class Terrain {
	/**
	 * 104986 = 7 x 14998 vertices: 300 columns of 48 vertices plus two joining vertices between
	 * each pair of columns (2 x 299). The edge strip has 18 per column: 300 x 18 + 598 = 5998
	 * vertices, 41986 floats.
	 */
	final static float[] mainVertices = new float[104986];
	final static float[] edgeVertices = new float[41986];

	/**
	 * Fixed 6 by 5 table of bonus patch heights, indexed [x point][y point]; every build refills
	 * it with the same values.
	 */
	static float[][] seedHeights = new float[6][5];

	static boolean outOfRange = false;

	/**
	 * 378 floats = 54 vertices for the bonus patch: 4 rows of 12, plus 3 repeated row-start
	 * vertices and 3 joining ones.
	 */
	private static float[] scratchMainVertices = new float[378];

	final static Random random = new Random();

	static float roughness;
	static float jitter;

	static int vertexTotal = 0;

	/**
	 * Grids hold (segments + 1) by (rows + 1) points: 301 by 24 for main and 301 by 9 for edge.
	 */
	static final float[][] mainHeights = new float[301][24];
	static final float[][] edgeHeights = new float[301][9];

	Segment activeSegment = null;

	Segment mainSegment = null;

	Segment edgeSegment = null;
	static int colour = 0;

	@SuppressWarnings("FieldCanBeLocal")
	private int rows;

	@SuppressWarnings("FieldCanBeLocal")
	private int cols;

	@SuppressWarnings("FieldCanBeLocal")
    private int segments;

	@SuppressWarnings("FieldCanBeLocal")
    private int heightCells;

	int variant;

	float[] vertexData;

	/**
	 * The setup value seeds both generated strips, so the same value gives the same heights. Main
	 * has to be built before edge, which takes it as parent, and the bonus patch, built last,
	 * leaves vertexData pointing at the scratch array.
	 */
	public final void setup(long setup, float[] extrusionColour, int variant) {
		vertexTotal = 0;

		spanX = 2250f;
		spanY = 172.5f;
		originX = -160f;

		originY = -175f;

		cols = 2;
		rows = 1;

		// Main cells are 2250 / 300 = 7.5 wide and 172.5 / 23 = 7.5 deep; the edge strip's 60 / 8
		// also gives 7.5.
		segments = 300;
		heightCells = 23;
		this.variant = variant;
		mainSegment = new Segment(originX,
								  originY,
								  setup,
								  spanX,
								  spanY,
								  segments,
								  heightCells,
								  extrusionColour,
								  null,
								  false);


		// The edge strip starts at y 3.5, six units past main's far edge at -175 + 172.5 = -2.5,
		// and ends at 63.5.
		edgeSegment = new Segment(originX,
								  4.0f - 0.5f,
								  setup,
								  spanX,
								  60f,
								  segments,
								  8,
								  extrusionColour,
								  mainSegment,
								  true);

		activeSegment = mainSegment;



		// The eight-argument constructor writes into the scratch array and leaves heights null.
		bonusSegment = new Segment(1811.9921f,
								   -16f,
								   setup,
								   37.5f,
								   30f,
								   5,
								   4,
		extrusionColour);

	}

	Segment bonusSegment;

	Segment currentSegment;

	private float cornerA, cornerB, cornerC, cornerD;

	private float fracX;

	private float fracY;

	private float blendTop;

	private float blendBottom;

	private static int cellX;

	private static int cellY;

	private float localX;

	private float localY;

	private float originX;

	private float originY;

	private float spanX;

	private float spanY;

	/**
	 * Bilinear height at (xPos, yPos). Points past the main segment's far y edge are looked up in
	 * the edge segment, and points at or before its origin, or at or past the edge segment's far
	 * y edge, return -3. cellX is not clamped, so
	 * xPos must lie inside the segment's x span.
	 */
	final float heightAt(float xPos, float yPos) {
		currentSegment = activeSegment;

		if (yPos > currentSegment.originY) {

			if (currentSegment != null && yPos > currentSegment.endY) {

				// For y between -2.5 and 3.5 localY on the edge grid is negative; the int cast
				// truncates the cell to 0 and fracY comes out negative, so the height is
				// extrapolated from its first row.
				currentSegment = edgeSegment;

				if (currentSegment != null && yPos >= currentSegment.endY) {

					return -3f;
				}
			}else{

				outOfRange = false;
			}

			if (currentSegment != null) {
				localX = xPos - currentSegment.originX;
				// Example on the main grid: xPos -148.75 gives localX 11.25, cellX (int) 1.5 = 1
				// and fracX 3.75 / 7.5 = 0.5, halfway along the cell in x.
				cellX = (int) (localX * currentSegment.invCellWidth);
				localY = yPos - currentSegment.originY;
				cellY = (int) (localY * currentSegment.invCellHeight);
				cornerA = currentSegment.heights[cellX][cellY];
				cornerC = currentSegment.heights[cellX + 1][cellY];
				cornerB = currentSegment.heights[cellX][cellY + 1];
				cornerD = currentSegment.heights[cellX + 1][cellY + 1];
				fracX = (xPos - (currentSegment.originX + (currentSegment.cellWidth * cellX))) * currentSegment.invCellWidth;
				fracY = (yPos - (currentSegment.originY + (currentSegment.cellHeight * cellY))) * currentSegment.invCellHeight;
				// Interpolate along x on rows cellY and cellY + 1, then between those two results
				// along y.
				blendTop = cornerA + (fracX * (cornerC - cornerA));
				blendBottom = cornerB + (fracX * (cornerD - cornerB));
				return blendTop + (fracY * (blendBottom - blendTop));
			}
		}

		return -3f;
	}

	/**
	 * One terrain strip with its own grid and heights, and 7 floats per vertex: x, height, depth,
	 * red, green, blue and alpha 1. It is an inner class because it writes the enclosing
	 * Terrain's vertexData.
	 */
	final class Segment {

		Segment parent;
		Segment firstChild;
		Segment nextSibling;
		Segment prevSibling;

		/**
		 * First vertex of this segment, counted over the segments built since setup reset
		 * vertexTotal: 0 for main, 14998 for edge, 20996 for the bonus patch.
		 */
		int baseIndex;

		final float cellWidth;
		final float cellHeight;
		final float invCellWidth;
		final float invCellHeight;

		final int stripLength;
		final int vertexCount;
		final int byteCount;

		final FloatBuffer vertexBuffer;

		private int col;
		private int cell;

		private int gridX;
		private int gridY;

		final float originX;
		final float originY;

		private int writeOffset;

		final float leftEdge;

		final float endX;

		final float midX;

		final float endY;

		final float spanY;

		final float spanX;

		private int spare;



		float[][] heights;
		
		/**
		 * Builds the bonus patch from seedHeights: rows run in the outer loop, and each row
		 * zigzags along x between its near and far y lines. It reseeds the shared Random but draws
		 * nothing from it, and it does not add to vertexTotal.
		 */
		private Segment(float originX,
						float originY,
						long setup,
						float width,
						float length,
						int segments,
						int rows,
						float[] extrusionColor) {

			this.originX = originX;
			leftEdge = originX - 0.5f;
			this.originY = originY;
			parent = null;
			firstChild = null;
			nextSibling = null;
			prevSibling = null;

			endX = this.originX + width;
			midX = endX+ 0.5f;

			endY = this.originY + length;
			spanY = length;
			spanX = width;

			cellWidth = (endX - this.originX) / (float) segments;
			cellHeight = (endY - this.originY) / (float) rows;
			// Each inverse is 0.01 below the exact value: for 7.5-wide cells, 0.12333 instead of
			// 0.13333.
			invCellWidth = (1f / cellWidth) - 0.01f;
			invCellHeight = (1f / cellHeight) - 0.01f;
			stripLength = (((2 * segments) * rows) + ((2 * segments) + (2 * rows) - 2));
			baseIndex = vertexTotal / 7;

			Random rand = random;
			
			rand.setSeed(setup);
			seedHeights[0][0] = 	-1.4f;
			seedHeights[1][0] =	-1.4f;
			seedHeights[2][0] =		-1.4f;
			seedHeights[3][0] =		-1.4f;
			seedHeights[4][0] =		-1.4f;
			seedHeights[5][0] =		-1.4f;
			
			seedHeights[0][1] =		-1.4f;
			seedHeights[1][1] =		-0.05f;
			seedHeights[2][1] =		-0.05f;
			seedHeights[3][1] =		-0.05f;
			seedHeights[4][1] =		-0.25f;
			seedHeights[5][1] =		-1.4f;
			
			seedHeights[0][2] =		-1.4f;
			seedHeights[1][2] =		-0.05f;
			seedHeights[2][2] =		-0.35000002f;
			seedHeights[3][2] =		-0.45000002f;
			seedHeights[4][2] =		-0.25f;
			seedHeights[5][2] =		-1.4f;
			
			seedHeights[0][3] =		-1.4f;
			seedHeights[1][3] =		-0.05f;
			seedHeights[2][3] =		+0.05f;
			seedHeights[3][3] =		0.0f;
			seedHeights[4][3] =		-0.05f;
			seedHeights[5][3] =		-1.4f;
			
			
			seedHeights[0][4] =		-1.4f;
			seedHeights[1][4] =		-1.4f;
			seedHeights[2][4] =		-1.3f;
			seedHeights[3][4] =		-1.4f;
			seedHeights[4][4] =		-1.3f;
			seedHeights[5][4] =		-1.4f;

			
			writeOffset = 0;
			spare = 0;
			// Sets the enclosing Terrain's vertexData, so the writes below land in
			// scratchMainVertices.
			vertexData = scratchMainVertices;

			// shading of the last written cell, reused for the row's joining vertex
			float rowShade = 0f;
			float cellShade = 0f;

			for (col = 0; col < rows; col++) {

				for (cell = 0; cell < segments; cell++) {

					// From the second row on, the row's first vertex is written twice, pairing
					// with the repeated last vertex of the row before; this copy takes that row's
					// last shading.
					if (cell == 0 && col != 0) {

						vertexData[writeOffset] = this.originX;
						vertexData[writeOffset + 1] = seedHeights[0][col];
						vertexData[writeOffset + 2] = this.originY + (col * cellHeight);

						vertexData[writeOffset + 3] = extrusionColor[0] + rowShade + cellShade;
						vertexData[writeOffset + 4] = extrusionColor[1] + cellShade + rowShade;
						vertexData[writeOffset + 5] = extrusionColor[2] + rowShade + cellShade;
						vertexData[writeOffset + 6] = 1;

						writeOffset += 7;
					}

					if (cell == 0) {

						vertexData[writeOffset] = this.originX;
						vertexData[writeOffset + 1] = seedHeights[0][col];
						vertexData[writeOffset + 2] = this.originY + (col * cellHeight);

						// Same formulas as the cell shading below at cell 0, so a row's first two
						// vertices share its first cell's colour.
						float rowTemp = (seedHeights[cell][col] - seedHeights[cell][col + 1]) * 0.03f;
						float cellTemp = (seedHeights[cell][col] - seedHeights[cell + 1][col]) * 0.03f;

						vertexData[writeOffset + 3] = extrusionColor[0] + rowTemp + cellTemp;
						vertexData[writeOffset + 4] = extrusionColor[1] + rowTemp + cellTemp;
						vertexData[writeOffset + 5] = extrusionColor[2] + rowTemp + cellTemp;
						vertexData[writeOffset + 6] = 1;

						vertexData[writeOffset + 7] = this.originX;
						vertexData[writeOffset + 8] = seedHeights[0][col + 1];
						vertexData[writeOffset + 9] = this.originY + ((col + 1) * cellHeight);
						vertexData[writeOffset + 10] = extrusionColor[0] + rowTemp + cellTemp;
						vertexData[writeOffset + 11] = extrusionColor[1] + rowTemp + cellTemp;
						vertexData[writeOffset + 12] = extrusionColor[2] + rowTemp + cellTemp;
						vertexData[writeOffset + 13] = 1;

						writeOffset += 14;
					}

					vertexData[writeOffset] = this.originX + ((cell + 1.0f) * cellWidth);
					vertexData[writeOffset + 1] = seedHeights[cell + 1][col];
					vertexData[writeOffset + 2] = this.originY + (col * cellHeight);

					rowShade = (seedHeights[cell][col] - seedHeights[cell][col + 1]) * 0.03f;
					cellShade = 0.03f * (seedHeights[cell][col] - seedHeights[cell + 1][col]);

					vertexData[writeOffset + 3] = extrusionColor[0] + rowShade + cellShade;
					vertexData[writeOffset + 4] = extrusionColor[1] + rowShade + cellShade;
					vertexData[writeOffset + 5] = extrusionColor[2] + rowShade + cellShade;
					vertexData[writeOffset + 6] = 1;

					vertexData[writeOffset + 7] = this.originX + (cellWidth * (cell + 1));
					vertexData[writeOffset + 8] = seedHeights[cell + 1][col + 1];
					vertexData[writeOffset + 9] = this.originY + ((col + 1) * cellHeight);

					vertexData[writeOffset + 10] = extrusionColor[0] + rowShade + cellShade;
					vertexData[writeOffset + 11] = extrusionColor[1] + rowShade + cellShade;
					vertexData[writeOffset + 12] = extrusionColor[2] + rowShade + cellShade;
					vertexData[writeOffset + 13] = 1;

					writeOffset += 14;
				}
				// repeat the last vertex to join this strip to the next
				if (col < rows - 1) {
					vertexData[writeOffset] = vertexData[writeOffset - 7];
					vertexData[writeOffset + 1] = vertexData[writeOffset - 6];
					vertexData[writeOffset + 2] = vertexData[writeOffset - 5];

					vertexData[writeOffset + 3] = vertexData[writeOffset - 4];
					vertexData[writeOffset + 4] = vertexData[writeOffset - 3];
					vertexData[writeOffset + 5] = vertexData[writeOffset - 2];
					vertexData[writeOffset + 6] = vertexData[writeOffset - 1];

					writeOffset += 7;
				}
			}
			// The local name shadows the field but reads the same array, so the counts cover all
			// of it: 378 x 4 = 1512 bytes and 54 vertices.
			float[] vertexData = Terrain.this.vertexData;

			byteCount = vertexData.length * 4;
			vertexCount = vertexData.length / 7;
			vertexBuffer = AppPaths.createFloatBuffer(vertexData, 4);
		}
		
		/**
		 * Builds a generated strip: heights come from a random walk along x seeded by setup, then
		 * the mesh runs column by column along x, each column zigzagging along y between its left
		 * and right x lines.
		 */
		private Segment(float originX,
						float originY,
						long setup,
						float width,
						float length,
						int segments,
						int rows,
						float[] extrusionColor,
						Segment parent,
						boolean isEdge) {

			this.parent = parent;
			this.originX = originX;
			leftEdge = originX - 0.5f;
			this.originY = originY;
			prevSibling = null;

			endX = originX + width;
			midX = endX+ 0.5f;

			endY = originY + length;
			spanY = length;
			spanX = width;

			cellWidth = (endX - originX) / (float) segments;
			cellHeight = (endY - originY) / (float) rows;
			// Exact inverses here, which heightAt uses to find cells on the main and edge grids.
			invCellWidth = 1f / cellWidth;
			invCellHeight = 1f / cellHeight;

			// Each strip gets its own static vertex and height arrays and also repoints the
			// enclosing vertexData.
			if(isEdge){
				vertexData = edgeVertices;
				heights = edgeHeights;
			}else{

				vertexData = mainVertices;
				heights = mainHeights;
			}
			stripLength = vertexData.length / 7;

			Random rand = random;
			
			// Main and edge are reseeded with the same value, so the first draw, and so roughness,
			// is equal for both strips.
			rand.setSeed(setup);
			// roughness lies in [0.2, 1.7); with jitter at half of it, each random-walk step is
			// uniform in [-jitter, +jitter).
			roughness = (rand.nextFloat() * 1.5f) + 0.2f;

			jitter = roughness * 0.5f;

			//set up the heights.
			baseIndex = vertexTotal / 7;


			// Edge row 0 walks from heights[0][0], which this code never writes, in steps within
			// ±0.25; a value above -0.4 is redrawn into (-0.7, -0.4] and one below -1.5 into
			// [-1.5, -1.2). From a start of 0 the first step always lands above -0.4. Other rows
			// start at -1, walk by roughness and are redrawn into (-0.4, -0.1] or [-2.5, -2.2)
			// when they pass -0.1 or -2.5.
			if (isEdge) {

				for (gridX = 1; gridX < segments + 1; gridX++) {

					heights[gridX][0] = heights[gridX - 1][0] + (rand.nextFloat() * 0.5f) - 0.25f;
					
					
					if (heights[gridX][0] > -0.4f) {

						heights[gridX][0] = -0.4f - (rand.nextFloat() * 0.3f);
					}else if (heights[gridX][0] < -1.5f ) {
						heights[gridX][0] = -1.5f + (rand.nextFloat() * 0.3f);
					}
				}

				for (gridY = 1; gridY < rows + 1; gridY++) {

					heights[0][gridY] = -1f;

					for (gridX = 1; gridX < segments + 1; gridX++) {

						heights[gridX][gridY] = heights[gridX - 1][gridY] + (rand.nextFloat() * roughness) - jitter;

						if (heights[gridX][gridY] > -0.1f) {

							heights[gridX][gridY] = -0.1f - (rand.nextFloat() * 0.3f);
						}else if (heights[gridX][gridY] < -2.5f) {

							heights[gridX][gridY] = -2.5f + (rand.nextFloat() * 0.3f);
						}
					}
				}

			}else {

				// Main column x = 0 is all 0, and row 0 is 1 from x = 1 on. Rows 1 to rows - 1
				// walk along x; an overshoot above 2 is redrawn into (1.4, 1.7] and one below -2
				// into [-2, -1.5). The last row, index rows, is not written in this loop.
				for (gridY = 0; gridY < rows + 1; gridY++) {

					heights[0][gridY] = 0f;
				}
				for (gridX = 1; gridX < segments + 1; gridX++) {

					for (gridY = 1; gridY < rows; gridY++) {

						heights[gridX][gridY] = heights[gridX - 1][gridY] + (rand.nextFloat() * roughness) - jitter;

						if (heights[gridX][gridY] > 2.0f) {

							heights[gridX][gridY] = 1.7f - (rand.nextFloat() * 0.3f);
						}else if (heights[gridX][gridY] < -2.0f) {

							heights[gridX][gridY] = -2.0f + (rand.nextFloat() * 0.5f);
						}
					}
				}

				for (gridX = 1; gridX < segments + 1; gridX++) {

					heights[gridX][0] = 1;
				}
			}


			writeOffset = 0;

			// shading of the last written cell, reused for the column's joining vertex
			float rowShade = 0f;
			float cellShade = 0f;

			//construct the vertices for this extrusion.
			for (cell = 0; cell < segments; cell++) {

				for (col = 0; col < rows; col++) {

					// From the second column on, its first vertex is written twice, so together
					// with the repeated last vertex of the previous column two duplicate vertices
					// join the columns; this copy takes the previous cell's shading.
					if (col == 0 && cell != 0) {

						vertexData[writeOffset] = this.originX + ((cell + 1) * cellWidth);
						vertexData[writeOffset + 1] = heights[cell + 1][0];
						vertexData[writeOffset + 2] = originY;

						vertexData[writeOffset + 3] = extrusionColor[0] + rowShade + cellShade;
						vertexData[writeOffset + 4] = extrusionColor[1] + cellShade + rowShade;
						vertexData[writeOffset + 5] = extrusionColor[2] + rowShade + cellShade;
						vertexData[writeOffset + 6] = 1;

						writeOffset += 7;
					}

					// The column starts with the near-edge pair at originY, right x then left x,
					// shaded by the same formulas as its first cell.
					if (col == 0) {

						float rowTemp = (heights[cell][col] - heights[cell][col + 1]) * 0.03f;
						float cellTemp = (heights[cell][col] - heights[cell + 1][col]) * 0.03f;

						vertexData[writeOffset] = this.originX + ((cell + 1) * cellWidth);
						vertexData[writeOffset + 1] = heights[cell + 1][0];
						vertexData[writeOffset + 2] = originY;

						vertexData[writeOffset + 3] = extrusionColor[0] + rowTemp + cellTemp;
						vertexData[writeOffset + 4] = extrusionColor[1] + rowTemp + cellTemp;
						vertexData[writeOffset + 5] = extrusionColor[2] + rowTemp + cellTemp;
						vertexData[writeOffset + 6] = 1;

						vertexData[writeOffset + 7] = this.originX + (cell * cellWidth);
						vertexData[writeOffset + 8] = heights[cell][0];
						vertexData[writeOffset + 9] = originY;

						vertexData[writeOffset + 10] = extrusionColor[0] + rowTemp + cellTemp;
						vertexData[writeOffset + 11] = extrusionColor[1] + rowTemp + cellTemp;
						vertexData[writeOffset + 12] = extrusionColor[2] + rowTemp + cellTemp;
						vertexData[writeOffset + 13] = 1;

						writeOffset += 14;
					}

					// Each colour channel gains 0.03 times the drop in height toward the next y
					// point and toward the next x point. Example: height 1 here, 0.5 at the next y
					// point and 1 at the next x point give 0.015 + 0 = 0.015 on red, green and
					// blue.
					rowShade = (heights[cell][col] - heights[cell][col + 1]) * 0.03f;
					cellShade = 0.03f * (heights[cell][col] - heights[cell + 1][col]);

					vertexData[writeOffset] = this.originX + ((cell + 1) * cellWidth);
					vertexData[writeOffset + 1] = heights[cell + 1][col + 1];
					vertexData[writeOffset + 2] = originY + ((col + 1) * cellHeight);

					vertexData[writeOffset + 3] = extrusionColor[0] + rowShade + cellShade;
					vertexData[writeOffset + 4] = extrusionColor[1] + rowShade + cellShade;
					vertexData[writeOffset + 5] = extrusionColor[2] + rowShade + cellShade;
					vertexData[writeOffset + 6] = 1;

					vertexData[writeOffset + 7] = this.originX + (cellWidth * cell);
					vertexData[writeOffset + 8] = heights[cell][col + 1];
					vertexData[writeOffset + 9] = originY + ((col + 1) * cellHeight);

					vertexData[writeOffset + 10] = extrusionColor[0] + rowShade + cellShade;
					vertexData[writeOffset + 11] = extrusionColor[1] + rowShade + cellShade;
					vertexData[writeOffset + 12] = extrusionColor[2] + rowShade + cellShade;
					vertexData[writeOffset + 13] = 1;

					writeOffset += 14;

				}
				// repeat the last vertex to join this strip to the next
				if (cell < segments - 1) {
					vertexData[writeOffset] = vertexData[writeOffset - 7];
					vertexData[writeOffset + 1] = vertexData[writeOffset - 6];
					vertexData[writeOffset + 2] = vertexData[writeOffset - 5];

					vertexData[writeOffset + 3] = vertexData[writeOffset - 4];
					vertexData[writeOffset + 4] = vertexData[writeOffset - 3];
					vertexData[writeOffset + 5] = vertexData[writeOffset - 2];
					vertexData[writeOffset + 6] = vertexData[writeOffset - 1];

					writeOffset += 7;
				}
			}

			// Only this constructor advances vertexTotal, by the floats written; for both strips
			// that equals the full array length.
			vertexTotal += writeOffset;

			vertexBuffer = AppPaths.createFloatBuffer(vertexData, 4);

			byteCount = vertexData.length * 4;
			vertexCount = vertexData.length / 7;
		}
	}
}
