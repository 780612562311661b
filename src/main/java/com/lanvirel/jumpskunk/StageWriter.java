/*
 * Keeps a doubly linked list of challenge records and moves it between memory and text files under
 * AppPaths.basePath. Each record is a fixed 23-field comma-separated line. parseChallenges and
 * loadFile build the list from flat comma text, serialize and the save methods write it back in
 * the same field order, and readAllFiles gathers stored challenge files into one string. During
 * play, buildActiveList, buildAttemptLog and hasChallenge pick challenges by the same timestamp,
 * stem and opponent key, and Challenge.recordAttempt and applyResults move each one through its
 * GameEnums.ChallengeStatus values. The buffers, loop counters, stream and labels are static, so
 * every instance shares them and a returned string must be kept before the next call refills its
 * buffer.
 */
package com.lanvirel.jumpskunk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
final class StageWriter
{
	/**
	 * Number of nodes added through addChallenge or append2; only clear sets it back to zero.
	 */
	int size = 0;
	/**
	 * These counters are static and several methods loop on them, so no two such loops may run
	 * interleaved or both would advance the same counter.
	 */
	private static int  tries, fieldIndex, loopIndex, subSubDirIndex, subDirIndex, dirIndex;
	/**
	 * outputBuffer serves the list-level methods and lineBuffer serves Challenge.serialize and
	 * recordAttempt. Each user clears its buffer first and returns a String copy, so strings
	 * returned earlier are not changed by later calls.
	 */
	static final StringBuilder outputBuffer = new StringBuilder(), lineBuffer = new StringBuilder();
	/**
	 * Set from string resources by the constructors; being static, the latest construction sets
	 * them for every instance.
	 */
	private static String tryLabel,triesLabel,chalLabel, chalsLabel, inLabel;
	/**
	 * Stream shared by the single-file writers; on a failed write closeQuietly closes it.
	 */
	static FileOutputStream currentStream;
	private static String recordName;
	private static String currentPath;
	private static String fileName;

	/**
	 * First node, or null when the list is empty; new nodes always go after the last one, so list
	 * order is insertion order.
	 */
	Challenge head;
	/**
	 * Only a walking pointer for addChallenge while it looks for the last node.
	 */
	private Challenge tail;
	/**
	 * cursor is used by loadRecords and hasChallenge, matchCursor by buildActiveList and
	 * buildAttemptLog.
	 */
	private Challenge cursor, matchCursor;

	//CONSTRUCTOR(s);
	StageWriter(Context c)
	{
		// The labels are read here so formatChallenges can build text later without a Context.
		tryLabel = c.getString( R.string.chalList_try);
		triesLabel = c.getString( R.string.chalList_tries);
		chalLabel = c.getString( R.string.chalList_chal);
		chalsLabel = c.getString( R.string.chalList_chals);
		inLabel = c.getString( R.string.g_m_in);
	}
	/**
	 * Same five labels as the Context overload; both constructors must keep assigning the same
	 * set.
	 */
	StageWriter(JumpSkunk c)
	{
		tryLabel = c.getString( R.string.chalList_try);
		triesLabel = c.getString( R.string.chalList_tries);
		chalLabel = c.getString( R.string.chalList_chal);
		chalsLabel = c.getString( R.string.chalList_chals);
		inLabel = c.getString( R.string.g_m_in);
		return;
	}

	/** Individual **/
	static final class Challenge
	{
		/**
		 * Record layout, fields 0 to 22: name, opponent, stem, timestamp, distance,
		 * targetAttempts, limit, score, points, bonus, label, state, progress, note, then metricA
		 * to metricI.
		 */
		final String name, stem, opponent, label, note;
		float distance;
		long timestamp;
		float points, bonus, score, progress;
		/**
		 * attemptsUsed and bestDistance are set only by applyResults and are not part of the
		 * record line, so saving and reloading does not keep them.
		 */
		int  attemptsUsed, round = 0, targetAttempts, limit;
		float bestDistance;
		float metricA, metricB, metricC, metricD, metricE, metricF, metricG, metricH, metricI;
		GameEnums.ChallengeStatus state = GameEnums.ChallengeStatus.ACTIVE;
		Challenge next = null;
		Challenge previous = null;

