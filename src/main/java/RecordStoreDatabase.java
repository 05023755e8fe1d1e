/*
 * Saves and loads player progress records in a MIDP record store by turning each record into bytes
 * with one fixed field sequence. The constructor opens or creates the store. addRecord and
 * updateRecord serialize through writeFields, and readRecord parses through readFields in the same
 * order. firstRecordId starts an enumeration held in a field that nextRecordId then advances, so
 * it must run first, and closeStore releases both the enumeration and the store. Failures are
 * printed and reported as false, -1 or null rather than thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* Database para salvar as configurações do Jogador */
public class RecordStoreDatabase {

	/**
	 * Stays null when opening fails; methods without a null check then hit an exception in their
	 * catch blocks and return their failure value.
	 */
	private RecordStore store = null;
	/**
	 * Shared by firstRecordId and nextRecordId; replaced on each firstRecordId call and destroyed
	 * by closeStore.
	 */
	private RecordEnumeration enumerator = null;

	// Ao chamar o construtor, abre o database (ou cria se ainda n existir)
	public RecordStoreDatabase(String storeName) {
		try {
			store = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			System.out.println("Erro ao abrir/criar Database");
			e.printStackTrace();
		}
	}

	public boolean updateRecord(PlayerRecord playerRecord, int recordId) {
		if (store == null)
			return false;

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);

		try {
			writeFields(playerRecord, dataStream);
			dataStream.flush();
			// setRecord replaces the bytes of an existing id, so the id must already exist or the
			// call throws and false is returned.
			store.setRecord(recordId, byteStream.toByteArray(), 0,
					byteStream.toByteArray().length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * Adiciona um jogador do estado atual ao DataBase Return: id do registro
	 * criado, ou -1 em caso de erro
	 */
	public int addRecord(PlayerRecord playerRecord) {
		if (store == null)
			return -1;
		int record = -1;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);

		try {
			writeFields(playerRecord, dataStream);
			dataStream.flush();
			// The id comes from the store, so callers must keep it to read, update or delete this
			// record later.
			record = store.addRecord(byteStream.toByteArray(), 0,
					byteStream.toByteArray().length);

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return record;

	}

	private boolean writeFields(PlayerRecord playerRecord,
			DataOutputStream dataStream) {
		if (dataStream == null || playerRecord == null)
			return false;
		boolean[][] wins = playerRecord.getWins();
		try {
			// Field order and widths here must match readFields exactly, since records carry no
			// field tags.
			dataStream.writeUTF(playerRecord.getName());
			// writeShort keeps only the low 16 bits, so readShort gives back values in
			// -32768..32767 only.
			dataStream.writeShort(playerRecord.getState());
			dataStream.writeShort(playerRecord.getEngineLevel());
			dataStream.writeShort(playerRecord.getNitroLevel());
			dataStream.writeShort(playerRecord.getWheelLevel());
			dataStream.writeInt(playerRecord.getMoney());
			dataStream.writeShort(playerRecord.getTier());

			// Always writes 4 x 3 = 12 booleans, so getWins must return at least a 4 by 3
			// array or an exception makes this return false.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					dataStream.writeBoolean(wins[i][j]);
				}
			}

			dataStream.writeInt(playerRecord.getSelected());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean closeStore() {
		try {
			// The enumeration is released before the store is closed.
			if (enumerator != null)
				enumerator.destroy();
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getRecordCount() {
		// Stays -1 when the count cannot be read, such as when the store never opened.
		int entries = -1;

		try {
			entries = store.getNumRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}

	public boolean deleteRecord(int id) {
		try {
			store.deleteRecord(id);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public PlayerRecord readRecord(int recordNumber) {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		byte[] input = null;

		try {
			// An id that was deleted or never existed throws here and makes this return null.
			input = store.getRecord(recordNumber);
			byteStream = new ByteArrayInputStream(input);
			dataStream = new DataInputStream(byteStream);
			return readFields(dataStream);
		} catch (Exception e) {
			System.out.println("Erro ao ler o buffer");
			e.printStackTrace();
			return null;
		}
	}

	private PlayerRecord readFields(DataInputStream dataStream) {
		try {
			String name = dataStream.readUTF();
			short state = dataStream.readShort();
			short engineLevel = dataStream.readShort();
			short nitroLevel = dataStream.readShort();
			short wheelLevel = dataStream.readShort();
			int money = dataStream.readInt();
			short tier = dataStream.readShort();
			boolean[][] wins = new boolean[4][3];

			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 3; j++) {
					wins[i][j] = dataStream.readBoolean();
				}
			}

			// The selected value is read last because writeFields writes it after the win
			// grid.
			PlayerRecord pRecord = new PlayerRecord(name, state,
					engineLevel, nitroLevel, wheelLevel,
					money, tier, wins);
			pRecord.setSelected(dataStream.readInt());
			return pRecord;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Starts a new enumeration in store order, releasing the one before; returns -1 when the store
	 * is empty or not open.
	 */
	public int firstRecordId() {
		try {
			if (enumerator != null)
				enumerator.destroy();
			// Because keepUpdated is false, records added after this call are not seen until
			// firstRecordId is called again.
			enumerator = store.enumerateRecords(null, null, false);
			enumerator.reset();
			// nextRecordId throws when there are no records, which the catch turns into -1.
			return enumerator.nextRecordId();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int nextRecordId() {
		try {
			// Returns -1 once the records are used up, or when firstRecordId has not been called,
			// because the enumerator is then null.
			return enumerator.nextRecordId();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
}
