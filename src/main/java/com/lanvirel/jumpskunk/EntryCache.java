/*
 * Keeps a static doubly linked list of score entries, keyed by numeric id and a one-letter set
 * kind, with the newest node at the head. upsertEntry searches the list and either updates the
 * best score in place or prepends a new node. lookupEntry finds a node and flags it when its time
 * stamp is stale, or falls back to upsertEntry with a placeholder. The shared static cursor is
 * left on the returned node.
 */
package com.lanvirel.jumpskunk;

final class EntryCache {
    private static boolean matched = false;
    static CacheNode pendingEntry;

    static CacheNode head;
    static CacheNode cursor;
    static CacheNode lastEntry;
    static CacheNode recentEntry;
    static final CacheNode upsertEntry(String key, Long id, Long ts, float value, int level, String uidString, String nameString, char set, boolean dirty) {
        matched = false;
        cursor = head;
        while (cursor != null) {
            if ((cursor.id == id) && cursor.kind == set) {
                matched = true;
                // An entry is replaced by a higher value, or by an equal value at a lower level,
                // and the level must be positive. Stored 5.0 at level 3: 5.0 at level 2 replaces
                // it, while 5.0 at level 3 only clears active.
                if (level > 0 && (value > cursor.bestScore || (value == cursor.bestScore && level < cursor.rank))) {
                    cursor.bestScore = value;
                    cursor.rank = level;
                    cursor.uid = uidString;
                    cursor.name = nameString;
                    cursor.timestamp = ts;
                    cursor.active = true;
                } else {
                    cursor.active = false;
                }
                break;
            } else {
                cursor = cursor.next;
            }
        }

        if (!matched) {
            // New nodes end up active whatever dirty was, since active is set to true below.
            cursor = new CacheNode(key, id, ts, value, level, uidString, nameString, set, dirty);
            cursor.next = head;
            if (cursor.next != null) {
                cursor.next.previous = cursor;
            }
            head = cursor;
            cursor.active = true;
        }
        return cursor;
    }

    final static CacheNode lookupEntry(long id, String set, long now) {
        cursor = head;
        while (cursor != null) {
            if (cursor.id == id && set.charAt(0) == cursor.kind) {
                // A stale match is flagged and its time stamp moved to now, so a lookup within the
                // next 400000 clears the flag again.
                if (now - cursor.timestamp > 400000) {
                    cursor.flagged = true;
                    cursor.timestamp = now;
                } else {
                    cursor.flagged = false;
                }
                return cursor;
            }
            cursor = cursor.next;
        }
        // No match creates a placeholder with value and level -2 and "null" strings; id 42 with
        // set "daily" gives key "42daily" and kind 'd'.
        return upsertEntry(Long.toString(id) + set, id, now, -2, -2, "null", "null", set.charAt(0), true);
    }
    static final class CacheNode {
        // id as string followed by the set name
        String key;
        // newer and older entry in the list
        CacheNode previous;
        CacheNode next;
        String name;
        String uid;
        // entry time stamp
        long timestamp;
        // set when the entry was added or its score was improved
        boolean active;
        float weight;
        long id;
        int rank;
        // set by lookupEntry when the time stamp is older than 400000
        boolean flagged;
        char kind;
        float bestScore;

        public CacheNode(String key, Long id, Long timestamp, float bestScore, int rank, String uidString, String nameString, char kind, boolean active) {
            this.key = key;
            this.id = id;
            this.timestamp = timestamp;
            this.bestScore = bestScore;
            this.rank = rank;
            this.uid = uidString;
            this.name = nameString;
            this.kind = kind;
            this.active = active;
        }
    }


}
