package com.lanvirel.jumpskunk;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Level records form a linked list whose head is the newest; older records are reached through
 * prev. Several fields are static and shared by every instance, and lookups leave their results in
 * them.
 */
final class RecordList {

   final class LevelRecord {

      long id = 0;
      String key = "";
      long time = 0;
      String path = null;
      LevelRecord prev = null;
      LevelRecord next = null;

      /**
       * The key must strip to at least two characters, all but the last two digits, or substring
       * or Long.parseLong throws. Lengths other than 14 or 15 are kept unpadded.
       */
      LevelRecord(String k) {
         key = k.replace("/", "");
         key = key.replace(".", "");
         // textLength is the shared static field, so it holds the length of whichever key was
         // handled last.
         textLength = key.length();
         // short keys are left-padded with zeros to 16 characters
         if (textLength == 15) {
            key = "0" + key;
         } else if (textLength == 14) {
            key = "00" + key;
         }

         id = Long.parseLong(
            key.substring(0, (textLength - 2)));

      }

      LevelRecord(String ky, String na, String nm, int score, float value, float weight, int level){
         key = ky.replace(".", "");
         key = key.replace("/", "");
         prev = null;
         next = null;
         textLength = key.length();
         id = Long.parseLong(
            key.substring(0, (textLength - 2)));
         if (textLength == 15) {
            key = "0" + key;
         } else if (textLength == 14) {
            key = "00" + key;
         }

         ScoreEntry entry = getOrAddEntry(na, nm, score, weight, level, value, 555);
         entry.score = score;
         entry.value = value;

      }

      int changed = 0;
      int entryCount = 0;
      ScoreEntry bestEntry = null;
      ScoreEntry entries = null;

      ScoreEntry addEntry(ScoreEntry z) {

         ScoreEntry e = null;

         e = entries;
         z.next = e;
         z.prev = null;
         entries = z;

         if (e != null) {
            e.prev = z;
         }

         return z;
      }

      /**
       * Matches on name and also requires a non-null key; null when xid is null or nothing
       * matches. The result is also left in scratchEntry.
       */
      ScoreEntry findEntry(String xid) {

         scratchEntry = entries;
         while (scratchEntry != null) {

            if ((xid != null) && (scratchEntry != null)
                    && (scratchEntry.key != null)
                    && scratchEntry.name.equals(xid)) {
               break;
            }
            scratchEntry = scratchEntry.next;
         }
         return scratchEntry;
      }

      ScoreEntry findEntryByName(String nm) {

         scratchEntry = entries;
         while (scratchEntry != null) {

            if ((nm != null) && (scratchEntry != null)
                    && (scratchEntry.name != null)
                    && scratchEntry.name.equals(nm)) {
               break;
            }
            scratchEntry = scratchEntry.next;
         }
         return scratchEntry;
      }

      /**
       * Returns the entry with this name, creating one with added = 1 if none exists. A nonzero
       * last becomes its stamp. For level 1 the value follows aar; otherwise a nonzero color
       * replaces it and 0 keeps the old value.
       */
      ScoreEntry getOrAddEntry(String key, String name,
                                int score, float aar, int level, float color, long last) {
         String k = key;
         String n = name;
         int s = score;
         float w = aar;

         ScoreEntry p = null;

         cursor = null;
         p = findEntry(n);
         if (p == null) {
            p = new ScoreEntry(k, n, s, w, level);
            p.added = 1;

            if (head != null) {
               p.next = entries;
            }
            entries = p;

         }

         if (last != 0) {
            p.stamp = last;
         }

         if (level == 1) {
            p.value = w;
         } else {
            if (color != 0) {
               p.value = color;
            }
         }

         return p;

      }

      /**
       * Score and weight only ever rise. Level rises only together with a higher weight, and only
       * a higher weight returns true, so a better score alone reports no change.
       */
      boolean updateEntry(int s, float aar, int l, String k, String n) {
         boolean flag = false;

         int l2 = l;
         ScoreEntry p = getOrAddEntry(k, n, s, aar, l, 0, 444);
         if (s > p.score) {
            p.score = s;
         }

         if (aar > p.weight) {
            p.weight = aar;
            if (l2 > p.level) {
               p.level = l2;
            }
            flag = true;
         }

         return flag;
      }

      /**
       * Largest value above 0; ties keep the first met, null when none is positive. The maximum is
       * left in the shared bestValue.
       */
      ScoreEntry findBestValue() {

         float previous = 0;
         ScoreEntry prev = entries;
         ScoreEntry entry = null;
         bestValue = 0;
         while (prev != null) {
            previous = bestValue;
            if (previous < prev.value) {
               bestValue = prev.value;
               entry = prev;
            }
            prev = prev.next;
         }

         return entry;

      }

      /**
       * Same scan over weight, also counting entries into count; unique is true only when the
       * level holds one entry.
       */
      ScoreEntry findBestMeasured() {
         ScoreEntry entry = entries;
         bestValue = 0;
         bestEntry = null;
         count = 0;

         while (entry != null) {
            if (bestValue < entry.weight) {
               bestValue = entry.weight;
               bestEntry = entry;
            }

            count++;
            entry = entry.next;
         }

         if (bestEntry != null) {

            if (count == 1) {
               bestEntry.unique = true;
            } else {
               bestEntry.unique = false;
            }

         }

         return bestEntry;

      }

   }

