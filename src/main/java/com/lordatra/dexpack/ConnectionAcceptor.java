package com.lordatra.dexpack;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Accepts connections on TaskPool's local server socket and relays each one to the gateway of
 * the current AppMode snapshot. Every relayed chunk is posted to TaskPool.enqueuePort: the
 * byte count with the lowest bit set for data coming back from the gateway.
 */
final class ConnectionAcceptor implements SelectorCallback {

    private final ConcurrentLinkedQueue<SelectorCallback> queue;
    private final ServerSocketChannel serverChannel;
    private volatile AppMode dispatcher;

    ConnectionAcceptor(ConcurrentLinkedQueue<SelectorCallback> queue, AppMode dispatcher,
                       ServerSocketChannel serverChannel) {
        this.queue = queue;
        this.dispatcher = dispatcher;
        this.serverChannel = serverChannel;
    }

    void setDispatcher(AppMode dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSelectorReady(Selector selector) {
        try {
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            Log.w(TaskPool.logTag, e);
        }
    }

    @Override
    public void onKeySelected(SelectionKey key) {
        SocketChannel client = null;
        SocketChannel upstream = null;
        try {
            client = serverChannel.accept();
            if (client == null) {
                return;
            }
            String gateway = dispatcher.gateway();
            int colon = gateway.lastIndexOf(':');
            if (colon <= 0) {
                client.close();
                return;
            }
            upstream = SocketChannel.open();
            upstream.configureBlocking(false);
            upstream.connect(new InetSocketAddress(gateway.substring(0, colon),
                    Integer.parseInt(gateway.substring(colon + 1))));
            client.configureBlocking(false);
            queue.add(new Relay(client, upstream));
        } catch (IOException | RuntimeException e) {
            Log.w(TaskPool.logTag, e);
            closeQuietly(client);
            closeQuietly(upstream);
        }
    }

    private static void closeQuietly(SocketChannel channel) {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Copies data both ways between an accepted client and its gateway connection. */
    private static final class Relay implements SelectorCallback {

        private final SocketChannel client;
        private final SocketChannel upstream;
        private final ByteBuffer buffer = ByteBuffer.allocate(16384);

        Relay(SocketChannel client, SocketChannel upstream) {
            this.client = client;
            this.upstream = upstream;
        }

        @Override
        public void onSelectorReady(Selector selector) {
            try {
                if (upstream.isConnectionPending()) {
                    upstream.register(selector, SelectionKey.OP_CONNECT, this);
                } else {
                    upstream.register(selector, SelectionKey.OP_READ, this);
                    client.register(selector, SelectionKey.OP_READ, this);
                }
            } catch (IOException e) {
                close();
            }
        }

        @Override
        public void onKeySelected(SelectionKey key) {
            try {
                if (key.isConnectable()) {
                    upstream.finishConnect();
                    key.interestOps(SelectionKey.OP_READ);
                    client.register(key.selector(), SelectionKey.OP_READ, this);
                    return;
                }
                if (!key.isReadable()) {
                    return;
                }
                SocketChannel from = (SocketChannel) key.channel();
                SocketChannel to = from == client ? upstream : client;
                buffer.clear();
                int count = from.read(buffer);
                if (count < 0) {
                    close();
                    return;
                }
                buffer.flip();
                while (buffer.hasRemaining()) {
                    to.write(buffer);
                }
                int amount = (count & ~1) | (from == upstream ? 1 : 0);
                if (amount != 0) {
                    TaskPool.enqueuePort(amount);
                }
            } catch (IOException e) {
                close();
            }
        }

        private void close() {
            closeQuietly(client);
            closeQuietly(upstream);
        }
    }
}
