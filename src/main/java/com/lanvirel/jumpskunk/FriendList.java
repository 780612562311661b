/*
 * Keeps friends in a doubly linked list where each new entry is prepended at head, so position 0
 * is the newest. Full entries (hash, name, dob, alias) come from the friends file through load,
 * and toSaveString writes them back in the same four-field comma layout. Simple entries (hash,
 * username, phone) come from loadPairs. Each add walks the list first and skips a duplicate. The
 * found flag and the save builder are static, so every instance shares them.
 */
package com.lanvirel.jumpskunk;

public class FriendList {
    Friend cursor;
    int count;
    Friend head;
    int index;
    private static boolean found;
    private static StringBuilder builder;

    static {
        builder = new StringBuilder();
    }

    FriendList() {
    }

    final Friend addEntry(String hash, String name, String dob, String alias) {
        // A duplicate means the same alias and hash; it returns null and leaves count unchanged.
        found = false;
        cursor = head;
        while (cursor != null) {
            if (cursor.alias.equals(alias) && cursor.hash.equals(hash)) {
                found = true;
                break;
            }
            cursor = cursor.next;
        }
        cursor = null;
        if (!found) {
            cursor = new Friend(hash, name, dob, alias);
            Friend temp = head;
            cursor.next = temp;
            if (temp != null) {
                temp.previous = cursor;
            }
            head = cursor;
            count++;
        }
        return cursor;
    }

    final Friend addSimpleEntry(String hash, String username, String phone) {
        found = false;
        cursor = head;
        while (cursor != null) {
            // Here the duplicate key is phone plus hash.
            if (cursor.phone.equals(phone) && cursor.hash.equals(hash)) {
                found = true;
                break;
            }
            cursor = cursor.next;
        }
        cursor = null;
        if (!found) {
            cursor = new Friend(hash, username, phone);
            Friend temp = head;
            cursor.next = temp;
            if (temp != null) {
                temp.previous = cursor;
            }
            head = cursor;
            count++;
        }
        return cursor;
    }

    /**
     * Only head and count are reset; cursor may still point at an old node until the next walk.
     */
    final void clear() {
        head = null;
        count = 0;
    }

    /**
     * Shares GameEnums.buffer; each alias is followed by a comma ("a,b,"), and an empty list gives
     * "".
     */
    final String joinNames() {
        GameEnums.buffer.setLength(0);
        for (cursor = head; cursor != null; cursor = cursor.next) {
            GameEnums.buffer.append(cursor.alias).append(",");
        }
        return GameEnums.buffer.toString();
    }

    final String toSaveString() {
        builder.setLength(0);
        Friend friend = head;
        while (friend != null) {
            builder.append(friend.hash).append(",").append(friend.name).append(",").append(friend.dob).append(",").append(friend.alias).append(",");
            friend = friend.next;
        }
        return builder.toString();
    }

    final FriendList load() {
        String[] data = AppPaths.readSplitFile("config/", "friends.txt", ",");
        // A file with no content splits to one empty string, which this check skips; otherwise
        // items are taken four at a time.
        if ((data != null) && (data.length != 0) && (data[0].length() > 0)) {
            index = 0;
            // Because addEntry prepends, friends end up in reverse file order.
            while (index < data.length) {
                addEntry(data[index], data[index + 1], data[index + 2], data[index + 3]);
                index += 4;
            }
        }
        return this;
    }

    /**
     * Walks from head counting steps; a negative or too-large pos returns null.
     */
    final Friend getAt(int pos) {
        int index = 0;
        Friend friend = head;
        while (friend != null) {
            if (index == pos) {
                return friend;
            }
            index++;
            friend = friend.next;
        }
        return null;
    }

    final void loadPairs(String hash, String data) {
        String[] pairs = data.split(",");
        index = 0;
        // Stops before a lone trailing item: for "a,1,b" index 0 adds (a, 1), then 2 < 2 fails and
        // b is dropped.
        while (index < pairs.length - 1) {
            addSimpleEntry(hash, pairs[index], pairs[index + 1]);
            index += 2;
        }
    }

    public final class Friend {
        int status;
        String name;
        String dob;
        String alias;
        String hash;
        String phone;
        Friend next;
        Friend previous;

        /**
         * The second argument goes to dob and the third to phone, while name and alias stay null,
         * so a username from addSimpleEntry is kept in dob.
         */
        Friend(String hash, String dob, String alias) {
            this.status = 0;
            this.hash = hash;
            this.dob = dob;
            this.phone = alias;
        }

        Friend(String hash, String name, String dob, String alias) {
            this.status = 0;
            this.hash = hash;
            this.name = name;
            this.dob = dob;
            this.alias = alias;
        }
    }
}
