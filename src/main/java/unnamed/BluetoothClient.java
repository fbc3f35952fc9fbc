package unnamed;

import java.io.IOException;

import javax.bluetooth.L2CAPConnectionNotifier;
import javax.microedition.io.Connector;

/**
 * The side that chose Join: offers the game's service at the url, waits for one peer on a
 * thread of its own, then receives like the host's end.
 */
public final class BluetoothClient extends BluetoothServer {

  private L2CAPConnectionNotifier service;

  public BluetoothClient(MessageSink sink, String url) {
    super(sink);
    try {
      service = (L2CAPConnectionNotifier) Connector.open(url);
      new Thread(this).start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void run() {
    try {
      connection = service.acceptAndOpen();
      sink.requestDisconnect(true);
    } catch (IOException e) {
      System.out.println("service closed: " + e.getMessage());
      return;
    }
    super.run();
  }

  /** Closes the service and the link. */
  public void disconnect() {
    try {
      if (service != null) {
        service.close();
      }
    } catch (IOException e) {
    }
    stop();
  }
}
