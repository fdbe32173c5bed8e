// Stand-in for socket.io's IO (b_2 in a.b.b) and its Options (a_2). Hands on to
// io.socket:socket.io-client.
package a.b.b;

import io.socket.client.IO;

import java.net.URISyntaxException;

public class b_2 {

    public static class a_2 {
        /** forceNew */
        public boolean a;
        /** reconnection */
        public boolean c = true;
    }

    /** socket */
    public static e a(String uri, a_2 options) throws URISyntaxException {
        IO.Options ioOptions = new IO.Options();
        ioOptions.forceNew = options.a;
        ioOptions.reconnection = options.c;
        return new e(IO.socket(uri, ioOptions));
    }
}
