package Obnedor;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Test helper: runs the MIDlet Obnedor_2 in MicroEmulator without a window (record stores in
 * memory) and presses its keys as a user would.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

	/** Record stores in memory with the free room that a test gives them (-1: as much as memory has). */
	static final class Storage extends MemoryRecordStoreManager {
		int room = -1;

		public int getSizeAvailable(RecordStoreImpl store) {
			return room < 0 ? super.getSizeAvailable(store) : room;
		}
	}

	static final Storage STORAGE = new Storage();

	final Obnedor_2 midlet;
	final MainCanvas canvas;

	private Phone(Obnedor_2 midlet) {
		this.midlet = midlet;
		this.canvas = midlet.canvas;
	}

	/** Starts the app on empty record stores. */
	static Phone fresh() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] {"--appclassloader", "system", "Obnedor.Obnedor_2"});
			current(null).stop();
			((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(STORAGE);
		} else {
			stopRunning();
		}
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		STORAGE.room = -1;
		return restart();
	}

	/** Starts the app again on the record stores it left, as after a restart of the phone. */
	static Phone restart() throws Exception {
		Object old = stopRunning();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Phone phone = current(old);
		phone.waitIdle();
		return phone;
	}

	private static Object stopRunning() {
		Object running = MIDletBridge.getCurrentMIDlet();
		if (running instanceof Obnedor_2 && MIDletBridge.getMIDletContext((Obnedor_2) running) != null) {
			new Phone((Obnedor_2) running).stop();
		}
		return running;
	}

	private static Phone current(Object old) throws Exception {
		for (int i = 0; i < 500; i++) {
			Object m = MIDletBridge.getCurrentMIDlet();
			if (m != old && m instanceof Obnedor_2 && ((Obnedor_2) m).canvas != null) {
				return new Phone((Obnedor_2) m);
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	private void stop() {
		MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
	}

	/** Presses and releases each key in turn, waiting for the app after each. */
	Phone press(int... keys) throws Exception {
		for (int key : keys) {
			canvas.keyPressed(key);
			canvas.keyReleased(key);
			waitIdle();
		}
		return this;
	}

	/** Moves the cursor of the list on show to the row that starts with the text, and selects it. */
	Phone choose(String row) throws Exception {
		for (int i = 0; i < 200; i++) {
			Paginator page = page();
			String text = ((ItemImage) page.getItems().elementAt(page.getCursor() - 1)).getText();
			if (text.startsWith(row)) {
				return press(OK);
			}
			press(DOWN);
		}
		throw new AssertionError("no row " + row + " in " + rows());
	}

	/** Types the text into the TextBox on show and confirms it with Ok. */
	Phone type(String text) throws Exception {
		TextBox box = (TextBox) get("textBox");
		box.setString(text);
		canvas.commandAction((Command) get("okCommand"), box);
		waitIdle();
		return this;
	}

	/** A field of the canvas that the canvas keeps to itself. */
	Object get(String name) throws Exception {
		Field field = MainCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	int state() {
		return canvas.screenState;
	}

	/** The text of the dialog on show. */
	String text() {
		return canvas.currentDialog.getText();
	}

	Paginator page() {
		return (Paginator) canvas.screenStack.lastElement();
	}

	/** The rows of the list on show. */
	Vector rows() {
		Vector rows = new Vector();
		Vector items = page().getItems();
		for (int i = 0; i < items.size(); i++) {
			rows.addElement(((ItemImage) items.elementAt(i)).getText());
		}
		return rows;
	}

	/** Accepts the licence on the first start and declines the tutorial: the root menu. */
	Phone firstStart() throws Exception {
		return press(OK, BACK);
	}

	/** From the root menu: opens the database's top folder (state 220). */
	Phone open(String database) throws Exception {
		choose("Správa").choose(database).choose("Otevřít");
		if (state() == 208) {
			press(OK);
		}
		return this;
	}

	/** From a folder list: learns its new cards, each graded 1, up to the summary (state 125). */
	Phone learnNew(String folder) throws Exception {
		choose(folder).choose("UČIT SE").choose("Učit se nové").press(OK);
		while (state() == 120) {
			press(OK, OK, OK);
		}
		return this;
	}

	/** Waits until the app's own threads (card loading, sync) have finished. */
	void waitIdle() throws Exception {
		for (int i = 0; i < 1500; i++) {
			Thread.sleep(2);
			Thread loader = (Thread) get("loaderThread");
			boolean loading = loader != null && loader.isAlive();
			if (!loading && !((Boolean) get("busy")).booleanValue() && midlet.pendingKey == -1000 && (canvas.store == null || canvas.store.busy != 1)) {
				return;
			}
			Thread.sleep(8);
		}
		throw new IllegalStateException("the app stayed busy");
	}
}
