package com.lordatra.dexpack;

import org.apache.http.conn.scheme.LayeredSocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * The default class for creating SSL sockets.
 */
public class TlsSocketFactory implements LayeredSocketFactory {

    private static int flowCounter = 1;
    private static int flowIndex;
    private static long cipherKey = -5865161709130209184L;
    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {
        int i = flowCounter + 41;
        flowIndex = i % 128;
        try {
            SSLContext instance = SSLContext.getInstance(
                    decode("").intern());
            TrustManagerFactory instance2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance2.init((KeyStore) null);
            instance.init(null, instance2.getTrustManagers(), null);
            if (i % 2 == 0) {
                return instance;
            }
            throw null;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private static String decode(String str) {
        Object o = str;
        if (str != null) {
            o = str.toCharArray();
            int i = flowCounter + 125;
            flowIndex = i % 128;
            int i1 = i % 2;
        }
        char[] charArray = (char[]) o;
        char[] cArr = CharPermuter.permute(cipherKey, charArray);
        // the first four chars hold the rolling key for the rest
        int i = 4;
        while (i < cArr.length) {
            cArr[i] = (char) (int) (cArr[i] ^ cArr[i % 4] ^ (i - 4) * cipherKey);
            i++;
            int i2 = flowIndex + 75;
            flowCounter = i2 % 128;
            int i3 = i2 % 2;
        }
        return new String(cArr, 4, cArr.length - 4);
    }

    @Override
    public Socket connectSocket(Socket socket, String str, int i, InetAddress inetAddress, int i2, HttpParams connectionConfig) throws IOException {
        int a = HttpConnectionParams.getConnectionTimeout(connectionConfig);
        int d = HttpConnectionParams.getSoTimeout(connectionConfig);
        InetSocketAddress inetSocketAddress = new InetSocketAddress(str, i);
        if (socket == null) {
            socket = createSocket();
        } else {
            int i3 = flowIndex + 7;
            flowCounter = i3 % 128;
            int i4 = i3 % 2;
        }
        SSLSocket sSLSocket = (SSLSocket) socket;
        if (inetAddress == null) {
            int i5 = flowIndex + 73;
            flowCounter = i5 % 128;
            if (i5 % 2 == 0) {
                throw null;
            }
            if (i2 <= 0) {
                sSLSocket.connect(inetSocketAddress, a);
                sSLSocket.setSoTimeout(d);
                return sSLSocket;
            }
        }
        if (i2 < 0) {
            int i6 = flowCounter + 97;
            flowIndex = i6 % 128;
            int i7 = i6 % 2;
            i2 = 0;
        }
        sSLSocket.bind(new InetSocketAddress(inetAddress, i2));
        sSLSocket.connect(inetSocketAddress, a);
        sSLSocket.setSoTimeout(d);
        return sSLSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        int i = flowIndex + 27;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            if (this.sslContext == null) {
                this.sslContext = createSslContext();
                int i2 = flowCounter + 61;
                flowIndex = i2 % 128;
                int i3 = i2 % 2;
            }
            return this.sslContext.getSocketFactory().createSocket();
        }
        throw null;
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        int i = flowIndex + 15;
        flowCounter = i % 128;
        int i2 = i % 2;
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
        int i1 = flowCounter + 81;
        flowIndex = i1 % 128;
        int i2 = i1 % 2;
        if (this.sslContext == null) {
            this.sslContext = createSslContext();
        }
        Socket createSocket = this.sslContext.getSocketFactory().createSocket(socket, str, i, z);
        int i4 = flowIndex + 117;
        flowCounter = i4 % 128;
        if (i4 % 2 != 0) {
            return createSocket;
        }
        throw null;
    }

    @Override
    public boolean equals(Object obj) {
        int i = flowCounter + 119;
        int i1 = i % 128;
        flowIndex = i1;
        int i2 = i % 2;
        if (obj != null) {
            i1 += 125;
            flowCounter = i1 % 128;
            int i3 = i1 % 2;
            if (obj.getClass().equals(TlsSocketFactory.class)) {
                int i4 = flowIndex + 109;
                flowCounter = i4 % 128;
                int i5 = i4 % 2;
                return true;
            }
        }
        int i6 = flowCounter + 71;
        flowIndex = i6 % 128;
        int i7 = i6 % 2;
        return false;
    }

    @Override
    public int hashCode() {
        int index = flowIndex;
        int i = index + 19;
        flowCounter = i % 128;
        int i1 = i % 2;
        int i2 = index + 9;
        flowCounter = i2 % 128;
        if (i2 % 2 != 0) {
            return 1;
        }
        throw null;
    }

}
