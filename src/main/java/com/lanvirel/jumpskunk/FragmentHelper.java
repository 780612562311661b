/*
 * Keeps four shared Record slots and turns two of them into display state: updateRecords gives the
 * current and previous records a plural try label and a new flag, gives the previous one a rank,
 * and counts the new ones in tries. The fields are static, so every FragmentHelper shares the same
 * slots, and each constructor call replaces all four. resetRecords empties every slot but
 * bestRecord.
 */
package com.lanvirel.jumpskunk;

public class FragmentHelper {

    static Record lastRecord, currentRecord, previousRecord, bestRecord;
    static boolean pending;
    static int tries;
    static int previousTries;

    FragmentHelper(){

        lastRecord = new Record();
        currentRecord = new Record();
        previousRecord = new Record();
        bestRecord = new Record();
    }

    /**
     * Call after the records are filled: previousTries keeps the old count, and tries ends as 0, 1
     * or 2, one for each record flagged new. Example: current key k1 with 3 tries and previous key
     * k1 gives tries 1 and previous rank 1.
     */
    final void updateRecords(JumpSkunk app) {

        previousTries = tries;

        tries = 0;


        if(currentRecord.key != null && currentRecord.tries > 0) {

            currentRecord.isNew = true;

            // The try count picks the plural form and also fills the format argument; a record
            // whose tries is 0 or -1 keeps its old label.
            currentRecord.label =
                    app.getResources().getQuantityString(R.plurals.rd_try_plural,
                                                         currentRecord.tries,
                                                         currentRecord.tries);


            tries ++;
        }else{

            currentRecord.isNew = false;
        }

        if(previousRecord.key != null){

            previousRecord.label =
                    app.getResources().getQuantityString(R.plurals.rd_try_plural,
                                                         previousRecord.tries,
                                                         previousRecord.tries);

            if(currentRecord.key != null &&
               currentRecord.key.equals(previousRecord.key)) {

                previousRecord.rank = 1;
                previousRecord.isNew = false;
            }else if( lastRecord.key != null && lastRecord.bestScore == previousRecord.bestScore &&
                      lastRecord.key.equals(previousRecord.key)){

                previousRecord.rank = 2;
                previousRecord.isNew = false;
            } else{

                previousRecord.rank = 3;
                previousRecord.isNew = true;

                // Rank 3 is the only rank that counts the previous record as new.
                tries ++;
            }
        }else {

            previousRecord.rank = 0;
            previousRecord.isNew = false;
        }
    }

    final void resetRecords(){

        // clear leaves label, isNew and rank as they were.
        currentRecord.clear();
        lastRecord.clear();
        previousRecord.clear();

        tries = 0;
        previousTries = 0;
    }

    public class Record {

        String name;
        String key;
        float score;
        String detail;
        long time;
        float bestScore = -1;
        int tries = -1;
        String label;
        boolean isNew;
        short rank;

        final void set(String name, String key, float score, int tries, long time, String detail) {

            this.name = name;
            this.key = key;
            this.tries = tries;
            setScore(score);
            this.detail = detail;
            this.time = time;
        }

        final void clear(){

            this.name = null;
            this.key = null;
            this.bestScore = -1;
            this.score = -1;
            this.tries = -1;
            this.detail = null;
            this.time = 0;
        }

        /**
         * bestScore always takes the value just given, so it holds the last score set, not a
         * maximum.
         */
        final void setScore(float score) {
            this.score = score;
            bestScore = score;
        }
    }
}
