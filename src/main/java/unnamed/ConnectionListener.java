package unnamed;

import javax.bluetooth.ServiceRecord;

/**
 * What the Bluetooth layer tells the game about the link.
 */
public interface ConnectionListener {

  /** The service searched for was found on the chosen device. */
  void onServiceFound(ServiceRecord serviceRecord);

  /** Called with true once a link is open, so the game knows there is a peer to tell. */
  void requestDisconnect(boolean flag);
}
