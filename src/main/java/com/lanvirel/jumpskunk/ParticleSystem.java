/*
 * Runs small 2D particle effects as pooled, doubly linked lists of particles, each owned by an
 * emitter. Each Emitter preallocates 50 particles in a free list. Its emit methods move one or two
 * of them onto the active list, at positions and speeds drawn from shared fixed-seed tables. Its
 * update methods advance and recolor active particles and return expired ones to the free list.
 * Frame-rate values are static, so they change timing for every emitter at once, and emitting only
 * happens after startEmitting sets state, until the emitter's timer runs out.
 */
package com.lanvirel.jumpskunk;

import java.util.Random;

final class ParticleSystem {
    private static float fps;
    /**
     * 60 divided by the frame rate, so 1 at 60 fps and 2 at 30 fps; it scales per-frame speeds and
     * ages so effects last the same real time.
     */
    private static float speedScale;
    /**
     * Frame rate over 60, the inverse of speedScale, so 0.5 at 30 fps; it multiplies the dot stage
     * limits, which are counted in update calls.
     */
    private static float timeUnit;
    /**
     * Amount added to positionY on each emitSpray call: 0.005 times speedScale, set only in the
     * constructor.
     */
    private static float driftScale;
    /**
     * Ages, in update calls, at which updateDots moves a particle to its next frame; lifeLimit is
     * the age beyond which it is removed.
     */
    private static int stage1Limit;
    private static int stage2Limit;
    private static int stage3Limit;
    private static int stage4Limit;
    private static int lifeLimit;
    /**
     * Built once at class load; its constructor fills the static tables that all emitters read.
     */
    static RandomTables noiseTables = new RandomTables();
    Emitter head = null;
    Emitter tail = null;
    int emitterCount = 0;
    int slotCount = 0;

    /**
     * The stage limits and driftScale are static and computed only here, so a later setFrameRate
     * call changes speedScale and timeUnit but leaves them at their old values, and a second
     * ParticleSystem overwrites them for every instance.
     */
    ParticleSystem(double frameRate) {
        setFrameRate(frameRate);
        float unit = timeUnit;
        // At 60 fps the unit is 1, giving limits 3, 12, 13, 14 and 15; at 30 fps it is 0.5, giving
        // 1, 6, 6, 7 and 7 once the int casts truncate.
        stage1Limit = (int) (unit * 3.5);
        stage2Limit = (int) (unit * (float) 12);
        stage3Limit = (int) (unit * (float) 13);
        stage4Limit = (int) (unit * (float) 14);
        lifeLimit = (int) (unit * (float) 15);
        driftScale = speedScale * (float) 0.005;
    }

    /**
     * Links the new emitter after the current tail and counts it; the Emitter constructor stores
     * neither span, and setSpread is what sets the spans.
     */
    Emitter addEmitter(GameEnums.ParticleType type, float x, float y, float z, float spanY, float spanX) {
        Emitter emitter = new Emitter(type, x, y, z, spanX, spanY);
        emitter.next = null;
        Emitter last = tail;
        emitter.previous = last;
        if (last != null) {
            last.next = emitter;
        }
        tail = emitter;
        emitterCount++;
        return emitter;
    }

    void setFrameRate(double frameRate) {
        float value = (float) frameRate;
        fps = value;
        speedScale = (float) 60 / value;
        timeUnit = value / (float) 60;
    }

    /**
     * A pooled particle node; previous and next link it into either its emitter's free list or its
     * active list.
     */
    final class Particle {
        Particle previous;
        Particle next;
        float x;
        float y;
        float z;
        float size;
        private float velocityX;
        private float velocityY;
        /**
         * Counts update steps since spawn: whole steps for spray and dots, speedScale steps for
         * smoke; spawnParticle sets it back to 0.
         */
        private float age;
        /**
         * colorIndex is the stage value that spray and smoke updates set, and frameIndex is what
         * updateDots sets; spawnParticle resets only colorIndex.
         */
        int colorIndex;
        int frameIndex;

        private Particle() {
        }
    }

