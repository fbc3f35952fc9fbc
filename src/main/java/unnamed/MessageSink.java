package unnamed;

/**
 * Takes the packets that arrive over the link.
 */
public interface MessageSink extends ConnectionListener {

  void onDataReceived(byte[] data);
}
