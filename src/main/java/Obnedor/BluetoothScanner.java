/*
 * Finds a Bluetooth service matching one fixed UUID and passes its connection URL, or an
 * "error_0x" code, to a TextListener through reportStatus. The constructor starts a general
 * inquiry, and deviceDiscovered gathers the devices it reports. inquiryCompleted then starts one
 * service search per device, and serviceSearchCompleted tracks each transaction in searchIds until
 * none is open. Searches the stack refuses while others are running are marked -2 and retried
 * whenever a search completes.
 */
package Obnedor;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BluetoothScanner implements DiscoveryListener {

	private static final UUID serviceUuid = new UUID(
			"16D80E649DC44a6aB2FE3C857AB009D2", false);
	private TextListener listener = null;
	private DiscoveryAgent agent = null;
	private UUID[] uuidFilter;
	private Vector devices = new Vector();
	private Vector services = new Vector();
	/**
	 * One slot per entry of devices, at the same index: the transaction ID while a search runs, -2
	 * while a search waits for a retry, -1 once it has finished or been given up.
	 */
	private int[] searchIds;
	private int[] pending = null;
	private String status = null;

	BluetoothScanner(TextListener aListener) {
		listener = aListener;
		uuidFilter = new UUID[1];

		uuidFilter[0] = serviceUuid;

		try {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			agent.startInquiry(DiscoveryAgent.GIAC, this);
		} catch (BluetoothStateException e) {
			System.err.println("Can't initialize bluetooth: " + e);
			status = "error_00";
			reportStatus();
		}
	}

	public final void deviceDiscovered(final RemoteDevice aDevice, final DeviceClass aCoD) {
		// indexOf compares with equals, so a device reported more than once is kept once.
		if (devices.indexOf(aDevice) == -1) {
			devices.addElement(aDevice);
		}
	}

	public final synchronized void inquiryCompleted(final int aCode) {
		switch (aCode) {
		case DiscoveryListener.INQUIRY_COMPLETED:
			if (devices.size() == 0) {
				status = "error_03";
				reportStatus();
			} else {
				services.removeAllElements();
				searchIds = new int[devices.size()];
				boolean sendRequest = false;
				for (int i = 0; i < devices.size(); i++) {
					RemoteDevice device = (RemoteDevice) devices.elementAt(i);
					try {
						searchIds[i] = agent.searchServices(null, uuidFilter, device, this);
						sendRequest = true;
					} catch (BluetoothStateException e) {
						System.err.println("Can't search services for: "
								+ device.getBluetoothAddress() + " due to " + e);
						// started again when a running search completes
						searchIds[i] = sendRequest ? -2 : -1;
					}
				}
				// When not a single search could start, no serviceSearchCompleted call will
				// follow, so the failure has to be reported here.
				if (!sendRequest) {
					status = "error_05";
					reportStatus();
				}
				return;
			}
			break;
		case DiscoveryListener.INQUIRY_TERMINATED:
			status = "error_02";
			// A terminated or failed inquiry clears the list, so a later inquiry starts from
			// nothing.
			devices.removeAllElements();
			reportStatus();
			break;
		case DiscoveryListener.INQUIRY_ERROR:
			status = "error_01";
			devices.removeAllElements();
			reportStatus();
			break;
		default:
			System.err
					.println("system error: unexpected device discovery code: " + aCode);
			status = "error_04";
			devices.removeAllElements();
			reportStatus();
		}
	}

	public final void servicesDiscovered(final int aTrId, final ServiceRecord[] aServices) {
		for (int i = 0; i < aServices.length; i++) {
			services.addElement(aServices[i]);
		}
	}

	public final synchronized void serviceSearchCompleted(final int aTrId, final int aCode) {
		int index = -1;
		for (int i = 0; i < searchIds.length; i++) {
			if (searchIds[i] == aTrId) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			System.err.println("Unexpected transaction index: " + aTrId);
		} else {
			searchIds[index] = -1;
		}
		// Retries run before the check below, so a search that starts now puts its transaction ID
		// in its slot and the scan stays open.
		startDeferredSearches();
		for (int i = 0; i < searchIds.length; i++) {
			// Any slot other than -1, including a waiting -2, means results may still come.
			if (searchIds[i] != -1) return;
		}
		if (services.size() > 0) {

			// Only the first record found across all devices is used, and its URL goes out as the
			// status text.
			status = ((ServiceRecord) services.elementAt(0)).getConnectionURL(
					ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			reportStatus();
		} else {
			status = "error_06";
			reportStatus();
		}
	}

	private void startDeferredSearches() {
		for (int i = 0; i < searchIds.length; i++) {
			if (searchIds[i] != -2) {
				continue;
			}
			RemoteDevice device = (RemoteDevice) devices.elementAt(i);
			try {
				searchIds[i] = agent.searchServices(null, uuidFilter, device, this);
			} catch (BluetoothStateException e) {
				// The stack still refuses. If another search is running, its completion retries
				// this one; if none is, nothing would, so this device is dropped.
				for (int j = 0; j < searchIds.length; j++) {
					if (searchIds[j] != -1 && searchIds[j] != -2) {
						// tried again when a running search completes
						return;
					}
				}
				System.err.println("Can't search services for: "
						+ device.getBluetoothAddress() + " due to " + e);
				searchIds[i] = -1;
			}
		}
	}

	private void reportStatus() {
		listener.onText(status);
	}
}
