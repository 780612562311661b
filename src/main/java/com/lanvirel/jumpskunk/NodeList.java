package com.lanvirel.jumpskunk;

/**
 * Doubly linked list of positioned 'Node' objects.
 */
final class NodeList {
    public Node head;
    public Node current;
    public Node tail;
    int count;

    /**
     * Creates an empty node list
     */
    public NodeList() {
        // tail starts as null by default and is first set by append.
        current = null;
        head = null;
        count = 0;
    }

    /**
     * Appends at the tail in constant time. The level is stored both as the node's layer and as
     * its style.
     */
    final Node append(float x, float y, float z, int type, int level) {
        Node n = new Node(x, y, z, type, level);
        // The first node becomes both head and tail.
        if (head == null) {
            head = n;
            head.prev = null;
        } else {
            n.prev = tail;
            tail.next = n;
            n.next = null;
        }
        tail = n;
        // Nodes of type 2 or 3 are counted. Nothing in this class decrements specialCount or
        // count.
        if (n.type == 2 || n.type == 3)
            specialCount++;
        n.style = level;
        count++;
        return n;
    }

    int specialCount = 0;

    /**
     * A single node in the list
     */
    final class Node {
        final float x, y, z;
        int layer = 0;
        /**
         * Scale of this node (always 1)
         */
        final float scale;
        int type;
        public int state = 0;
        int style = 0;

        /**
         * Creates a node
         *
         * @param x     X position
         * @param y     Y position
         * @param z     Z position
         * @param type  Type of this node
         * @param layer Layer of this node
         */
        public Node(float x, float y, float z, int type, int layer) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.type = type;
            this.layer = layer;
            this.scale = 1f;
            prev = null;
            next = null;
        }

        public Node prev;
        public Node next;
    }

}
