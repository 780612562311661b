package com.lanvirel.jumpskunk;

import android.util.Log;

/**
 * Keeps high-score and time lists, plus a chain of per-level score records linked through prev and
 * next.
 */
public class ScoreStore {

	//**************************************************************************
	//                   C L A S S     M E M B E R S
	//**************************************************************************

	static	Top5List	bestList;
	static	Top5List	parsedList;

	static	Top5List	levelList;
	static	Top5List.Top5Entry	spareEntry;

	/**
	 * Parses records of four comma-separated fields (name, tag, score, rank) into list. Returns
	 * false when the string is unchanged or both strings are null. A trailing group of fewer than
	 * four fields is skipped because the loop stops at length - 3. A non-numeric score or rank
	 * throws NumberFormatException.
	 */
	static final
	boolean	loadScores(String oldDataS, String newDataS, Top5List list) {

		String[]	parsed;
		int		i;

		if (oldDataS != null) {
			// A non-null old string with a null new string reports a change but leaves list
			// untouched.
			if (oldDataS.equals(newDataS)) return false;
			if (newDataS != null) {
				// recalculate the list if the string has changed.
				parsed = newDataS.split(",");
				for (i=0; i<parsed.length - 3; i += 4) {
					list.insertEntry(parsed[i], parsed[i+1], Float.valueOf(parsed[i+2]), Integer.valueOf(parsed[i+3]), 10, true);
					// insertEntry only checks the entry just above its slot, so the same name can
					// appear twice; this keeps the first, best-placed copy and unlinks later ones.
					list.removeEntry(parsed[i]);
				}
			}
			return true;
		}
		if (newDataS != null) {
			// create the list if the data isn't blank.
			parsed = newDataS.split(",");
			for (i=0; i<parsed.length - 3; i += 4) {
				list.insertEntry(parsed[i], parsed[i+1], Float.valueOf(parsed[i+2]), Integer.valueOf(parsed[i+3]), 10, true);
				list.removeEntry(parsed[i]);
			}
			return true;
		}
		return false;
	}


	/**
	 * Same as loadScores for records of three fields (name, tag, value), which is the format
	 * serializeBasic writes.
	 */
	static final
	boolean	loadTimes(String oldDataS, String newDataS, Top5List list) {

		String[]	parsed;
		int		i;

		if (oldDataS != null) {
			if (oldDataS.equals(newDataS)) return false;
			if (newDataS != null) {
				// recalculate the list if the string has changed.
				parsed = newDataS.split(",");
				for (i=0; i<parsed.length - 2; i += 3) {
					list.insertOrdered(parsed[i], parsed[i+1], Float.valueOf(parsed[i+2]), 10, true);
					list.removeEntry(parsed[i]);
				}
			}
			return true;
		}
		if (newDataS != null) {
			// create the list if the data isn't blank.
			parsed = newDataS.split(",");
			for (i=0; i<parsed.length - 2; i += 3) {
				// insertOrdered refuses a name already in a non-empty list, so no duplicate pass
				// follows here.
				list.insertOrdered(parsed[i], parsed[i+1], Float.valueOf(parsed[i+2]), 10, true);
			}
			return true;
		}
		return false;
	}


	/**
	 * Replaces parsedList, leaving it null for null input. Records are appended in string order
	 * without sorting.
	 */
	final
	void	loadBestScores(String best_sS) {

		String[]	parsed;

		parsedList = null;
		if (best_sS != null) {
			parsedList = new Top5List();
			parsed = best_sS.split(",");

			for(int i=0; i<parsed.length - 3; i += 4) {
				parsedList.addEntry(parsed[i], parsed[i+1], Float.valueOf(parsed[i+2]), Integer.valueOf(parsed[i+3]));
			}
		}
	}


	//**************************************************************************
	//                       C L A S S   M E M B E R S
	//**************************************************************************

	StringBuilder builder = new StringBuilder();

	/**
	 * headNode is the newest level; prev leads to older levels and next back toward newer ones.
	 */
	LevelScores		headNode;
	LevelScores		cursorNode;
	LevelScores		lastNode;

	LevelScores		currentNode;


	//**************************************************************************
	//                E X T E R N A L   M E T H O D S   ( A P I )
	//**************************************************************************

