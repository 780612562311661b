/*
 * Builds a list of stage records from best-score files under AppPaths.basePath + "/stage/".
 * scanStages walks three directory levels below that folder and reads each .txt file it finds at
 * the fourth level. For each file it picks the line with the highest last field and writes one
 * 16-field, comma-terminated record, all gathered in one string. parseEntries splits such a string
 * back into records and appends them to a singly linked list held in first and last, which entryAt
 * reads by position. Scan results live in static fields shared by every instance, and loop
 * counters live in instance fields.
 */
package com.lanvirel.jumpskunk;

import java.io.File;
import java.util.Arrays;

public class StageCatalog {
    private static String currentPath = "", stageName, fileName  = "";
    private static String bestName  = "", bestTime = "", bestTrack = "";
    /**
     * The tries of the best line (its third field), which the load list shows.
     */
    private static String bestTries = "";
    private static float bestScore;
    int fileIndex, dirIndex, stageDirIndex, subDirIndex, lineIndex, lineCount, entryCount;
    boolean dirty = false;
    StringBuilder output, row;
    StageRecord first = null;
    StageRecord last;

    public final class StageRecord {
        StageRecord next = null;
        StageRecord prev = null;
        GameEnums.ChallengeStatus status;
        String trackName, realName, nickName, mode;
        float bonus, score, distance, speed, time, rotation, offsetX, offsetY, scaleX, scaleY;
        int type, index, attempts;

        /**
         * Arguments follow the record's field order: offsetX, scaleX, offsetY, scaleY. Each record
         * starts at index 0 with status NONE.
         */
        StageRecord(String trackName, String nickName, String realName, float score, int type, String mode, int attempts, float distance, float time, float speed, float rotation, float offsetX, float scaleX, float offsetY, float scaleY, float bonus) {
            this.index = 0;
            this.status = GameEnums.ChallengeStatus.NONE;
            this.realName = realName;
            this.type = type;
            this.mode = mode;
            this.attempts = attempts;
            this.distance = distance;
            this.speed = speed;
            this.time = time;
            this.score = score;
            this.nickName = nickName;
            this.trackName = trackName;

            // Type -10 entries ignore the transform and bonus passed in: rotation and bonus become
            // 1, and the offsets and scales become 0.
            if (type != -10) {
                this.rotation = rotation;
                this.offsetX = offsetX;
                this.offsetY = offsetY;
                this.scaleX = scaleX;
                this.scaleY = scaleY;
            } else {
                bonus = 1.0f;
                this.rotation = 1.0f;
                this.offsetX = 0.0f;
                this.offsetY = 0.0f;
                this.scaleX = 0.0f;
                this.scaleY = 0.0f;
            }

            this.bonus = bonus;
        }
    }

    StageCatalog() {
        output = new StringBuilder();
        row = new StringBuilder();
    }

    /**
     * Appends at the tail in constant time. A null first marks an empty list, and last is read
     * only once first is set.
     */
    final StageRecord addEntry(String trackName, String nickName, String realName, float score, int type, String mode, int attempts, float distance, float time, float speed, float rotation, float offsetX, float scaleX, float offsetY, float scaleY, float bonus){
        final StageRecord record = new StageRecord(trackName, nickName, realName, score, type, mode, attempts, distance, time, speed, rotation, offsetX, scaleX, offsetY, scaleY, bonus);

        if (first != null) {
            last.next = record;
        } else {
            first = record;
        }

        last = record;
        entryCount++;

        return record;
    }

    /**
     * Walks from the head, so a lookup costs i steps; returns null when i is negative or not below
     * the list length.
     */
    StageRecord entryAt(int i){
        StageRecord record = first;
        int count = 0;

        while (record != null){
            if(count == i)
                return record;

            ++count;
            record = record.next;
        }

        return null;
    }

    /**
     * Drops the list by unlinking the head. last keeps its old node until the next addEntry, which
     * sees first as null and resets both.
     */
    final void clear() {
        first = null;
        entryCount = 0;
    }

    /**
     * dirPath is joined straight onto basePath, so it needs its own leading separator.
     */
    final boolean hasTrackFile(String dirPath, String trackName) {
        return (new File(AppPaths.basePath + dirPath + "/" + trackName)).exists();
    }