		/**
		 * Needs at least 23 comma fields: with fewer it throws ArrayIndexOutOfBoundsException, and
		 * a malformed number or unknown status name also throws. Extra fields are ignored.
		 */
		Challenge(String recordLine)
		{
			String[] params = recordLine.split(",");
			name = params[0];
			opponent = params[1];
			this.stem = params[2];
			this.timestamp = Long.parseLong(params[3]);
			distance = Float.parseFloat(params[4]);
			targetAttempts = Integer.parseInt(params[5]);
			limit = Integer.parseInt(params[6]);
			this.score = Float.parseFloat(params[7]);
			this.points = Float.parseFloat(params[8]);
			this.bonus = Float.parseFloat(params[9]);
			label = params[10];
			state = GameEnums.ChallengeStatus.valueOf(params[11]);
			this.progress = Float.valueOf(params[12]);
			note = params[13];
			this.metricA = Float.valueOf(params[14]);
			this.metricB = Float.valueOf(params[15]);
			this.metricC = Float.valueOf(params[16]);
			this.metricD = Float.valueOf(params[17]);
			this.metricE = Float.valueOf(params[18]);
			this.metricF = Float.valueOf(params[19]);
			this.metricG = Float.valueOf(params[20]);
			this.metricH = Float.valueOf(params[21]);
			this.metricI = Float.valueOf(params[22]);

			next = null;
			previous = null;
		}

		/**
		 * The parameter order puts opponent before stem, and attempts is stored as targetAttempts.
		 */
		Challenge(String name, String opponent, String stem, long timestamp, float distance, int attempts, int limit,
				  float score, float points, float bonus,
				  String label, GameEnums.ChallengeStatus state, float progress, String notes,
				  float metricA, float metricB, float metricC, float metricD, float metricE,
				  float metricF, float metricG, float metricH, float metricI)
		{
			this.distance = distance;
			this.targetAttempts = attempts;
			this.name = name;
			this.stem = stem;
			this.timestamp = timestamp;
			this.limit = limit;
			this.points = points;
			this.score = score;
			this.bonus = bonus;
			this.label = label;
			this.opponent = opponent;
			this.state = state;
			this.progress = progress;
			this.note = notes;

			this.metricA = metricA;
			this.metricB = metricB;
			this.metricC = metricC;
			this.metricD = metricD;
			this.metricE = metricE;
			this.metricF = metricF;
			this.metricG = metricG;
			this.metricH = metricH;
			this.metricI = metricI;
		}

		/**
		 * Writes the fields in the order the String constructor and parseChallenges read them,
		 * each followed by a comma, so records can be joined into one flat list. A comma inside a
		 * string field would shift every later field.
		 */
		final String serialize()
		{
			lineBuffer.setLength(0);
			lineBuffer.append(name).append(",")
			.append(opponent).append(",").append(stem).append(",")
			.append(timestamp).append(",").append(distance).append(",")
			.append(targetAttempts).append(",").append(limit).append(",")
			.append(score).append(",").append(points).append(",").append(bonus).append(",")
			.append(label).append(",")
			.append(state).append(",").append(progress).append(",")
			.append(note).append(",").append(metricA).append(",")
			.append(metricB).append(",").append(metricC).append(",")
			.append(metricD).append(",").append(metricE).append(",")
			.append(metricF).append(",").append(metricG).append(",")
			.append(metricH).append(",").append(metricI).append(",");
			return lineBuffer.toString();
		}