   final class ScoreEntry {

      long stamp = 0;
      int score = 0;
      float weight = 0;
      float value = 0;
      Sample samples = null;
      Sample sampleTail = null;
      Sample lastSample = null;
      Sample sampleCursor = null;
      ScoreEntry next = null;
      ScoreEntry prev = null;
      int added = 0;
      String key = null;
      String name;
      boolean unique = false;
      int level = 0;

      ScoreEntry(String k, String n, int s) {
         name = n;
         key = k;
         score = s;
      }

      ScoreEntry(String k, String n, int s, float w, int l) {
         name = n;
         key = k;
         weight = w;
         level = l;
         score = s;
         if (level == 1) {
            value = w;
         } else {
            value = 0;
         }

      }

      final class Sample{
          Sample prev;
          Sample next;
          public final int level;
          final float value;

          Sample(int l, float v) {
              level = l;
              value = v;
          }
      }

      void addSample(int l, float v) {
         Sample current = null;

         if (samples != null) {
            current = samples;
            sampleTail = samples;
            while (current != null) {
               sampleTail = current;
               current = current.next;
            }
            sampleTail.next = new Sample(l, v);
         } else {
            samples = new Sample(l, v);
            samples.next = null;
            samples.prev = null;
         }

      }

      // Appends only if v is above every stored value and no stored sample
      // shares its level or its whole-number value.
      void addSampleSorted(int l, float v) {

         Sample z = samples;

         if (z != null) {

            sampleTail = z;
            while (sampleTail != null) {

               if (v <= sampleTail.value) {
                  break;
               }
               if ((sampleTail.level == l) || ((int) sampleTail.value == (int) v)) {
                  break;
               }
               if (sampleTail.next == null) {
                  sampleTail.next = new Sample(l, v);
                  break;
               }
               sampleTail = sampleTail.next;

            }

         } else {
            z = new Sample(l, v);
            samples = z;
            samples.next = null;
            samples.prev = null;
         }

      }

      /**
       * Prefers the first sample, in list order, with level at most l and value at least v; else
       * the first with level at most l; else null.
       */
      Sample findSample(int l, float v) {

         lastSample = null;
         sampleCursor = samples;
         Sample s = null;
         while (sampleCursor != null) {
            if (sampleCursor.level <= l) {
               if (sampleCursor.value >= v) {
                  s = sampleCursor;
                  break;
               }
            }
            sampleCursor = sampleCursor.next;
         }

         if (s == null) {
            sampleCursor = samples;
            while (sampleCursor != null) {
               if (sampleCursor.level <= l) {
                  s = sampleCursor;
                  break;
               }
               sampleCursor = sampleCursor.next;
            }
         }

         return s;

      }
   }

   static final StringBuilder buffer = new StringBuilder();
   static ScoreEntry scratchEntry = null;
   private static int textLength = 0;

   static int index = 0;
   private static float bestValue = 0;
   static int count = 0;

   LevelRecord head = null;
   LevelRecord tail = null;
   LevelRecord lastFound = null;
   LevelRecord cursor = null;


    /**
     * Reads basePath/stage (or /del when deleted) /formatDate(key)/key.txt and pushes it as the
     * new head; the id comes from the key, not the id argument.
     */
    final LevelRecord loadStage(String key, long id, Boolean deleted) {

      LevelRecord entry = null;

      String path
              = (deleted == false ? AppPaths.basePath + "/stage/"
              : AppPaths.basePath + "/del/") + AppPaths.formatDate(key) + "/"
              + key + ".txt";

      String[] split = AppPaths.readSplitFileAt(path, "\n");
      entry = new LevelRecord(key);
      entry.prev = head;
      entry.next = null;
      head = entry;
      entry.path = path;
      if (entry.prev != null) {
         entry.prev.next = entry;
      }

      String[] segments = null;
      // the first line is the header, every further line is one score entry
      for (lineIndex = 1; lineIndex < split.length; lineIndex++) {
         segments = split[lineIndex].split(",");
         // Lines with five or more fields hold key, name, score, then level/value pairs from field
         // 3. Value is read from field 4 and level and weight from the last two fields, so they
         // come from the first and last pair. E.g. "k,n,10,2,0.5,3,1.5" gives value 0.5, level 3,
         // weight 1.5 and samples (2,0.5),(3,1.5). The fields after the score must form whole
         // pairs, or segments[index + 1] throws.
         if (segments.length > 4) {
            ScoreEntry record
                    = new ScoreEntry(segments[0], segments[1],
                    (int) Integer.parseInt(segments[2]));
            record.value = Float.parseFloat(segments[4]);
            record.level = Integer.parseInt(segments[(segments.length - 2)]);
            record.weight = Float.parseFloat(segments[(segments.length - 1)]);

            index = 3;
            for (; index < segments.length;
                 index = (index + 2)) {
               record.addSample(Integer.parseInt(segments[index]),
                       Float.parseFloat(segments[(index + 1)]));
            }
            entry.addEntry(record);
            entry.entryCount++;
         }
      }

      return entry;

   }

