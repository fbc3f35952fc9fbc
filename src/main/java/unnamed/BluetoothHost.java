package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import game.WordGameCanvas;

/**
 * The side that chose New Game: searches for phones, lists them on the canvas by name, and
 * looks up the game's service on the one chosen.
 */
public final class BluetoothHost implements DiscoveryListener {

  private WordGameCanvas canvas;
  private UUID uuid;
  private DiscoveryAgent agent;
  private Hashtable devices = new Hashtable();
  private boolean searching;
  private int searchId = -1;

  public BluetoothHost(WordGameCanvas canvas, String uuid, int accessCode) {
    this.canvas = canvas;
    this.uuid = new UUID(uuid, false);
    try {
      agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
      searching = agent.startInquiry(accessCode, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Searches the device listed under this name for the game's service. */
  public void selectDevice(String name) {
    RemoteDevice device = (RemoteDevice) devices.get(name);
    try {
      if (searching) {
        agent.cancelInquiry(this);
      }
      searchId = agent.searchServices(null, new UUID[] {uuid}, device, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Cancels an inquiry or a service search that is still running. */
  public void disconnect() {
    if (searching) {
      agent.cancelInquiry(this);
    }
    if (searchId >= 0) {
      agent.cancelServiceSearch(searchId);
    }
  }

  public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
    String name;
    try {
      name = device.getFriendlyName(false);
    } catch (IOException e) {
      name = null;
    }
    if (name == null || name.length() == 0) {
      name = device.getBluetoothAddress();
    }
    devices.put(name, device);
    canvas.foundDevices.addElement(name);
  }

  public void inquiryCompleted(int discType) {
    searching = false;
  }

  public void servicesDiscovered(int transID, ServiceRecord[] records) {
    canvas.onServiceFound(records[0]);
  }

  public void serviceSearchCompleted(int transID, int respCode) {
    searchId = -1;
  }
}
