/*
 * Holds three lists of RunRecord in LiveData, chosen by the characters 'a' and 'b', with any other
 * character meaning the third. parse splits comma text into four-field records and passes each to
 * insertEntry, which places it by distance, higher first, with the lower score ahead on equal
 * distance, and keeps at most one entry per key. serialize writes a list back in the same
 * four-field form. The static scan fields are scratch state of insertEntry, shared by every
 * instance of the class.
 */
package com.lanvirel.jumpskunk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class ScoreViewModel extends ViewModel {


    boolean changed = false;
    private MutableLiveData<List<RunRecord>> listA = new MutableLiveData<>();
    private MutableLiveData<List<RunRecord>> listB = new MutableLiveData<>();
    private MutableLiveData<List<RunRecord>> listC = new MutableLiveData<>();

    boolean updated = false;

    static boolean found = false;
    static boolean sameScore = false;
    static int scanIndex = 0;
    static int matchIndex = 0;
    static int insertIndex = 0;

    float timeLeft;
    float bestTime;
    int bestRank;

    /**
     * Every record, the last included, is followed by a comma; a list never set gives the empty
     * string, which parse reads as no records.
     */
    String serialize(char list) {

        List<RunRecord> scores = getList(list).getValue();
        String returnString = "";

        if (scores == null) {

            return returnString;
        }

        for (RunRecord i: scores) {

            //noinspection StringConcatenationMissingWhitespace
            returnString +=
                    i.getKey() + "," +
                    i.getName() + "," +
                    i.getDistance() + "," +
                    i.getScore() + ",";
        }

        return returnString;
    }

    boolean parse(String data, boolean clear, String name, char list) {

        // split drops the trailing empty field. An empty string is read as no fields, and any
        // count that is not a multiple of four ends in ArrayIndexOutOfBoundsException. A
        // non-numeric distance or score throws NumberFormatException.
        String[] splitData = data.isEmpty() ? new String[0] : data.split(",");

        int readIndex = 0;

        updated = false;

        // With clear set the list is emptied first, and the call reports an update even when data
        // holds no records.
        if(clear){
            clear(list);
            updated = true;
        }

        while(readIndex < splitData.length) {

            // Each record takes four consecutive fields; the third is read as a float and the
            // fourth as an int.
            if( insertEntry(new RunRecord(splitData[readIndex],
                                           splitData[readIndex + 1],
                                           Float.valueOf(splitData[readIndex + 2]),
                                           Integer.valueOf(splitData[readIndex + 3])), list)) {

                updated = true;
            }

            readIndex += 4;
        }

        return updated;
    }

    /**
     * Returns true only when entry is inserted at a position in an existing list. An in-place
     * update, a dropped entry or the first entry of a list never set returns false and publishes
     * the list through setValue instead. Example: [k1 at 10, k2 at 5] with k3 at 7 stops at index
     * 1 and gives [k1, k3, k2], returning true; k2 at 8 instead raises k2 to 8 where it stands and
     * returns false.
     */
    public boolean insertEntry(RunRecord entry, char list) {

        List<RunRecord> records = getList(list).getValue();

        if(records != null) {

            found = false;
            sameScore = false;
            scanIndex = 0;
            insertIndex = -1;

            // The loop stops at the first record that shares entry's key or ranks below entry. Any
            // key match sets insertIndex to -2, so entry itself is not inserted.
            for (RunRecord record : records) {

                if (record.getKey().equals(entry.getKey())) {

                    found = true;

                    matchIndex = scanIndex;

                    if(entry.getDistance() == record.getDistance()) {

                        sameScore = true;
                        found = false;
                    }else if (entry.getDistance() > record.getDistance() &&
                            insertIndex == -1) {

                        sameScore = true;
                        record.setScore(entry.getScore());
                        record.setDistance(entry.getDistance());
                        found = false;
                    }
                    else {

                        found = false;
                        insertIndex = -2;
                        break;
                    }

                    insertIndex = -2;
                }else if ((insertIndex == -1 &&
                           (entry.getDistance() > record.getDistance() ||
                            (entry.getDistance() == record.getDistance() &&
                             entry.getScore() < record.getScore())))){

                    insertIndex = scanIndex;

                }

                if(insertIndex != -1){

                    break;
                }

                scanIndex++;
            }

            // Entry ranks above a later record with the same key: that record is removed if its
            // distance is lower, otherwise entry is dropped. Walking down from the end keeps each
            // removal from shifting indexes still to be checked.
            if(insertIndex > -1){

                for (int i = records.size() - 1; i > insertIndex; i--) {

                    if (records.get(i).getKey().equals(entry.getKey())) {

                        if (records.get(i).getDistance() < entry.getDistance()) {

                            records.remove(i);
                        } else {

                            insertIndex = -2;
                            break;
                        }
                    }
                }
            }

            // No break means entry ranks below every record, so it is appended; on an empty list
            // scanIndex is 0 and entry becomes the first.
            if(insertIndex == -1){

                insertIndex = scanIndex;
            }

            if(found) {

                records.remove(matchIndex);
            }

            if (insertIndex > -1) {

                records.add(insertIndex, entry);
                return true;
            }
        }else{

            // A list never set gets a new one holding only entry, published below.
            records = new ArrayList<>();
            records.add(entry);
        }

        MutableLiveData<List<RunRecord>> freshList;

        if(list == 'a') {

            freshList = listA;
        }else if(list == 'b'){

            freshList = listB;
        }else{

            freshList = listC;
        }

        freshList.setValue(records);

        return false;
    }

    public LiveData<List<RunRecord>> getList(char list) {

        LiveData<List<RunRecord>> records;

        if(list =='a') {

            records = (LiveData<List<RunRecord>>) listA;
        }else if(list =='b'){

            records = (LiveData<List<RunRecord>>) listB;
        }else{

            records = (LiveData<List<RunRecord>>) listC;
        }

        return records;
    }

    void clear(char list) {

        List<RunRecord> scores =  getList(list).getValue();

        if (scores == null) {

            scores = new ArrayList<>();
        }

        // Clearing any one list also resets the ranking fields and the shared found flag.
        reset();

        scores.clear();

        MutableLiveData<List<RunRecord>> clearedList;

        if(list == 'a') {

            clearedList = listA;
        }else if(list == 'b'){

            clearedList = listB;
        }else{

            clearedList = listC;
        }

        clearedList.setValue(scores);
    }

    void reset(){

        changed = false;
        found = false;

        timeLeft = 0;
        bestTime = 0;

        //worse ever score
        bestRank = 999;
    }
}
