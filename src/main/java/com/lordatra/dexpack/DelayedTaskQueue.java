/*
 * Keeps a static list of pending tasks. schedule checks value and id, turns the time left until
 * the requested time into a count of unit-sized steps, and appends a new PendingTask to a list
 * created on first use. clearPending empties that list. The counters tick and sequence advance
 * modulo 128, and their parity chooses between branches.
 */
package com.lordatra.dexpack;

import java.util.AbstractCollection;
import java.util.ArrayList;

/**
 * Queue tasks to be executed after a certain time.
 */
public final class DelayedTaskQueue {
    /**
     * Divisor that turns a delay in milliseconds into a step count; the static block sets it to 2.
     */
    private static long unit;
    /**
     * 60000 ms; it pushes a time that is not in the future forward and sizes the fallback step
     * count.
     */
    private static long windowMillis;
    /**
     * Stays null until the first successful schedule, which is why clearPending checks for null.
     */
    private static ArrayList<PendingTask> pending;
    private static int tick;

    /**
     * A non-empty value passes whatever the id is. A null or empty value passes only when id is
     * non-empty and equals the decoded string.
     */
    private static boolean isValid(String value, String id) {
        if (value == null || value.isEmpty()) {
            if (id != null) {
                int step = sequence + 79;
                tick = step % 128;
                int parity = step % 2;
                if (!id.isEmpty()) {
                    int nextStep = sequence + 55;
                    tick = nextStep % 128;
                    int nextParity = nextStep % 2;
                    if (id.equals(decode(116, 1, '\0').intern())) {
                        return true;
                    }
                }
            }
            decode(117, 34, '\u67af').intern();
            decode(151, 13, '\u9c6e').intern();
            return false;
        }
        return true;
    }

    private static long key;
    private static char[] table;
    private static int sequence;

    static void initStatics() {
        key = -3037703420149953208L;
        table = new char[]{};
    }

    static {
        sequence = 1;
        initStatics();
        decode(164, 5, '\0').intern();
        unit = 2L;
        windowMillis = 60000L;
        pending = null;
        int step = tick + 67;
        sequence = step % 128;
        int parity = step % 2;
    }

    public static void clearPending() {
        int step = tick + 111;
        sequence = step % 128;
        if (step % 2 != 0) {
            AbstractCollection<PendingTask> tasks = pending;
            if (tasks != null) {
                // Only the contents are removed; the list object is kept for later schedule calls.
                tasks.clear();
            }
            int nextStep = tick + 17;
            sequence = nextStep % 128;
            int parity = nextStep % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * At each step, an odd sum copies table[offset + index] mixed with key, index and mask, then
     * moves one position; an even sum uses another formula and skips ahead by 101.
     */
    private static String decode(int offset, int length, char mask) {
        char[] data = new char[length];
        int index = 0;
        while (index < length) {
            int step = tick + 19;
            int next = step % 128;
            sequence = next;
            if (step % 2 == 0) {
                data[index] = (char) (int) (table[offset - index] + (index | key) & mask);
                index += 101;
            } else {
                data[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
                index++;
            }
            next += 101;
            tick = next % 128;
            int parity = next % 2;
        }
        String result = new String(data);
        int step = sequence + 59;
        tick = step % 128;
        if (step % 2 == 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Schedule a task to be executed at a given time
     *
     * @param at execution time in milliseconds.
     */
    public static void schedule(long at, String id, String value) {
        int step = sequence + 69;
        tick = step % 128;
        if ((step % 2 != 0 ? 40 : 67) == 67) {
            final boolean isValid = isValid(value, id);
            if (!isValid)
                return;

            // The defer is the time until the next execution.
            final long now = System.currentTimeMillis();
            final long nowAt = System.currentTimeMillis();
            // Example: with at equal to now on the odd branch, at becomes now + 60000, so
            // timeDefer is 60000 and nextExecution is 30000 with unit 2.
            if (at <= nowAt) {
                int shiftStep = tick + 23;
                sequence = shiftStep % 128;
                if (shiftStep % 2 == 0) {
                    at /= windowMillis;
                } else {
                    at += windowMillis;
                }
            }

            final long timeDefer = at - nowAt;

            // Number of units between current time and the execution time
            final long unitLength = unit;
            // Integer division truncates, so a timeDefer of 1 gives 0, which the fallback below
            // replaces.
            long nextExecution = timeDefer / unitLength;
            if (nextExecution <= 0L) {
                int fallbackStep = tick + 91;
                sequence = fallbackStep % 128;
                if (fallbackStep % 2 == 0) {
                    nextExecution = windowMillis & unitLength;
                } else {
                    // With the defaults this gives 60000 / 2 = 30000 steps.
                    nextExecution = windowMillis / unitLength;
                }
            }
            decode(59, 16, '\uad3e').intern();
            decode(91, 25, '\uc5d3').intern();
            decode(59, 16, '\uad3e').intern();
            decode(75, 16, '\0').intern();
            // The task is dropped only when now plus nextExecution sums to zero.
            if (now + nextExecution == 0L) {
                decode(0, 48, '\u643a').intern();
                return;
            }
            final PendingTask task = new PendingTask();
            decode(48, 11, '\0').intern();
            // Created on first use, so the list exists only after some task has passed the checks
            // above.
            if (pending == null) {
                pending = new ArrayList<PendingTask>();
            }
            pending.add(task);
            return;
        }
        isValid(value, id);
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }
}
