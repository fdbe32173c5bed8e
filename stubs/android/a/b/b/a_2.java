// Stand-in for socket.io's Ack (a_2 in a.b.b).
package a.b.b;

public interface a_2 {
    void call(Object... args);
}
