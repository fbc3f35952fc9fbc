package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;

/**
 * The host's end of the link: connects to the service found and hands every packet received to
 * the game.
 */
public class BluetoothServer implements Runnable {

  protected MessageSink sink;
  protected L2CAPConnection connection;

  public BluetoothServer(MessageSink sink) {
    this.sink = sink;
  }

  /** Opens the link to the record's service and starts receiving on a thread of its own. */
  public void start(ServiceRecord record, int security) {
    try {
      connection = (L2CAPConnection) Connector.open(record.getConnectionURL(security, false));
      sink.requestDisconnect(true);
      new Thread(this).start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** Receives until the link closes. */
  public void run() {
    try {
      while (true) {
        byte[] buffer = new byte[connection.getReceiveMTU()];
        byte[] data = new byte[connection.receive(buffer)];
        System.arraycopy(buffer, 0, data, 0, data.length);
        sink.onDataReceived(data);
      }
    } catch (IOException e) {
      System.out.println("link closed: " + e.getMessage());
    }
  }

  /** Sends one packet; a missing or broken link is an IOException. */
  public void send(byte[] data) throws IOException {
    if (connection == null) {
      throw new IOException("no link");
    }
    connection.send(data);
  }

  public void stop() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
    }
  }
}