	LevelScores		addLevel(long key, boolean conditional) {

		LevelScores	newLevel;			//set in addLevel

		if (conditional == true) {
			// if node exists then return it
			cursorNode = findLevel(key, false);
			if (cursorNode != null) return cursorNode;
		}
		newLevel = new LevelScores(key);
		newLevel.prev = headNode;
		// cater for first node insertion
		if (newLevel.prev != null) newLevel.prev.next = newLevel;
		newLevel.next = null;
		headNode = newLevel;
		cursorNode = headNode;
		return newLevel;
	}


	/**
	 * Searches from newest to oldest. When insert is true and nothing matched, addLevel is called
	 * unconditionally because the search has just failed.
	 */
	final
	LevelScores	findLevel(long key, boolean insert) {

		cursorNode = headNode;
		//for each of all the levels
		while(cursorNode != null) {
			// does this level match the key?
			if (cursorNode.key == key) return cursorNode;
			cursorNode = cursorNode.prev;
		}

		// didn't find a level with the specified key.
		// if we want to insert a node for this level, do so.
		if (insert == true) {
			return addLevel(key, false);
		}
		return null;
	}


	//**************************************************************************
	//                   I N N E R   C L A S S E S
	//**************************************************************************

	public
	class LevelScores {

		LevelScores prev = null;
		LevelScores next = null;

		String	raw;
		String[]	parts;
		Top5List	current;
		long	timestamp;
		long	key;

		String	textS;
		String	textT;
		String	textR;

		String	dataA;
		String	dataB;
		String	dataC;

		Top5List	listA;
		Top5List	listB;
		Top5List	listC;

		Top5List	listD;
		Top5List	listE;
		Top5List	listF;

		Top5List	selected;
		Top5List	lastPicked;

		//**************************************************************************
		//                      C L A S S   C O N S T R U C T O R
		//**************************************************************************

		LevelScores(long key) {
			this.key = key;
			listA = new Top5List();
			listB = new Top5List();
			listC = new Top5List();
			listD = new Top5List();
			listE = new Top5List();
			listF = new Top5List();
		}


		/**
		 * wep is expected as 1, 2 or 3; any other value keeps raw and current from the previous
		 * call.
		 */
		final
		void	loadList(int wep) {

			if (wep == 1) {
				raw = dataA;
				current = listA;
			} else if (wep == 2) {
				raw = dataB;
				current = listB;
			} else if (wep == 3) {
				raw = dataC;
				current = listC;
			}

			// ensure that the list is filled.
			if (raw!=null) {
				// addEntry appends without checking for duplicates, so this must only run on an
				// empty list.
				parts = raw.split(",");

				for(int j=0; j<parts.length-3; j += 4) {
					current.addEntry(parts[j], parts[j+1], Float.valueOf(parts[j+2]), Integer.valueOf(parts[j+3]));
				}
			} else {
				// Null data empties the list by dropping its head.
				current.head = null;
			}
		}


		/**
		 * Reloads only empty lists, so repeated calls do not duplicate entries. A string with no
		 * complete record leaves its list empty and is parsed again on every call.
		 */
		final
		void	ensureLoaded() {
			// ensure that the list is filled.
			if (listA.head == null) loadList(1);
			if (listB.head == null) loadList(2);
			if (listC.head == null) loadList(3);
		}


		final
		Top5List	listByName(String listNameS) {

			// "a" and "b" pick listD and listE; any other name picks listF. A null name throws.
			if (listNameS.equals("a")) return (lastPicked = listD);
			if (listNameS.equals("b")) return (lastPicked = listE);
			return (lastPicked = listF);
		}


		final
		Top5List	listByIndex(int listNum) {

			if (listNum == 1) return (lastPicked = listD);
			if (listNum == 2) return (lastPicked = listE);
			return (lastPicked = listF);
		}


		final
		Top5List	selectByName(String listNameS) {

			if (listNameS.equals("a")) return (selected = listA);
			if (listNameS.equals("b")) return (selected = listB);
			return (selected = listC);
		}


		final
		Top5List	selectByIndex(int listNum) {

			if (listNum == 1) return (selected = listA);
			if (listNum == 2) return (selected = listB);
			return (selected = listC);
		}
	}

	/**
	 * Doubly linked list kept best first. minScore and minRank hold the 10th entry's values, or 0
	 * with fewer than 10 entries.
	 */
	public
	class Top5List {


		public
		class Top5Entry {

			Top5Entry next = null;
			Top5Entry prev = null;

			String	name;
			String	tag;
			float	score;
			/**
			 * Tie-breaker in insertEntry: with equal scores the lower rank sorts first.
			 */
			int		rank;