   static int lineIndex = 0;

   /**
    * Pads like the constructor but does not strip "/" or ".", then searches from head back through
    * prev.
    */
   final LevelRecord findRecord(String key, long id) {
      textLength = key.length();
      if ((textLength == 15)) {
         key = "0" + key;
      } else if ((textLength == 14) ) {
         key = "00" + key;
      }

      cursor = head;
      while (cursor != null) {

         if (cursor.id == id && cursor.key.equals(key)) {
            break;
         }
         cursor = cursor.prev;
      }
      return cursor;

   }

   /**
    * No padding: key must already be in stored form.
    */
   final LevelRecord findRecordExact(String key, long id) {
      LevelRecord record = head;
      while (record != null) {
         if (record.id == id && record.key.equals(key)) {
            break;
         }
         record = record.prev;
      }
      return record;
   }

   /**
    * Writes nothing when no record matches. The header holds the name, the name less its last two
    * characters, those two singly, then the edge values; "12345678901234" gives
    * "12345678901234,123456789012,3,4,...".
    */
   final void saveRecord(String file, long id, int level, float lam){
      LevelRecord entry = null;
      StringBuilder buffer = null;

      buffer = RecordList.buffer;

      entry = findRecord(file, id);
      if (entry != null) {
         buffer.setLength(0);
         textLength = file.length();
         buffer.append(file + "," + file.substring(0, (textLength - 2)) + ","
                 + file.substring((textLength - 2), (textLength - 1)) + ","
                 + file.substring((textLength - 1), textLength) + ","
                 + VertexUtil.edgeC[0] + "," + VertexUtil.edgeC[1] + ","
                 + VertexUtil.edgeC[2] + "," + VertexUtil.edgeB[0] + ","
                 + VertexUtil.edgeB[1] + "," + VertexUtil.edgeB[2] + ","
                 + VertexUtil.edgeB[3] + "," + VertexUtil.edgeB[4] + ","
                 + VertexUtil.edgeB[5] + "," + "\n");
         ScoreEntry record = entry.entries;
         while (record != null) {
            buffer.append(record.key + "," + record.name + ","
                    + record.score);

            // An entry without samples is given its own level and weight as its single pair, so
            // loadStage still finds a level and weight at the end of the line.
            if ((record.samples == null)) {
               buffer.append("," + record.level + "," + record.weight);
            }

            record.sampleTail = record.samples;
            while (record.sampleTail != null) {
               buffer.append("," + record.sampleTail.level + ","
                       + record.sampleTail.value);
               record.sampleTail = record.sampleTail.next;
            }
            buffer.append("\n");
            record = record.next;
         }

         // Padding happens after the header is built, so only the file name and directory use the
         // 16-character form.
         textLength = file.length();
         if (textLength == 15) {
            file = "0" + file;
         } else if (textLength == 14) {
            file = "00" + file;
         }

         File path = new File(AppPaths.basePath, "/stage/" + AppPaths.formatDate(file));
         path.mkdirs();
         try (FileOutputStream outStream = new FileOutputStream(new File(path, file + ".txt"))) {
            outStream.write(buffer.toString().getBytes());
         } catch (Exception e) {
            Log.i("|RecordList| File2Record() " + AppPaths.basePath,
                    "could not write bestX to " + path);
         }

      }

   }

   /**
    * changed is 1 only when the weight rose. A new level gets score 1, level 1, and weight as both
    * value and weight. time updates only for nonzero last.
    */
   LevelRecord updateRecord(String level, long seed, int score, float weight, int tag, String entryName, String playerName, long last) {
      LevelRecord DEFAULTFOUND = null;
      cursor = null;

      DEFAULTFOUND = findRecord(level, seed);
      if (DEFAULTFOUND != null) {
         if ((DEFAULTFOUND.updateEntry(score, weight, tag, entryName,
                 playerName))) {
            DEFAULTFOUND.changed = 1;
         } else {
            DEFAULTFOUND.changed = 0;
         }
      } else {
         DEFAULTFOUND = new LevelRecord(level, entryName, playerName,
                 1, weight, weight, 1);
         DEFAULTFOUND.changed = 1;
         if (head != null) {
            DEFAULTFOUND.prev = head;
         }
         head = DEFAULTFOUND;
      }

      if (last != 0) {
         DEFAULTFOUND.time = last;
      }

      return DEFAULTFOUND;

   }

   /**
    * 0 when the level or player is missing.
    */
   final int getScore(String name, long id, String player) {

      LevelRecord entry = findRecord(name, id);
      ScoreEntry match = null;
      int score = 0;
      if ((entry != null)) {
         match = entry.findEntry(player);
         if (match != null) {
            score = match.score;
         }
      }

      return score;

   }

   final ScoreEntry findScoreEntry(String id, long age, String name) {
      LevelRecord level = findRecordExact(id, age);
      if (level == null) {
         return null;
      }
      ScoreEntry entry = level.findEntryByName(name);
      return entry;

   }

}