    final String scanStages() {
        output.setLength(0);

        File filePath = new File(AppPaths.basePath + "/stage/");
        // listFiles returns null when the folder is missing or unreadable, and then the scan
        // returns an empty string.
        File[] groupDirs = filePath.listFiles();

        if (groupDirs != null) {
            // File sorts by path name, which fixes the scan order. Each row is inserted at the
            // front, so the output lists files in reverse of that order.
            Arrays.sort(groupDirs);

            for (stageDirIndex = 0; stageDirIndex < groupDirs.length; stageDirIndex++) { //iterate over stage subdirs
                if (groupDirs[stageDirIndex].isDirectory()) {
                    File sdCardPath = new File(groupDirs[stageDirIndex].toString());
                    File[] stageDirs = sdCardPath.listFiles();
                    Arrays.sort(stageDirs);

                    for (dirIndex = 0; dirIndex < stageDirs.length; dirIndex++) { //iterate over stage subdirs
                        if (stageDirs[dirIndex].isDirectory()) {
                            File sdSubDirPath = new File(stageDirs[dirIndex].toString());
                            File[] subDirFiles = sdSubDirPath.listFiles();
                            Arrays.sort(subDirFiles);

                            for (subDirIndex = 0; subDirIndex < subDirFiles.length; subDirIndex++) { //iterate over stage subdirs
                                if (subDirFiles[subDirIndex].isDirectory()) {
                                    File scoresPath = new File(subDirFiles[subDirIndex].toString());
                                    File[] scoreFiles = scoresPath.listFiles();

                                    if (scoreFiles != null) {
                                        Arrays.sort(scoreFiles);

                                        for (fileIndex = 0; fileIndex < scoreFiles.length; fileIndex++) {
                                            currentPath = scoreFiles[fileIndex].toString();

                                            // Any path containing ".txt" is taken. The name is cut
                                            // at the last '/', and stageName drops the
                                            // four-character suffix, so "s1.txt" gives "s1".
                                            if (currentPath.contains(".txt")) {
                                                fileName = currentPath.substring(currentPath.lastIndexOf('/') + 1);
                                                stageName = fileName.substring(0, fileName.length() - 4);

                                                String[] scores = AppPaths.readSplitFileAt(currentPath, "\n");
                                                // The first line is a header, and its fields 0 to 12
                                                // are read below, so it needs at least 13
                                                // comma-separated fields.
                                                String[] title = scores[0].split(",");

                                                if (scores.length != 0) {//if file isn't blank
                                                    // below any distance, so a best of 0 m is taken too
                                                    bestScore = -1f;
                                                    bestTrack = "";
                                                    // A file with only a header yields an empty track
                                                    // and "0" for time, name and tries, and parseEntries
                                                    // can still parse these as numbers.
                                                    bestTime = bestName = bestTries = "0";

                                                    // Strict greater-than keeps the first of equal
                                                    // bests. The line "trk,x,3,7,12.5" gives bestTrack
                                                    // "trk", bestTime "12.5", bestName "7" and bestTries
                                                    // "3", and a later line ending in 12.5 leaves them
                                                    // unchanged.
                                                    for (lineIndex = 1; lineIndex < scores.length; lineIndex++) {
                                                        String[] parts = scores[lineIndex].split(",");
                                                        if (Float.parseFloat(parts[parts.length - 1]) > bestScore) {
                                                            bestScore = Float.parseFloat(parts[parts.length - 1]);
                                                            bestTrack = parts[0];
                                                            bestTime = parts[parts.length - 1];
                                                            bestName = parts[parts.length - 2];
                                                            bestTries = parts[2];
                                                        }
                                                    }

                                                    row.setLength(0);

                                                    // Field order matches parseEntries: header 0 and 1,
                                                    // best track, best time, best name, header 2, best
                                                    // tries, then header 4 to 12; header 3 is not
                                                    // copied. Every field, the last included, ends in a
                                                    // comma, so records join directly and split back
                                                    // into 16 fields each.
                                                    row.append(title[0]).append(",")
                                                            .append(title[1]).append(",")
                                                            .append(bestTrack).append(",")
                                                            .append(bestTime).append(",")
                                                            .append(bestName).append(",")
                                                            .append(title[2]).append(",")
                                                            .append(bestTries).append(",")
                                                            .append(title[4]).append(",")
                                                            .append(title[5]).append(",")
                                                            .append(title[6]).append(",")
                                                            .append(title[7]).append(",")
                                                            .append(title[8]).append(",")
                                                            .append(title[9]).append(",")
                                                            .append(title[10]).append(",")
                                                            .append(title[11]).append(",")
                                                            .append(title[12]).append(",");
                                                    output.insert(0, row.toString());
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        return output.toString();
    }

    final void parseEntries(final String source) {
        String[] parts;

        if (source != null) {
            // String.split drops trailing empty strings, so the final comma adds no extra field.
            parts = source.split(",");
            lineCount = parts.length;

            // A source of four or fewer fields adds nothing. Otherwise the field count must be a
            // multiple of 16, because a short last record makes an index run past the array and
            // throw.
            if (lineCount > 4) {
                for (fileIndex = 0; fileIndex < lineCount; fileIndex += 16) {
                    // Field 3, the best time, becomes score. Field 4, the best line's
                    // second-to-last value, is parsed as the int type, and field 6, the tries,
                    // becomes attempts. A non-numeric value in any parsed slot throws
                    // NumberFormatException.
                    addEntry(
                        parts[fileIndex],
                        parts[fileIndex + 1],
                        parts[fileIndex + 2],
                        Float.parseFloat(parts[fileIndex + 3]),
                        Integer.parseInt(parts[fileIndex + 4]),
                        parts[fileIndex + 5],
                        Integer.parseInt(parts[fileIndex + 6]),
                        Float.parseFloat(parts[fileIndex + 7]),
                        Float.parseFloat(parts[fileIndex + 8]),
                        Float.parseFloat(parts[fileIndex + 9]),
                        Float.parseFloat(parts[fileIndex + 10]),
                        Float.parseFloat(parts[fileIndex + 11]),
                        Float.parseFloat(parts[fileIndex + 12]),
                        Float.parseFloat(parts[fileIndex + 13]),
                        Float.parseFloat(parts[fileIndex + 14]),
                        Float.parseFloat(parts[fileIndex + 15])
                    );
                }
            }
        }
    }
}