		/**
		 * Compare the recorded attempts in rawData against this challenge and update its status
		 * @param rawData lines of recorded attempts, the first line being a header
		 */
		final void applyResults(String rawData)
		{
			String[] lineArray = rawData.split("\n");
			float newProgress = 0;
			if(lineArray.length <= 1)
			{ return; }
			// Only the first line whose second field equals label is applied; the loop is ended
			// right after it.
			for(loopIndex = 1; loopIndex < lineArray.length; loopIndex++)
			{
				String[] const_i = lineArray[loopIndex].split(",");
				if (const_i[1].equals(this.label))
				{
					// Field 2 is the attempt number reached; zero marks the challenge NEW before
					// the pairs are checked.
					float const_f = Integer.valueOf(const_i[2]);//attempt number
					if (const_f == 0) { this.state = GameEnums.ChallengeStatus.NEW; }
					// Fields after index 2 are pairs of attempt count and distance, copied into
					// const_fA as alternating values. They must come in complete pairs, because
					// each step reads the field after the count.
					float[] const_fA = new float[const_i.length - 3];
					for(fieldIndex=3; fieldIndex<const_i.length ; fieldIndex+=2)
					{
						const_fA[fieldIndex - 3] = Integer.valueOf(const_i[fieldIndex]);
						const_fA[fieldIndex - 2] = Float.valueOf(const_i[fieldIndex + 1]);
					}

					// Pairs are checked in order and the first one that fits the win or short-fall
					// branch decides the result.
					for (fieldIndex = 0; fieldIndex < const_fA.length; fieldIndex += 2)
					{
						Log.i("|Challenge| ", "ChalVSRec() Checking attempt numbers, fA[i2]:" + const_fA[fieldIndex]
							+ " vs  att:" + this.targetAttempts + " and fA[i2+1]:" + const_fA[fieldIndex + 1]
							+ " vs dist:" + this.distance);

						// Once any pair's count reaches targetAttempts, newProgress holds the
						// challenge distance; only the last branch reads it.
						if (this.targetAttempts <= const_fA[fieldIndex])
						{
							newProgress = distance;
						}

						// Example with targetAttempts 3 and distance 10: the pair (2, 12.5) wins,
						// giving attemptsUsed 2, bestDistance 12.5, points 45.5 and bonus 2. The
						// state is CLOSED_WON if field 2 is at least 3, otherwise ACTIVE_WON.
						if ((const_fA[fieldIndex] <= this.targetAttempts) && (const_fA[fieldIndex + 1] >= this.distance))
						{
							Log.i("|Challenge| ", "ChalVSRec() (fA[i2]<=attempt&& fA[i2+1]>=dist)  TRUE");
							this.attemptsUsed = (int) const_fA[fieldIndex];
							this.bestDistance = const_fA[fieldIndex + 1];
							this.state = (const_f >= this.targetAttempts)
							                     ? GameEnums.ChallengeStatus.CLOSED_WON
							                     : GameEnums.ChallengeStatus.ACTIVE_WON;
							Log.i("|Challenge| ", "ChalVSRec() stat:" + this.state);
							this.points = ((float) (this.bestDistance) * 3.64f);
							score = ((int) const_f);
							this.bonus = ((int) this.attemptsUsed);
							// Pushing fieldIndex past the array length stops the pair loop at this
							// pair.
							fieldIndex += const_fA.length;
						}
						else if ((const_fA[fieldIndex] > this.targetAttempts) && (const_fA[fieldIndex + 1] < this.distance))
						{
							// Over the attempt budget and short of the distance, the challenge is
							// lost with that pair's values.
							this.attemptsUsed = (int) const_fA[fieldIndex];
							this.bestDistance = const_fA[fieldIndex + 1];
							this.state = GameEnums.ChallengeStatus.CLOSED_LOST;
							this.points = ((float) (this.bestDistance) * 3.64f);
							score = ((int) const_f);
							fieldIndex += const_fA.length;
						}
						else if (const_fA[fieldIndex] >= this.targetAttempts)
						{
							// Reached when a pair at or past targetAttempts fits neither branch
							// above, e.g. (3, 8) against target 3 and distance 10. newProgress
							// then equals distance, so points and bestDistance become 10.
							this.state = GameEnums.ChallengeStatus.CLOSED_LOST;
							this.points = this.bestDistance = newProgress;

						}
					}
					// Ends the outer loop so later lines with the same label are ignored.
					loopIndex = lineArray.length + 1;
				}
			}
		}

		/**
		 * Rewrites this challenge's stored file with BRAND_NEW changed to NEW. The path is built
		 * from stem and AppPaths.formatDate(stem), the same shape saveChallengeFile uses. The
		 * replacement is plain text, so any field containing BRAND_NEW changes too.
		 */
		final void saveAsNew(String stem)
		{
			Log.e("|Challenge| ", "setNew(" + stem + ")");
			String str = (AppPaths.readFileContent(AppPaths.basePath + "/stage/chal/" + AppPaths.formatDate(stem) + "/" + stem+ ".txt"));
			str = str.replace("BRAND_NEW", "NEW");
			File year_month_dir = new File(AppPaths.basePath, "/stage/chal/" + AppPaths.formatDate(stem));
			// Creates the folder so the write below can open its file.
			year_month_dir.mkdirs();
			try
			{
				currentStream = new FileOutputStream(new File(year_month_dir, stem + ".txt"));
				currentStream.write(str.getBytes());
				currentStream.close();
			}
			catch (Exception e) { closeQuietly(currentStream); Log.i("|Challenge| File2Record() " + AppPaths.basePath, "could not write new challenge file to " + year_month_dir); }
		}