    // Pre-generated pseudo-random tables, seeded so every run produces the same pattern.
    static final class RandomTables {
        /**
         * Value ranges: fadeOffsets 0 to 0.05, riseSpeeds -0.25 to 0, angles 0 to 360, phases 0 to
         * 1, sway -0.125 to 0.125, drift 0 to 0.1, spreadOffsets -35 to 35, weights 0 to 1.
         */
        private static final float[] fadeOffsets = new float[50];
        private static final float[] riseSpeeds = new float[49];
        private static final float[] angles = new float[50];
        private static final float[] phases = new float[48];
        private static final float[] sway = new float[50];
        private static final float[] drift = new float[49];
        private static final float[] spreadOffsets = new float[50];
        private static final float[] weights = new float[48];
        int cursor;

        private RandomTables() {
            // The seed and the fill order below decide every value; reordering the loops or
            // changing a table length shifts the values of every table filled afterwards.
            Random random = new Random(1234L);
            int weightIndex = 0;
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 50) {
                    break;
                }
                fadeOffsets[idx] = random.nextFloat() * (float) 0.05;
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 49) {
                    break;
                }
                riseSpeeds[idx] = random.nextFloat() * (float) -0.25;
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 50) {
                    break;
                }
                angles[idx] = random.nextFloat() * (float) 360;
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 48) {
                    break;
                }
                phases[idx] = random.nextFloat();
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 50) {
                    break;
                }
                sway[idx] = (random.nextFloat() * (float) 0.25) - (float) 0.125;
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 49) {
                    break;
                }
                drift[idx] = random.nextFloat() * (float) 0.1;
                cursor++;
            }
            cursor = 0;
            while (true) {
                int idx = cursor;
                if (idx >= 50) {
                    break;
                }
                spreadOffsets[idx] = (random.nextFloat() * (float) 70) - (float) 35;
                cursor++;
            }
            // This loop keeps its count in weightIndex, copies it into cursor on each pass and
            // returns once 48 weights are filled.
            while (true) {
                cursor = weightIndex;
                int idx = cursor;
                if (idx >= 48) {
                    return;
                }
                weights[idx] = random.nextFloat();
                weightIndex = cursor + 1;
            }
        }
    }

    /**
     * The active list runs newest to oldest: activeHead is the last spawned node and has a null
     * next, and following previous reaches older ones. The free list runs the same way, from
     * freeHead (next null) toward freeTail.
     */
    final class Emitter {
        float originX;
        float originY;
        float spanX;
        float spanY;
        float halfSpanX;
        float halfSpanY;
        Emitter next;
        Particle cursor;
        Particle activeHead;
        Particle spareHead;
        Particle freeTail;
        Particle lastRemoved;
        private int loopIndex;
        /**
         * Read positions into the noise tables, kept between calls so successive particles get
         * different values; A wraps at 49, B at 48 and C at 47, each below the length of the
         * tables it indexes.
         */
        private int noiseIndexA;
        private int noiseIndexB;
        private int noiseIndexC;
        private int poolSize;
        float rate;
        float timer;
        int freeCount = 0;
        int activeCount = 0;
        Particle spareTail = null;
        Particle freeHead = null;
        Particle activeTail = null;
        /**
         * 0 means idle, and the emit methods then do nothing; startEmitting sets 2, which makes
         * each emit count the timer down.
         */
        int state = 0;
        float positionX;
        float positionY;
        float positionZ;
        float previousY;
        int tickA;
        int tickB;
        GameEnums.ParticleType particleType;
        Emitter previous;

        public Emitter(GameEnums.ParticleType type, float startX, float startY, float startZ, float spanX, float spanY) {
            this.positionX = startX;
            this.positionY = startY;
            this.positionZ = startZ;
            previousY = startY;
            tickA = 0;
            tickB = 0;
            particleType = type;
            previous = null;
            // Every emitter owns 50 particles, so while 50 are active, further spawns do nothing
            // until some expire.
            allocatePool(50);
        }

        // Builds the linked free list of pooled particles.
        private Particle allocatePool(int size) {
            // Each new node is placed before freeTail through previous, so freeHead stays the
            // first node, with next null. For size 50 the loop adds nodes for loopIndex 0 to 48,
            // which is 49 nodes plus the first, 50 in all.
            Particle first = new Particle();
            freeTail = first;
            freeHead = first;
            first.next = null;
            int idx = 0;
            while (true) {
                loopIndex = idx;
                if (loopIndex >= size - 1) break;
                freeTail.previous = new Particle();
                Particle current = freeTail;
                Particle newNode = current.previous;
                newNode.next = current;
                freeTail = newNode;
                idx = loopIndex + 1;
            }
            freeTail.previous = null;
            freeCount = size;
            poolSize = size;
            return freeHead;
        }

        // Takes a particle from the free list and moves it to the active list; returns null when the pool is empty.
        private Particle spawnParticle(float x, float y, float z, float velocityX, float velocityY, float size, GameEnums.ParticleType type) {
            // freeTail is borrowed to hold the taken node, which is filled and returned; when
            // freeHead is null the pool is used up and null is returned.
            Particle spawned = freeHead;
            freeTail = spawned;
            if (spawned != null) {
                spawned.x = x;
                spawned.y = y;
                spawned.z = z;
                spawned.velocityX = velocityX;
                freeTail.velocityY = velocityY;
                freeTail.size = size;
                freeTail.age = 0;
                Particle colored;
                int color;
                // Starting stage values: smoke starts at 264, its first update stage; spray starts
                // at 28, which updateSpray replaces with 32 on its first pass; other types start
                // at 32.
                if (type == GameEnums.ParticleType.SMOKE) {
                    colored = freeTail;
                    color = 264;
                } else if (type == GameEnums.ParticleType.SPRAY) {
                    colored = freeTail;
                    color = 28;
                } else {
                    colored = freeTail;
                    color = 32;
                }
                colored.colorIndex = color;
                // Pops from the free list: the next node along previous becomes freeHead and drops
                // its next link, so the free list's end stays null.
                Particle next = freeHead.previous;
                freeHead = next;
                if (next != null) {
                    next.next = null;
                }
                Particle tailNode = freeTail;
                // Pushes onto the active list as the new activeHead; the node's next is already
                // null from being freeHead, so only previous needs linking.
                Particle oldActive = activeHead;
                tailNode.previous = oldActive;
                if (oldActive != null) {
                    oldActive.next = tailNode;
                    tailNode.previous = oldActive;
                    activeHead = tailNode;
                } else {
                    activeHead = tailNode;
                    tailNode.previous = null;
                    tailNode.next = null;
                }
                freeCount--;
                activeCount++;
            }
            return freeTail;
        }

        /**
         * Moves each spray particle by its velocity once per call, with no frame-rate scaling,
         * walking from newest to oldest.
         */
        final void updateSpray() {
            for (Particle node = activeHead; (cursor = node) != null; ) {
                Particle current = cursor;
                current.x += current.velocityX;
                Particle moved = cursor;
                moved.y += moved.velocityY;
                // Age rises by 1 per call: colour 32 below 5, 36 below 16 and 40 below 22; at age
                // 22 the particle is removed, so it is drawn for 21 updates.
                cursor.age++;
                if (cursor.age < (float) 5) {
                    Particle target = cursor;
                    target.colorIndex = 32;
                } else if (cursor.age < (float) 16) {
                    Particle target = cursor;
                    target.colorIndex = 36;
                } else if (cursor.age < (float) 22) {
                    Particle target = cursor;
                    target.colorIndex = 40;
                } else {
                    // Unlinks the node. A newer neighbour takes prevNode as its previous; if the
                    // node is activeHead, the next older node becomes activeHead.
                    Particle expired = cursor;
                    lastRemoved = expired;
                    Particle prevNode = expired.previous;
                    if (prevNode != null) {
                        prevNode.next = expired.next;
                    }
                    Particle nextNode = expired.next;
                    // Either way the walk goes on from prevNode, the node before the removed
                    // one.
                    if (nextNode != null) {
                        nextNode.previous = prevNode;
                        cursor = nextNode;
                    } else {
                        Particle newActiveHead = activeHead.previous;
                        activeHead = newActiveHead;
                        if (newActiveHead != null) {
                            newActiveHead.next = null;
                        }
                    }
                    // Pushes the node onto the free list as freeHead with next null, so
                    // spawnParticle can reuse it straight away.
                    expired.next = null;
                    Particle oldFreeHead = freeHead;
                    expired.previous = oldFreeHead;
                    if (oldFreeHead != null) {
                        oldFreeHead.next = expired;
                    }
                    freeHead = expired;
                    activeCount--;
                    freeCount++;
                    node = prevNode;
                    continue;
                }
                node = cursor.previous;
            }
        }

        /**
         * Walks and unlinks the same way as updateSpray, but ages in 60 fps frames, so smoke lasts
         * the same time at any frame rate.
         */
        final void updateSmoke() {
            for (Particle node = activeHead; (cursor = node) != null; ) {
                Particle current = cursor;
                current.x += current.velocityX;
                Particle moved = cursor;
                moved.y += moved.velocityY;
                // At 60 fps age rises by 1 and the particle is removed on the 20th call, at age
                // 20; at 30 fps it rises by 2 and is removed on the 10th call.
                cursor.age += speedScale;
                if (cursor.age < (float) 8) {
                    Particle target = cursor;
                    target.colorIndex = 264;
                } else if (cursor.age < (float) 15) {
                    Particle target = cursor;
                    target.colorIndex = 268;
                } else if (cursor.age < (float) 18) {
                    Particle target = cursor;
                    target.colorIndex = 272;
                } else if (cursor.age < (float) 20) {
                    Particle target = cursor;
                    target.colorIndex = 276;
                } else {
                    Particle expired = cursor;
                    // The colour goes back to the first stage before the node returns to the pool.
                    expired.colorIndex = 264;
                    lastRemoved = expired;
                    Particle prevNode = expired.previous;
                    if (prevNode != null) {
                        prevNode.next = expired.next;
                    }
                    Particle nextNode = expired.next;
                    if (nextNode != null) {
                        nextNode.previous = prevNode;
                        cursor = nextNode;
                    } else {
                        Particle newActiveHead = activeHead.previous;
                        activeHead = newActiveHead;
                        if (newActiveHead != null) {
                            newActiveHead.next = null;
                        }
                    }
                    expired.next = null;
                    Particle oldFreeHead = freeHead;
                    expired.previous = oldFreeHead;
                    if (oldFreeHead != null) {
                        oldFreeHead.next = expired;
                    }
                    freeHead = expired;
                    activeCount--;
                    freeCount++;
                    node = prevNode;
                    continue;
                }
                node = cursor.previous;
            }
        }

        final void updateDots() {
            for (Particle node = activeHead; (cursor = node) != null; ) {
                Particle current = cursor;
                current.x += current.velocityX;
                Particle moved = cursor;
                moved.y += moved.velocityY;
                cursor.age += 1.0f;
                // Past stage4Limit no branch matches and frameIndex stays 40. With the 60 fps
                // limits a particle shows 28 at ages 1 to 2, 32 at 3 to 11, 36 at 12 and 40 at 13
                // to 15, and is removed at 16.
                if (cursor.age < (float) stage1Limit) {
                    Particle target = cursor;
                    target.frameIndex = 28;
                } else if (cursor.age < (float) stage2Limit) {
                    Particle target = cursor;
                    target.frameIndex = 32;
                } else if (cursor.age < (float) stage3Limit) {
                    Particle target = cursor;
                    target.frameIndex = 36;
                } else if (cursor.age < (float) stage4Limit) {
                    Particle target = cursor;
                    target.frameIndex = 40;
                }
                Particle expiredCheck = cursor;
                // A particle is also removed as soon as its y falls below -1, even before the age
                // limit.
                if (expiredCheck.y < -1.0f || expiredCheck.age > (float) lifeLimit) {
                    Particle dead = cursor;
                    lastRemoved = dead;
                    Particle prevNode = dead.previous;
                    if (prevNode != null) {
                        prevNode.next = dead.next;
                    }
                    Particle nextNode = dead.next;
                    if (nextNode != null) {
                        nextNode.previous = prevNode;
                        cursor = nextNode;
                    } else {
                        Particle newActiveHead = activeHead.previous;
                        activeHead = newActiveHead;
                        if (newActiveHead != null) {
                            newActiveHead.next = null;
                        }
                    }
                    dead.next = null;
                    Particle oldFreeHead = freeHead;
                    dead.previous = oldFreeHead;
                    if (oldFreeHead != null) {
                        oldFreeHead.next = dead;
                    }
                    freeHead = dead;
                    activeCount--;
                    freeCount++;
                    node = prevNode;
                    continue;
                }
                node = cursor.previous;
            }
        }

        // Returns every active particle to the free list.
        final void reset() {
            // Splices the whole active list onto the free list at once instead of moving nodes one
            // by one; state becomes 0 even when nothing is active.
            state = 0;
            Particle node = activeHead;
            if (node != null) {
                cursor = node;
                Particle last;
                // Walks back to the oldest active node, the one whose previous is null, and leaves
                // cursor on it.
                while (true) {
                    last = cursor;
                    if (last.previous == null) break;
                    cursor = last.previous;
                }
                // The oldest node links to the old freeHead, and activeHead becomes freeHead, so
                // freeHead's next stays null.
                last.previous = freeHead;
                if (freeHead != null) {
                    freeHead.next = last;
                }
                freeHead = activeHead;
                activeHead = null;
                activeCount = 0;
                // Every pooled node is now free, so the count goes back to the full pool size.
                freeCount = poolSize;
            }
        }

        /**
         * x and y become the base velocity, scaled by speedScale so a particle covers the same
         * distance per second; at 30 fps a base of 1 becomes 2 per frame.
         */
        final void setSpread(float x, float y, float width, float height) {
            originX = x * speedScale;
            originY = y * speedScale;
            spanX = width;
            spanY = height;
            // halfSpanX is minus half the width and halfSpanY is plus half the height. A width of
            // 10 gives spawn x from positionX-5 up to positionX+5; a height of 10 gives y from
            // positionY+5 up to positionY+15.
            halfSpanX = width * (float) -0.5;
            halfSpanY = -(height * (float) -0.5);
        }

        /**
         * Works like setSpread and also sets the emitter's depth.
         */
        final void setSpreadWithWidth(float x, float y, float width, float height, float depth) {
            originX = x * speedScale;
            originY = y * speedScale;
            spanX = width;
            spanY = height;
            halfSpanX = width * (float) -0.5;
            halfSpanY = -(height * (float) -0.5);
            positionZ = depth;
        }

        final void startEmitting(float rate) {
            this.rate = rate;
            // The timer counts emit calls in 60 fps frames: rate 3 at 60 fps gives 3, so four
            // calls spawn before it drops below 0; at 30 fps it gives 1.5, which allows two.
            timer = rate / speedScale;
            state = 2;
        }

        final void emitSpray() {
            if (state != 0) {
                // x and y share one weight, so spawn points lie on the line between opposite
                // corners of the area. Sway and drift add unscaled jitter to the base velocity,
                // and spreadOffsets becomes the size, which can be negative.
                spawnParticle(
                        positionX + halfSpanX + RandomTables.weights[noiseIndexC] * spanX,
                        positionY + halfSpanY + RandomTables.weights[noiseIndexC] * spanY,
                        positionZ,
                        RandomTables.sway[noiseIndexA] + originX,
                        RandomTables.drift[noiseIndexB] + originY,
                        RandomTables.spreadOffsets[noiseIndexA],
                        particleType
                );
                if (++noiseIndexA == 49) {
                    noiseIndexA = 0;
                }
                if (++noiseIndexB == 48) {
                    noiseIndexB = 0;
                }
                if (++noiseIndexC == 47) {
                    noiseIndexC = 0;
                }
                // Each spray emission raises positionY by driftScale, 0.005 at 60 fps.
                positionY += driftScale;
                if (state == 2) {
                    timer -= 1.0f;
                }
                // In state 2, once the timer goes negative the emitter turns idle and the timer is
                // cleared.
                if (timer < 0.0f) {
                    state = 0;
                    timer = 0.0f;
                }
            }
        }

        /**
         * Always spawns SMOKE, whatever particleType holds. A second particle is spawned only when
         * GameSettings.lowFrameRate is set, and the timer still counts down once per call.
         */
        final void emitSmokePair() {
            if (state != 0) {
                float baseX = positionX + halfSpanX;
                float x1 = RandomTables.weights[noiseIndexC] * spanX + baseX;
                float baseY = positionY + halfSpanY;
                float y1 = RandomTables.weights[noiseIndexC] * spanY + baseY;
                float depth = positionZ;
                // Unlike emitSpray, the random velocity parts are multiplied by speedScale, so at
                // 30 fps they are doubled per frame.
                float swayScaled = RandomTables.sway[noiseIndexA] * speedScale;
                float velocityX = originX + swayScaled;
                float driftScaled = RandomTables.drift[noiseIndexB] * speedScale;
                float velocityY = originY + driftScaled;
                float size = RandomTables.spreadOffsets[noiseIndexA];
                GameEnums.ParticleType type;
                type = GameEnums.ParticleType.SMOKE;
                GameEnums.ParticleType type1 = type;
                spawnParticle(x1, y1, depth, velocityX, velocityY, size, type);
                if (++noiseIndexA == 49) {
                    noiseIndexA = 0;
                }
                if (++noiseIndexB == 48) {
                    noiseIndexB = 0;
                }
                if (++noiseIndexC == 47) {
                    noiseIndexC = 0;
                }
                // The second particle reads the indices the first already advanced, so the pair
                // gets different values.
                if (GameSettings.lowFrameRate) {
                    float baseX2 = positionX + halfSpanX;
                    float x2 = RandomTables.weights[noiseIndexC] * spanX + baseX2;
                    float baseY2 = positionY + halfSpanY;
                    float y2 = RandomTables.weights[noiseIndexC] * spanY + baseY2;
                    float depth2 = positionZ;
                    float swayScaled2 = RandomTables.sway[noiseIndexA] * speedScale;
                    float velocityX2 = originX + swayScaled2;
                    float driftScaled2 = RandomTables.drift[noiseIndexB] * speedScale;
                    float velocityY2 = originY + driftScaled2;
                    float size2 = RandomTables.spreadOffsets[noiseIndexA];
                    spawnParticle(x2, y2, depth2, velocityX2, velocityY2, size2, type1);
                    if (++noiseIndexA == 49) {
                        noiseIndexA = 0;
                    }
                    if (++noiseIndexB == 48) {
                        noiseIndexB = 0;
                    }
                    if (++noiseIndexC == 47) {
                        noiseIndexC = 0;
                    }
                }
                if (state == 2) {
                    timer -= 1.0f;
                }
                if (timer < 0.0f) {
                    state = 0;
                    timer = 0.0f;
                }
            }
        }

        /**
         * Spawns the emitter's own particleType using the phases, fadeOffsets, riseSpeeds and
         * angles tables instead; an angle value becomes the size.
         */
        final void emitTrail() {
            // Tests state > 0 rather than != 0; the only states set here, 0 and 2, give the same
            // result either way.
            if (state > 0) {
                spawnParticle(
                        positionX + halfSpanX + RandomTables.phases[noiseIndexC] * spanX,
                        positionY + halfSpanY + RandomTables.phases[noiseIndexC] * spanY,
                        positionZ,
                        RandomTables.fadeOffsets[noiseIndexA] + originX,
                        RandomTables.riseSpeeds[noiseIndexB] + originY,
                        RandomTables.angles[noiseIndexA],
                        particleType
                );
                if (++noiseIndexA == 49) {
                    noiseIndexA = 0;
                }
                if (++noiseIndexB == 48) {
                    noiseIndexB = 0;
                }
                if (++noiseIndexC == 47) {
                    noiseIndexC = 0;
                }
                if (GameSettings.lowFrameRate) {
                    spawnParticle(
                            positionX + halfSpanX + RandomTables.phases[noiseIndexC] * spanX,
                            positionY + halfSpanY + RandomTables.phases[noiseIndexC] * spanY,
                            positionZ,
                            RandomTables.fadeOffsets[noiseIndexA] + originX,
                            RandomTables.riseSpeeds[noiseIndexB] + originY,
                            RandomTables.angles[noiseIndexA],
                            particleType
                    );
                    if (++noiseIndexA == 49) {
                        noiseIndexA = 0;
                    }
                    if (++noiseIndexB == 48) {
                        noiseIndexB = 0;
                    }
                    if (++noiseIndexC == 47) {
                        noiseIndexC = 0;
                    }
                }
                if (state == 2) {
                    timer -= 1.0f;
                }
                if (timer < 0.0f) {
                    state = 0;
                    timer = 0.0f;
                }
            }
        }
    }
}
