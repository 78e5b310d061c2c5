/*
 * Declares an empty public class in the client socket package, with no members.
 */
package NvWa.Network.Socket.Client;

public class SocketClientBase {
}