		/**
		 * Add new lines of attempts
		 *
		 * @param newProgress distance reached by this attempt
		 * @param attempt attempt number
		 * @return new line of attempt info
		 */
		final String recordAttempt(float newProgress, int attempt)
		{
			// Returns at most one line of name, distance, targetAttempts, newProgress, attempt and
			// note. The line is built only when this attempt settles an open challenge: a final
			// attempt, an early success, or a success past targetAttempts. Otherwise the result is
			// empty. score and progress take attempt and newProgress on every call.
			lineBuffer.setLength(0);
			this.score = attempt;
			this.progress =  newProgress;
			// Example with distance 10 and targetAttempts 3: attempt 3 at 9.5 gives points 9.5 and
			// CLOSED_LOST, while 10.0 gives CLOSED_WON and bonus 3. This status is set even if the
			// challenge was already closed.
			if(attempt == this.targetAttempts) //final attempt
			{
				points = newProgress;
				// The line is written only if the challenge was still open before this final
				// attempt.
				if (this.state == GameEnums.ChallengeStatus.ACTIVE
						    || this.state == GameEnums.ChallengeStatus.NEW
						    || this.state == GameEnums.ChallengeStatus.BRAND_NEW)
				{
					lineBuffer.append(this.name).append(",")
					.append(this.distance).append(",")
					.append(this.targetAttempts).append(",")
					.append(newProgress).append(",")
					.append(attempt).append(",")
					.append(this.note).append(",");
				}

				//a tie on the final attempt counts as a win
				if ((newProgress > this.distance)
					|| (newProgress == this.distance)) //TIED
				{
					this.state = GameEnums.ChallengeStatus.CLOSED_WON;
					this.bonus = this.targetAttempts;
				}
				else if(newProgress < this.distance) {
					this.state = GameEnums.ChallengeStatus.CLOSED_LOST;
				}
			}
			else if(attempt < targetAttempts)
			{
				if ((this.state == GameEnums.ChallengeStatus.ACTIVE
					|| this.state == GameEnums.ChallengeStatus.NEW
					|| this.state == GameEnums.ChallengeStatus.BRAND_NEW))
				{
					// An early success closes the challenge at once. bonus ends as the winning
					// attempt number: attempt 2 at 11.0 against 10 gives bonus 2.
					if(newProgress >= distance)
					{
						this.state = GameEnums.ChallengeStatus.CLOSED_WON;
						this.bonus = targetAttempts;

						this.bonus = attempt; // ATTEMPT_NUMBER
						lineBuffer.append(this.name).append(",")
						.append(this.distance).append(",")
						.append(this.targetAttempts).append(",")
						.append(newProgress).append(",")
						.append(attempt).append(",")
						.append(this.note).append(",");
					}
					else if(newProgress < this.distance)
					{
						// Falling short keeps the challenge open, as NEW only on attempt 0.
						this.state = (attempt == 0) ? GameEnums.ChallengeStatus.NEW : GameEnums.ChallengeStatus.ACTIVE;
					}
				}

			}

			// A status still open here means either this attempt is past targetAttempts or an
			// earlier attempt fell short; the branches above close every other open case.
			if ((this.state == GameEnums.ChallengeStatus.ACTIVE
				    || this.state == GameEnums.ChallengeStatus.NEW
				    || this.state == GameEnums.ChallengeStatus.BRAND_NEW))
			{
				// Past targetAttempts, a success still yields a line and sets score and bonus to
				// attempt, while the status stays open.
				if(newProgress >= this.distance)
				{
					score = bonus = attempt; // ATTEMPT_NUMBER

					lineBuffer.append(this.name).append(",")
					.append(this.distance).append(",")
					.append(targetAttempts).append(",")
					.append(newProgress).append(",")
					.append(attempt).append(",")
					.append(this.note).append(",");
				}
				if(attempt <= targetAttempts)
				{
					if (newProgress > this.progress) { this.progress = newProgress; }
					if (this.progress > this.distance)
					{
						if(attempt < targetAttempts)
						{ this.state = GameEnums.ChallengeStatus.ACTIVE_WON; }
						else if(attempt == targetAttempts)
						{ this.state = GameEnums.ChallengeStatus.CLOSED_WON; }
						this.bonus = targetAttempts;
					}
					else if (this.progress == this.distance)
					{
						if(attempt < targetAttempts)
						{
							this.state = GameEnums.ChallengeStatus.ACTIVE_TIED;
						}
						else if(attempt == targetAttempts)
						{
							this.state = GameEnums.ChallengeStatus.CLOSED_WON;
					 	}
					}
					else if (targetAttempts == attempt)
					{
						this.state = GameEnums.ChallengeStatus.CLOSED_LOST;
					}
				}

				else if(attempt > targetAttempts && (newProgress < this.distance))
				{
					// Past targetAttempts and short of distance, the challenge closes as lost and
					// bonus is cleared.
					this.state = GameEnums.ChallengeStatus.CLOSED_LOST;
					this.bonus = 0;
				}
			}
			else if ((this.state == GameEnums.ChallengeStatus.CLOSED_LOST) && (this.bonus ==0))
			{
				// A lost challenge with no bonus records the attempt number of a later success in
				// bonus, without changing its status.
				if( newProgress >= this.distance)
				{
					this.bonus = attempt;
				}
			}
			return lineBuffer.toString();
		}
	}