			Top5Entry(String nameS, String skinS, float amount) {
				name = nameS;
				tag = skinS;
				score = amount;
			}

			Top5Entry(String nameS, String skinS, float amount, int rank) {
				name = nameS;
				tag = skinS;
				score = amount;
				this.rank = rank;
			}
		}

		//**************************************************************************
		//                       C L A S S   M E M B E R S
		//**************************************************************************
		Top5Entry head = null;
		Top5Entry tail = null;
		/**
		 * cursor, tail and size are scratch state reused by every method; tail is not always the
		 * last node, and size is not the list length between calls.
		 */
		Top5Entry cursor = null;

		Top5Entry printCursor;
		Top5Entry removedNode;

		int		size = 0;
		int		maxSize = 0;

		float	minScore;
		int		minRank;

		boolean dirty;


		//**************************************************************************
		//            E X T E R N A L   M E T H O D S   ( A P I )
		//**************************************************************************


		final	//returns true if the named entry is at least as good as the given score and time.
		boolean	isWithin(String findName, float findScore, float playerTime) {

			if (findName == null) return false;

			cursor = head;
			while(cursor != null) {
				if (findName.equals(cursor.name)) {
					if ((findScore > cursor.score) || ((findScore == cursor.score) && (playerTime < cursor.rank)))  return false;
					return true;
				}
				cursor = cursor.next;
			}
			return false;
		}


		final
		boolean	contains(String findName) {
			cursor = head;
			while(cursor != null) {
				if (findName.equals(cursor.name)) return true;
				cursor = cursor.next;
			}
			return false;
		}


		final	// append the entry to the end of the list. Used for initialising the list.
		boolean	addEntry(String nameS, String skinS, float score, int value) {

			Top5Entry	newEntry;

			size = 1;
			newEntry = new Top5Entry(nameS, skinS, score, value);
			cursor = newEntry;

			if (head == null) {

				//first entry
				head = newEntry;
				newEntry.prev = null;
				newEntry.next = null;
				minScore = 0;
				minRank = 0;

				return true;
			} else {

				tail = head;
				while(tail != null) {
					if (tail.next == null) {
						cursor.prev = tail;
						cursor.next = null;
						tail.next = cursor;                                                                          //add on to tail
						minRank = value;
						minScore = score;
						return true;
					} else {
						tail = tail.next;
					}
				}
			}

			return false;
		}


		// inserts the entry in descending value order, unless the name is already listed.
		final
		boolean	insertOrdered(String nameS, String skinS, float value, int maxItems, boolean updateOwn) {

			Top5Entry	newEntry;

			dirty = false;
			size = 0;
			newEntry = null;

			if (head == null) {

				//first entry
				head = new Top5Entry(nameS, skinS, value);
				newEntry = head;

				head.next = null;
				head.prev = null;
				minScore = 0;
				minRank = 0;

				return true;
			} else {
				// test does this name exist?
				tail = head;
				while(tail != null) {
					if (tail.name.equals(nameS)) {
						// get out of here, we've already done the score.
						return false;
					}
					tail = tail.next;
				}

				tail = head;
				while(tail != null) {
					// if this value is better than the currently scanned value we want to insert it before
					if (value > tail.score) {
						if (tail.prev != null) {
							if ((tail.prev.name.equals(nameS))) {
								return false;
							}
						}

						// swap them over
						newEntry = new Top5Entry(nameS, skinS, value);
						cursor = newEntry;

						// there will be a tail so we'll add before it
						cursor.next = tail;
						cursor.prev = tail.prev;
						tail.prev = cursor;
						if (cursor.prev != null) {
							cursor.prev.next = cursor;
						} else {
							head = cursor;
						}

						if (size < maxItems) {
							updateMinScore();
							return true;
						}
						return false;
					}
					if ((tail.next == null) && (tail.name.equals(nameS) == false)) {
						// so we drop through here and append to the end
						newEntry = new Top5Entry(nameS, skinS, value);
						cursor = newEntry;
						newEntry.prev = tail;
						tail.next = newEntry;
						minScore = value;
						updateMinScore();
						return true;
					}
					size += 1;
					tail = tail.next;
				}
			}
			return false;
		}


