// Stand-in for socket.io's Socket (e in a.b.b). Hands on to io.socket:socket.io-client.
package a.b.b;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class e {

    private final Socket mSocket;

    e(Socket socket) {
        mSocket = socket;
    }

    /** connected */
    public boolean e() {
        return mSocket.connected();
    }

    /** on */
    public e a(String event, final a.b.c.a_2.a_3 listener) {
        mSocket.on(event, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                listener.call(args);
            }
        });
        return this;
    }

    /** emit with an acknowledgement */
    public e a(String event, Object arg, final a_2 ack) {
        mSocket.emit(event, new Object[]{arg}, new Ack() {
            @Override
            public void call(Object... args) {
                ack.call(args);
            }
        });
        return this;
    }

    /** connect */
    public e b() {
        mSocket.connect();
        return this;
    }

    /** disconnect */
    public e d() {
        mSocket.disconnect();
        return this;
    }
}