	/** COLLECTION OF Challenges **/
	final Challenge addChallenge(
		String name, String opponent, String stem, long timestamp, float distance, int  attempts, int limit, float score, float points, float bonus,
		String label, GameEnums.ChallengeStatus state, float progress,String notes,
		float metricA,float metricB, float metricC,float metricD,float metricE,float metricF,float metricG,float metricH,float metricI)
	{
		// The new node goes after the current last node, found by walking from head on every call,
		// so loading n records takes on the order of n squared steps.
		Challenge added = new Challenge(name, opponent, stem, timestamp, distance, attempts, limit,
		 score, points, bonus,label,state, progress, notes,
		 metricA, metricB, metricC, metricD, metricE, metricF, metricG, metricH, metricI);
		if( this.head != null )		//1-to-many
		{
			tail = this.head; 		//start;
			while(tail.next != null) { tail =  tail.next; }
			tail.next = added;
			added.previous = tail;
		}
		else
		{ this.head = added; }		//none yet;
		added.score = score;
		size++;
		return added;
	}

	final Challenge append2(Challenge c)
	{
		// Links an existing node after the last one. c keeps its own next link, so an already
		// chained node brings its successors along while size rises by only one.
		Challenge last = this.head;
		if( last != null )		//1-to-many
		{
			while( last.next != null )	 {last =  last.next;}
			last.next = c;
			c.previous = last;
		}
		else
		{ this.head = c; }	//no NODES yet;
		size++;
		return c;
	}

	final void clear()
	{
		// Dropping head detaches every node. tail keeps its old value, but addChallenge resets it
		// before use.
		head = null;
		size = 0;
	}

	final void loadFile(String path, boolean freshStart)
	{
		// With freshStart false, the file's records are appended after the existing ones.
		if(freshStart) { this.clear(); }
		parseChallenges(AppPaths.readFileContent(path));
		return;
	}

	final String readAllFiles()
	{
		int r_start_pos;
		Log.e("|ChallengeList| ", "Files2String Start");
		 //empty to start;
		outputBuffer.setLength(0);
		File[] path_dir;
		File[] path_month, path_day;
		// Walks three directory levels below stage/chal, sorting by path at each level, and reads
		// every entry in the third-level folders whose path contains .txt. Files at other depths
		// are skipped.
		File yearFolder = new File((AppPaths.basePath + "/stage/chal/"));
		final File[] years = yearFolder.listFiles();
		// If the stage/chal folder is missing, years is null and the result is an empty string.
		Log.i("|ChallengeList| ", (years == null)
			                          ? "years==null"
			                          : "years!=null");				//For each-new_YEAR-SUB-FOLDER---
		if(years != null)
		{
			Arrays.sort(years);
			for (dirIndex = 0; dirIndex < years.length; dirIndex++)
			{
				if (years[dirIndex].isDirectory())
				{
					path_month = new File(years[dirIndex].toString()).listFiles();
					Arrays.sort(path_month);
					for (subDirIndex = 0; subDirIndex < path_month.length; subDirIndex++)
					{
						if (path_month[subDirIndex].isDirectory())
						{
							path_day = new File(path_month[subDirIndex].toString()).listFiles();
							Arrays.sort(path_day);
							for (subSubDirIndex = 0; subSubDirIndex < path_day.length; subSubDirIndex++)
							{
								if (path_day[subSubDirIndex].isDirectory())
								{
									path_dir = new File(path_day[subSubDirIndex].toString()).listFiles();
									Arrays.sort(path_dir);
									if (path_dir != null)
									{
										for (loopIndex = 0; loopIndex < path_dir.length; loopIndex++)
										{
											currentPath = path_dir[loopIndex].toString();
											Log.i("Files2String", "PARSING:" + currentPath);
											if (currentPath.contains(".txt"))
											{
												Log.e("ChallengeList Files2String", "checking:" + currentPath);
												r_start_pos = currentPath.lastIndexOf('/') + 1;
												fileName = currentPath.substring(r_start_pos);
												recordName = fileName.substring(0, fileName.length() - 4);
												// Each non-empty file is inserted at the front, so
												// the result lists files in reverse of the sorted
												// order. Contents are joined with nothing between
												// them, which stays a flat comma list when each file
												// ends in a comma as serialize writes it.
												if (AppPaths.readSplitFileAt(currentPath, "\n").length != 0)
												{ outputBuffer.insert(0,AppPaths.readFileContent(currentPath)); }
											}
										}    //END-LOOP----FILES
									}
								}
							}
						}
					}
				}
			}
		}
		return outputBuffer.toString();
	}