		final	// insert in the best score order.
		boolean	insertEntry(String nameS, String skinS, float score, int value, int maxItems, boolean newOnly) {

			Top5Entry	newEntry;

			dirty = false;
			size = 0;
			newEntry = null;

			if (head == null) {

				//first entry
				head = new Top5Entry(nameS, skinS, score, value);
				newEntry = head;
				head.next = null;
				head.prev = null;
				minScore = 0;
				minRank = 0;

				return true;
			} else {

				tail = head;
				while(tail != null) {

					if ((score > tail.score) || ((score == tail.score) && (value < tail.rank))) {

						// test one above me
						if ((tail.prev == null) || (tail.prev.name.equals(nameS) == false) || ((newOnly == false) && (tail.prev.rank != value))) {
							// swap them over
							newEntry = new Top5Entry(nameS, skinS, score, value);
							cursor = newEntry;

							// there will be a tail so we'll add before it
							cursor.next = tail;
							cursor.prev = tail.prev;
							tail.prev = cursor;
							if (cursor.prev != null) {
								cursor.prev.next = cursor;
							} else {
								head = cursor;
							}

							// At position maxItems or later the node is still linked, but false is
							// returned and the minimum is not recomputed.
							if (size < maxItems) {
								recomputeMin();
								return true;
							}
						}
						return false;
					}
					// If the last entry has the same name and the same rule blocks it, the loop
					// ends and false is returned.
					if ((tail.next == null) && ((tail.name.equals(nameS) == false) || ((newOnly == false) && (tail.rank != value)))) {

						// so we drop through here and append to the end
						newEntry = new Top5Entry(nameS, skinS, score, value);
						cursor = newEntry;

						minScore = score;
						minRank = value;
						cursor.prev = tail;
						tail.next = newEntry;
						recomputeMin();
						return true;
					}
					size += 1;
					tail = tail.next;
				}
			}
			return false;
		}


		final // creates a comma delimited string of the first entries.
		String serialize(int counter) {

			builder.setLength(0);
			size = 1;
			cursor = head;
			while(cursor != null) {
				builder.append(cursor.name).append(",").append(cursor.tag).append(",").append(cursor.score).append(",").append(cursor.rank).append(",");
				if (size == counter) {
					break;
				} else {
					size+=1;
					cursor = cursor.next;
				}
			}

			return builder.toString();
		}


		final
		String serializeBasic(int counter) {

			builder.setLength(0);
			size = 1;
			cursor = head;
			while(cursor != null) {
				builder.append(cursor.name).append(",").append(cursor.tag).append(",").append(cursor.score).append(",");
				if (size == counter) {
					break;
				} else {
					size += 1;
					cursor = cursor.next;
				}
			}
			return builder.toString();
		}


		// removes later duplicates of the specified entry from the list
		final
		void	removeEntry(String removeName) {

			size = 0;

			tail = head;
			while(tail != null) {

				if (tail.name.equals(removeName)) {
					size += 1;
					if (size > 1) {
						removedNode = tail;
						// tail.prev is non-null here because an earlier match exists.
						tail.prev.next = tail.next;
						if (tail.next != null) {
							tail.next.prev = tail.prev;
							// Stepping back lets tail.next advance to the node after the removed
							// one. When the removed node was last, tail.next is already null and
							// the walk ends.
							tail = tail.prev;
						}
					}
				}
				tail = tail.next;
			}
		}


		final
		void	printList2(String description) {

			// used in debugging
			Log.e("|Top5List|", "printList() " + description + " -------------------------------------------------- min:" + minScore + "/" + minRank);
			printCursor = head;
			while(printCursor != null) {
				Log.e("|Top5List|", "printList()     " + printCursor.name + "     " + printCursor.tag + "    " + printCursor.score + "  " + printCursor.score + "       " + printCursor.rank);
				printCursor = printCursor.next;
			}
		}


		/**
		 * Always uses the 10th entry, whatever maxItems was passed to the insert.
		 */
		final
		void	recomputeMin() {

			size = 1;
			minScore = 0;
			minRank = 0;
			tail = head;
			while(tail != null) {
				if (size == 10) {
					minScore = tail.score;
					minRank = tail.rank;
					return;
				} else {
					size += 1;
					tail = tail.next;
				}
			}
		}


		/**
		 * Like recomputeMin, but minRank is left as it was.
		 */
		final
		void updateMinScore() {

			size = 1;
			minScore = 0;
			tail = head;
			while(tail != null) {
				if (size == 10) {
					minScore = tail.score;
					return;
				} else {
					size += 1;
					tail = tail.next;
				}
			}
		}
	}
}
