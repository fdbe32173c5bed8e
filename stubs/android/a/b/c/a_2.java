// Stand-in for socket.io's Emitter (a_2 in a.b.c); a_3 is its Listener.
package a.b.c;

public class a_2 {

    public interface a_3 {
        void call(Object... args);
    }
}
