package com.lordatra.dexpack;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TaskPool {

    private static final int WORKER_COUNT = 5;

    // Key and table used by decode()
    private static long decodeKey;
    private static char[] encodedChars;

    // Counters that drive the guarded branches throughout this class
    private static int cursor;
    private static int rotIndex;

    public static String logTag;

    // Port chosen by allocatePort(), -1 until then
    private int allocatedPort = -1;

    private ConnectionAcceptor dispatcher;
    private Thread[] workerThreads;
    private static PortMonitor monitorThread;
    private ConcurrentLinkedQueue<SelectorCallback> taskQueue;
    private static BlockingQueue<Integer> messageQueue;

    /**
     * Server socket channel opened by this class and handed to {@link #dispatcher}.
     */
    private ServerSocketChannel serverSocketChannel;

    private static long unflaggedTotal;
    private static long flaggedTotal;
    private static long lastObjectUpdate;
    private static int limitCode;
    private static volatile long consumedInLobby;
    private static long lastLimit;
    private AppMode configurator;
    private static String lastKey;

    static {
        rotIndex = 1;
        initDecoder();
        logTag = decode('\u7e8a', 13, 351).intern();
        lastKey = "";
        messageQueue = new ArrayBlockingQueue<>(1024);
        unflaggedTotal = 0L;
        flaggedTotal = 0L;
        lastLimit = 0L;
        limitCode = 7;
        consumedInLobby = 0L;
        lastObjectUpdate = 0L;
        int next = cursor + 7;
        rotIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public TaskPool(AppMode defaultConfig) {
        this.configure(defaultConfig);
    }

    static long setUnflaggedTotal(long value) {
        int rot = rotIndex;
        int next = rot + 5;
        cursor = next % 128;
        boolean even = next % 2 == 0;
        unflaggedTotal = value;
        if (even) {
            rot += 57;
            cursor = rot % 128;
            return value;
        }
        throw null;
    }

    static long getLastLimit() {
        int next = cursor + 29;
        int rot = rotIndex = next % 128;
        long limit = lastLimit;
        next = rot + 99;
        cursor = next % 128;
        if (next % 2 != 0) {
            int trap = 75 / 0;
            return limit;
        }
        return limit;
    }

    static long getLimitMargin() {
        int next = cursor + 113;
        rotIndex = next % 128;
        return 0L;
    }

    static long setFlaggedTotal(long value) {
        int next = cursor + 77;
        int rot = rotIndex = next % 128;
        flaggedTotal = value;
        next = rot + 83;
        cursor = next % 128;
        if (next % 2 == 0) {
            return value;
        }
        throw null;
    }

    static BlockingQueue getMessageQueue() {
        int rot = rotIndex;
        int next = rot + 101;
        cursor = next % 128;
        BlockingQueue<Integer> queue = messageQueue;
        next = rot + 23;
        cursor = next % 128;
        return queue;
    }

    static long setConsumed(long value) {
        int next = cursor + 11;
        rotIndex = next % 128;
        boolean odd = next % 2 != 0;
        consumedInLobby = value;
        if (odd) {
            next = cursor + 59;
            rotIndex = next % 128;
            return value;
        }
        throw null;
    }

    static long getConsumed() {
        int next = cursor + 39;
        rotIndex = next % 128;
        if (next % 2 != 0) {
            long consumed = consumedInLobby;
            next = cursor + 111;
            rotIndex = next % 128;
            return consumed;
        }
        throw null;
    }

    static long getFlaggedTotal() {
        int next = rotIndex + 43;
        int cur = cursor = next % 128;
        long total = flaggedTotal;
        next = cur + 39;
        rotIndex = next % 128;
        return total;
    }

    static long getUnflaggedTotal() {
        int rot = rotIndex;
        int next = rot + 19;
        cursor = next % 128;
        long total = unflaggedTotal;
        next = rot + 9;
        cursor = next % 128;
        return total;
    }

    static int getLimitCode() {
        int rot = rotIndex;
        int next = rot + 45;
        cursor = next % 128;
        int code = limitCode;
        next = rot + 23;
        cursor = next % 128;
        return code;
    }

    public final void configure(AppMode newConfig) {
        int cur = cursor;
        int next = cur + 5;
        rotIndex = next % 128;

        configurator = newConfig;

        ConnectionAcceptor acceptor = dispatcher;
        if (acceptor != null) {
            cur += 71;
            rotIndex = cur % 128;
            acceptor.setDispatcher(newConfig);
        }

        boolean changed = true;
        if (lastKey.equals(AppMode.getKey()) && lastLimit == AppMode.getLimit()) {
            next = cursor + 77;
            rotIndex = next % 128;
            if (next % 2 == 0) {
                AppMode.getObjectUpdate();
                throw null;
            }
            changed = lastObjectUpdate != AppMode.getObjectUpdate();
        }

        if (changed) {
            lastKey = AppMode.getKey();
            lastLimit = AppMode.getLimit();
            lastObjectUpdate = AppMode.getObjectUpdate();
            decode('\0', 12, 132).intern();
        }

        limitCode = AppMode.getLimitCode();
        decode('\ued48', 39, 144).intern();
        decode('\ufe01', 12, 183).intern();
        decode('\ufd29', 13, 195).intern();
        decode('\u9196', 12, 208).intern();
        decode('\0', 8, 220).intern();
    }

    /**
     * Opens the server socket channel on a free local port; the port can later be
     * obtained using {@link #getLocalPort()}
     */
    public final int allocatePort() {
        int next = cursor + 121;
        rotIndex = next % 128;
        boolean running;
        if (next % 2 != 0) {
            running = workerThreads != null;
        } else {
            Thread[] threads = workerThreads;
            int trap = 43 / 0;
            running = threads != null;
        }

        if (running) {
            throw new UnsupportedOperationException(decode('\u6c42', 26, 0).intern());
        }

        allocatedPort = pickAvailableServerSocketPort();
        decode('\0', 29, 26).intern();
        int port = allocatedPort;
        next = cursor + 43;
        rotIndex = next % 128;
        return port;
    }

    private int pickAvailableServerSocketPort() {
        int next = cursor + 117;
        rotIndex = next % 128;
        int port = -1;
        if (serverSocketChannel == null) {
            try {
                ServerSocket serverSocket = new ServerSocket(0);
                port = serverSocket.getLocalPort();
                serverSocket.close();
            } catch (Exception e) {
                port = -1;
                decode('\0', 37, 95).intern();
                e.getMessage();
                return port;
            }

            try {
                serverSocketChannel = ServerSocketChannel.open();
                serverSocketChannel.socket()
                        .bind(new InetSocketAddress(decode('\0', 9, 86).intern(), port), 128);
                next = cursor + 15;
                rotIndex = next % 128;
            } catch (Exception e) {
                decode('\0', 37, 95).intern();
                e.getMessage();
            }
        }

        return port;
    }

    public final void start() {
        int next = rotIndex + 51;
        cursor = next % 128;
        boolean running;
        if (next % 2 != 0) {
            Thread[] threads = workerThreads;
            int trap = 91 / 0;
            running = threads != null;
        } else {
            running = workerThreads != null;
        }

        if (running) {
            throw new UnsupportedOperationException(decode('\u6c42', 26, 0).intern());
        }

        decode('\ua275', 9, 55).intern();
        decode('\0', 6, 64).intern();
        decode('\u43d3', 8, 70).intern();
        taskQueue = new ConcurrentLinkedQueue<>();
        ConnectionAcceptor acceptor = dispatcher = new ConnectionAcceptor(taskQueue, configurator, serverSocketChannel);
        taskQueue.add(acceptor);
        workerThreads = new Thread[WORKER_COUNT];

        for (int i = 0; i < workerThreads.length; i++) {
            workerThreads[i] = new QueueWorker(taskQueue);
        }

        for (Thread worker : workerThreads) {
            worker.start();
        }

        (monitorThread = new PortMonitor()).start();
        decode('\0', 8, 78).intern();
        next = rotIndex + 37;
        cursor = next % 128;
        if (next % 2 == 0) {
            return;
        }

        throw null;
    }

    public final void stop() {
        int next = rotIndex + 99;
        cursor = next % 128;
        if (workerThreads == null) {
            decode('\0', 22, 228).intern();
            return;
        }

        decode('\ubf2a', 18, 250).intern();
        try {
            // A zero value makes the monitor thread finish
            enqueuePort(0);
            next = cursor + 13;
            rotIndex = next % 128;
        } catch (Exception e) {
            decode('\uf571', 40, 268).intern();
            e.getMessage();
        }

        workerThreads = null;
        taskQueue = null;
        monitorThread = null;
        decode('\0', 12, 308).intern();
        next = rotIndex + 105;
        cursor = next % 128;
        if (next % 2 == 0) {
            return;
        }

        throw null;
    }

    public static void enqueuePort(int port) {
        int next = cursor + 53;
        rotIndex = next % 128;
        if (next % 2 != 0) {
            try {
                Thread monitor = monitorThread;
                if (monitor == null || monitor.isInterrupted()) {
                    return;
                }
                messageQueue.put(port);
            } catch (InterruptedException e) {
                decode('\udab9', 31, 320).intern();
                return;
            }
            next = cursor + 75;
            rotIndex = next % 128;
            return;
        }

        throw null;
    }

    /**
     * Returns the running total of the amounts posted through {@link #enqueuePort(int)}
     */
    public static long getElapsed() {
        int next = rotIndex + 103;
        cursor = next % 128;
        long consumed = consumedInLobby;
        next = rotIndex + 5;
        cursor = next % 128;
        if (next % 2 == 0) {
            return consumed;
        }

        throw null;
    }

    public final int getLocalPort() {
        int rot = rotIndex;
        int next = rot + 29;
        cursor = next % 128;
        int port = allocatedPort;
        next = rot + 61;
        cursor = next % 128;
        return port;
    }

    // Decodes an entry of the string table
    private static String decode(char key, int length, int offset) {
        char[] result = new char[length];
        int next = rotIndex + 119;
        cursor = next % 128;
        for (int i = 0; i < length; i++) {
            next = cursor + 109;
            rotIndex = next % 128;
            result[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(result);
    }

    static void initDecoder() {
        decodeKey = 2302155341191693219L;
        encodedChars = new char[]{};
    }

    /**
     * Consumes the amounts posted through {@link #enqueuePort(int)}, keeps the running
     * totals and reports when the configured limit is exceeded
     */
    final class PortMonitor extends Thread {
        private static short[] shortTable;
        private static int monitorRotIndex = 1;
        private static int charBase = 1873804657;
        private static int lengthBase = 80;
        private static int monitorCursor;
        private static byte[] byteTable = {};
        private static int indexBase = 314950996;

        PortMonitor() {
            this((byte) 0);
        }

        private static String decodeMessage(byte mask, int length, short shift, int firstChar, int start) {
            StringBuilder builder = new StringBuilder();
            int base = lengthBase;
            int count = length + base;
            boolean fromTable = count == -1;
            if (fromTable) {
                int next = monitorCursor + 39;
                int rot = next % 128;
                monitorRotIndex = rot;
                if (next % 2 == 0) {
                    throw null;
                }
                byte[] bytes = byteTable;
                if (bytes == null) {
                    count = (short) (shortTable[indexBase + start] + base);
                } else {
                    rot += 125;
                    monitorCursor = rot % 128;
                    count = (byte) (bytes[indexBase + start] + base);
                }
            }

            if (count > 0) {
                int index = start + count - 2 + indexBase + (fromTable ? 1 : 0);
                char c = (char) (firstChar + charBase);
                builder.append(c);
                for (int i = 1; i < count; i++) {
                    byte[] bytes = byteTable;
                    short delta;
                    if (bytes != null) {
                        delta = (byte) (bytes[index] + shift);
                    } else {
                        delta = (short) (shortTable[index] + shift);
                    }
                    index--;
                    c += delta ^ mask;
                    builder.append(c);
                }
            }
            return builder.toString();
        }

        @Override
        public final void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    int next = monitorCursor + 53;
                    monitorRotIndex = next % 128;
                    int receivedValue = ((Integer) TaskPool.getMessageQueue().take()).intValue();
                    if (receivedValue == 0) {
                        break;
                    }

                    int cur = monitorCursor;
                    next = cur + 15;
                    monitorRotIndex = next % 128;
                    // The lowest bit flags the amount, the remaining bits carry it
                    int amount = receivedValue & ~1;
                    if ((receivedValue >> 32 & 1) == 1) {
                        cur += 27;
                        monitorRotIndex = cur % 128;
                        long receivedByteCounter = amount;
                        String message;
                        if (cur % 2 == 0) {
                            TaskPool.setFlaggedTotal(TaskPool.getFlaggedTotal() & receivedByteCounter);
                            TaskPool.setConsumed(TaskPool.getConsumed() & receivedByteCounter);
                            message = decodeMessage((byte) 58, 118, (short) 1, -1873804541, -314950996);
                        } else {
                            TaskPool.setFlaggedTotal(TaskPool.getFlaggedTotal() + receivedByteCounter);
                            TaskPool.setConsumed(TaskPool.getConsumed() + receivedByteCounter);
                            message = decodeMessage((byte) -99, -81, (short) 0, -1873804541, -314950996);
                        }
                        message.intern();
                        TaskPool.getFlaggedTotal();
                    } else {
                        long receivedByteCounter = amount;
                        TaskPool.setUnflaggedTotal(TaskPool.getUnflaggedTotal() + receivedByteCounter);
                        TaskPool.setConsumed(TaskPool.getConsumed() + receivedByteCounter);
                        decodeMessage((byte) 79, -81, (short) 0, -1873804541, -314950966).intern();
                        TaskPool.getUnflaggedTotal();
                        next = monitorRotIndex + 107;
                        monitorCursor = next % 128;
                    }

                    decodeMessage((byte) 78, -81, (short) 0, -1873804541, -314950938).intern();
                    TaskPool.getConsumed();
                    if (TaskPool.getLastLimit() > 0L
                            && TaskPool.getConsumed() > TaskPool.getLastLimit() + TaskPool.getLimitMargin()) {
                        AppMode.markLimitExceeded();
                        LimitHandler.handle(TaskPool.getLimitCode());
                    }
                }

                decodeMessage((byte) -77, -81, (short) 0, -1873804556, -314950917).intern();
                int next = monitorCursor + 79;
                monitorRotIndex = next % 128;
                if (next % 2 != 0) {
                    return;
                }

                throw null;
            } catch (InterruptedException e) {
                decodeMessage((byte) -28, -81, (short) 0, -1873804590, -314950889).intern();
            }
        }

        private PortMonitor(byte ignored) {}
    }
}