	final String formatChallenges(String rawChallenges)
	{
		int available;
		// Null or one-character input skips the block and returns whatever outputBuffer already
		// holds, since the buffer is cleared only inside it.
		if(rawChallenges != null && rawChallenges.length() >= 2)
		{
			String[] chall = rawChallenges.split(",");
			// Each entry is four fields, name, distance, tries, opponent, as buildActiveList
			// writes them. The singular heading is used only when there are at most four
			// fields.
			available = ( (chall.length <= 4) ) ? 1 : 0;
			String avail_str = available == 1 ? "Challenge:" : "Challenges:";
			outputBuffer.setLength(0);
			outputBuffer.append(avail_str); //empty to start
			// Steps four fields per entry, the loop increment plus three. Each entry prints
			// distance, inLabel, tries, the try or tries label, the name and a closing
			// parenthesis; the opponent is not shown. For example Ann,25.0,3,Bob, gives the
			// heading Challenge: and one line with 25.0, inLabel, 3, triesLabel and Ann).
			for(loopIndex = 0; loopIndex < (chall.length - 3); loopIndex++)
			{
				tries = Integer.parseInt(chall[loopIndex + 2]);
				// The singular label is used only for exactly one try.
				attemptLabel = (tries == 1 ? tryLabel : triesLabel);
				outputBuffer.append("\n")
				.append(Float.valueOf(chall[loopIndex + 1]))
				.append(inLabel)
				.append(chall[loopIndex + 2])
				.append(attemptLabel)
				.append((chall[loopIndex])).append(")");
				loopIndex += 3;
			}
		}
		return outputBuffer.toString();
	}

	final String buildActiveList(String stem, long startMilli, String opponent)
	{
		//List the challenges still open for this stage and opponent
		outputBuffer.setLength(0);
		matchCursor = this.head;
		while (matchCursor != null)
		{
			// Matches on the exact start timestamp, stem and opponent. Only NEW, ACTIVE and
			// BRAND_NEW challenges are listed, in the four-field form formatChallenges reads.
			if(    (matchCursor.timestamp == startMilli)
			       && (matchCursor.stem.equals(stem))
			       && (matchCursor.opponent.equals(opponent))
			)
			{
				if ((matchCursor.state == GameEnums.ChallengeStatus.NEW) || (matchCursor.state == GameEnums.ChallengeStatus.ACTIVE) || (matchCursor.state == GameEnums.ChallengeStatus.BRAND_NEW))
				{
					outputBuffer.append(matchCursor.name).append(",").append(matchCursor.distance).append(",").append(matchCursor.targetAttempts).append(",").append(matchCursor.opponent).append(",");
				}
			}
			matchCursor = matchCursor.next;
		}
		return outputBuffer.toString();
	}

	final void loadRecords(String userId)
	{
		// For each challenge, reads records/<stem without slashes>.txt as comma fields in groups
		// of six. The first field of each group is a user id and the second an integer score, and
		// the first group matching userId sets the challenge score.
		cursor = this.head;
		while(cursor != null)
		{
			/** PATH array builder**/
			String chal_stem_fname = cursor.stem.replace("/", "");
			new File((AppPaths.basePath + "/records/"));
			final String[] records = AppPaths.readSplitFile("records/", chal_stem_fname + ".txt", ",");
			// A null result means there is nothing to read for that stem, and the challenge keeps
			// its score.
			if(records != null)
			{
				if((records[0]).length()> 0 )
				{
					//ACROSS MULTIPLE CHALLENGES
					for (loopIndex = 0; loopIndex < records.length;
						 loopIndex += 6)
					{
						if ((records[loopIndex]).equals(userId))
						{ //GET MY_ID
							cursor.score = Integer.parseInt(records[loopIndex + 1]);
							// Jumping loopIndex to 999 ends the scan after the first match.
							loopIndex = 999;
						}
					}
				}
			}
			cursor = cursor.next;
		} // END-LOOP--Challenge
	}

	/**
	 * Write Challenge Array Objects out to a file
	 * @param ff true for challenge.txt, false for sentChal.txt
	 */
	final void saveList(boolean ff)
	{
		String fname;
		String rec_str = serialize(); //get list as comma separated values
		if (ff) fname = "challenge.txt";
		else 
			fname = "sentChal.txt";
		/** *** SET-UP AND CREATE ALL DIRECTORIES **** **/
		File challenge_dir = new File(AppPaths.basePath, "challenge/");
		challenge_dir.mkdirs();
		FileOutputStream chal_stream = null;
		/** *** WRITE CONTENTS OUT TO DISK **** **/
		{
			try
			{
				chal_stream = new FileOutputStream(new File(challenge_dir, fname));
				chal_stream.write(rec_str.getBytes());
				chal_stream.close();
			}
			catch (Exception e) { closeQuietly(chal_stream); Log.i("|ChallengeList| List2File() " + AppPaths.basePath, "could not write to " + fname); }
		}
		return;
	}

	final String serialize()
	{
		// An empty list gives an empty string.
		outputBuffer.setLength(0);
		Challenge node = this.head;
		while(node != null)
		{
			outputBuffer.append(node.serialize());
			node = node.next;
		}
		return outputBuffer.toString();
	}

	final void saveChallengeFile(String timeStamp)
	{
		/** *** SET-UP AND CREATE ALL DIRECTORIES **** **/
		//INSERT YEAR FOLDER
		File year_month_dir = new File(AppPaths.basePath, "/stage/chal/"+AppPaths.formatDate(timeStamp));
		year_month_dir.mkdirs();
		try
		{
			currentStream = new FileOutputStream(new File(year_month_dir, timeStamp + ".txt"));
			currentStream.write(serialize().getBytes());
			currentStream.close();
		}
		catch (Exception e) { closeQuietly(currentStream); Log.i("|ChallengeList| File2Record() " + AppPaths.basePath, "could not write new challenge file to " + year_month_dir); }
	}

	final void saveToPath(String full_path)
	{
		/** *** SET-UP AND CREATE ALL DIRECTORIES **** **/
		File new_dir= new File(full_path.substring( 0, full_path.length()-20));
		new_dir.mkdirs();
		try
		{
			currentStream= new FileOutputStream(new File( full_path));
			currentStream.write(( serialize()).getBytes());
			currentStream.close();
		}
		catch (Exception e)
		{
			closeQuietly(currentStream);
			Log.i("|ChallengeList| Record2ChalFile2()",
			"could not write new challenge file to "+full_path);
		}
		return;
	}

	/**
	 * Parse challenge records and add each of them to the list
	 * @param rawData comma separated values in list
	 */
	final void parseChallenges(String rawData)
	{
		// Null input adds nothing, and so does text with fewer than 23 fields.
		if(rawData == null) { return; }
		final String[] chData = rawData.split(",");
		if(chData.length > 22)
		{
			/** ACROSS MULTIPLE RECORDS **/
			for (loopIndex = 0; loopIndex < chData.length; loopIndex += 23)
			{
				// Walks the alias list from its tail along previous links. When an entry's name
				// equals the record's note field and its extra is non-null, that extra replaces
				// the name field. The walk runs to the head, so the matching entry nearest the
				// head wins, and AppState.aliases.found ends null.
				AppState.AliasList.AliasEntry this_record = AppState.aliases.tail;
				while (((AppState.aliases.found = this_record) != null))
				{
					if ((this_record.name).equals(chData[loopIndex + 13]))
					{
						if (this_record.extra != null)
						{ //replace the stored name with the alias value
							chData[loopIndex] = (this_record.extra);
						}
					}
					this_record = AppState.aliases.found.previous;
				}
				final String user = chData[loopIndex];
				final String opponent = chData[loopIndex + 1];
				final String stem = chData[loopIndex + 2];
				final long time_stamp = Long.parseLong(chData[loopIndex + 3]);
				final float distance = Float.parseFloat(chData[loopIndex + 4]);
				final int  attempts = Integer.parseInt(chData[loopIndex + 5]);
				final int limit = Integer.parseInt(chData[loopIndex + 6]);
				final float score = Float.parseFloat(chData[loopIndex + 7]);
				final float points = Float.parseFloat(chData[loopIndex + 8]);
				final float bonus = Float.parseFloat(chData[loopIndex + 9]);
				final String label = chData[loopIndex + 10];
				final GameEnums.ChallengeStatus status = GameEnums.ChallengeStatus.valueOf(chData[loopIndex + 11]);
				final float progress = Float.valueOf(chData[loopIndex + 12]);
				final String note = chData[loopIndex + 13];
				final float povLat = Float.valueOf(chData[loopIndex + 14]);
				final float povLon = Float.valueOf(chData[loopIndex + 15]);
				final float ucIntTemp = Float.valueOf(chData[loopIndex + 16]);
				final float bcTemp = Float.valueOf(chData[loopIndex + 17]);
				final float pressure = Float.valueOf(chData[loopIndex + 18]);
				final float humidity = Float.valueOf(chData[loopIndex + 19]);
				final float elevation = Float.valueOf(chData[loopIndex + 20]);
				final float barCompass = Float.valueOf(chData[loopIndex + 21]);
				final float batteryChargeStart = Float.valueOf(chData[loopIndex + 22]);

				// Arguments follow the record's field order, which is also the constructor's
				// parameter order.
				addChallenge(user, opponent, stem, time_stamp, distance, attempts, limit, score, points, bonus,
					label, status, progress, note, povLat,povLon,ucIntTemp,bcTemp,pressure,humidity,elevation,barCompass,batteryChargeStart);
			}
		}
	}

	//LOGGING EVERY MILESTONE ATTEMPT
	final String buildAttemptLog(String stem, long startMilli, String opponent, float distance_thrown, int attempt)
	{
		outputBuffer.setLength(0);
		matchCursor = this.head;
		// Each matching challenge is updated by recordAttempt, so this call changes status and
		// score as well as building the log. Lines from several matches are concatenated.
		while(matchCursor != null)
		{
			if( (matchCursor.timestamp == startMilli)
				    && (matchCursor.stem.equals( stem))
				    && (matchCursor.opponent.equals( opponent) ))
			{
				outputBuffer.append(matchCursor.recordAttempt( distance_thrown, attempt));
			}
			matchCursor= matchCursor.next;
		}// END-MATCH-THING
		return outputBuffer.toString();
	}

	String recordFinalResult(String currentFullCsv, float[] finalRecord)
	{
		// currentFullCsv is a file path whose content is read as one record and needs at least 23
		// comma fields.
		String[] columns = AppPaths.readFileContent(currentFullCsv).split(",");

		// finalRecord holds two triples, and the record wins when entries 3 to 5 sum to at least
		// entries 0 to 2. A tie counts as a win: {2,3,1,4,1,1} gives 6 against 6 and CLOSED_WON.
		GameEnums.ChallengeStatus status = finalRecord[3] + finalRecord[4] + finalRecord[5] >= finalRecord[0]+finalRecord[1]+finalRecord[2]
			? GameEnums.ChallengeStatus.CLOSED_WON : GameEnums.ChallengeStatus.CLOSED_LOST;

		// Copies the record with score, points and bonus replaced by finalRecord[3] to [5] and the
		// status replaced by the computed one.
		outputBuffer.setLength(0);
		outputBuffer.append(columns[0])
			.append(",").append(columns[1])
			.append(",").append(columns[2])
			.append(",").append(columns[3])
			.append(",").append(columns[4])
			.append(",").append(columns[5])
			.append(",").append(columns[6])
			.append(",").append(finalRecord[3]) //score
			.append(",").append(finalRecord[4]) //points
			.append(",").append(finalRecord[5]) //bonus
			.append(",").append(columns[10])
			.append(",").append(status)
			.append(",").append(columns[12])
			.append(",").append(columns[13])
			.append(",").append(columns[14])
			.append(",").append(columns[15])
			.append(",").append(columns[16])
			.append(",").append(columns[17])
			.append(",").append(columns[18])
			.append(",").append(columns[19])
			.append(",").append(columns[20])
			.append(",").append(columns[21])
			.append(",").append(columns[22])
			.append(",");


		//REWRITE FILE
		File path_dir = new File(
			AppPaths.basePath, "/stage/chal/" + AppPaths.formatDate(columns[2]));
		// The file is named by the stem field and overwritten with this single record, so anything
		// else it held is dropped.
		path_dir.mkdirs();
		try
		{
			currentStream = new FileOutputStream(new File(path_dir, columns[2] + ".txt"));
			currentStream.write(outputBuffer.toString().getBytes());
			currentStream.close();
		}
		catch (Exception e) {
			closeQuietly(currentStream);
			Log.i(
				"|ChallengeList| File2Record() " + AppPaths.basePath,
				"could not write new challenge file to " + path_dir
			);
		}
		// The result is always an empty string; the work is the file write.
		return "";
	}
	/**
	 * Scratch label for formatChallenges, static like the other labels.
	 */
	private static String attemptLabel;

	private static void closeQuietly(FileOutputStream s)
	{
		// Closes a stream after a failed write; errors while closing are ignored.
		if (s == null) { return; }
		try { s.close(); } catch (Exception ignored) { }
	}

	final boolean hasChallenge(String stem, Long tempStartMilli, String opponent)
	{
		// Uses the same key as buildActiveList but accepts any status. tempStartMilli is unboxed
		// for the comparison, so a null argument throws NullPointerException once the list is
		// non-empty.
		cursor = this.head;
		while(cursor != null)
		{
			if( (cursor.timestamp == tempStartMilli)
			    && (cursor.stem.equals( stem))
			    && (cursor.opponent.equals( opponent) ))
			{
				return true;
			}
			cursor= cursor.next;
		}

		return false;
	}
}
