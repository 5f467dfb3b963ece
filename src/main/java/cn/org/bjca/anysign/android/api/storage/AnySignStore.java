package cn.org.bjca.anysign.android.api.storage;

import android.content.Context;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.core.util.Checksum;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Saved sessions in the app's files folder: one file per session id holding records, each a type
 * number (see DataObjDescripter) and an encrypted payload.
 */
public class AnySignStore {
    /** Returned when there is nothing stored under the id. */
    public static final int ERROR_NOT_FOUND = 31000904;

    private static AnySignStore instance;
    private final File folder;

    private AnySignStore(Context context) {
        folder = new File(context.getFilesDir(), "anysign");
    }

    public static synchronized AnySignStore getInstance(Context context) {
        if (instance == null) {
            instance = new AnySignStore(context);
        }
        return instance;
    }

    private File file(String id) {
        return new File(folder, Base64.encodeToString(id.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
    }

    /** Adds a record under the id; records is false when it could not be written. */
    public boolean save(String id, int type, byte[] payload, boolean replace, boolean sync) {
        if (replace) {
            delete(id, true, true);
        }
        folder.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(id), true))) {
            out.write(Checksum.toBytes(type));
            out.writeInt(payload.length);
            out.write(payload);
            if (sync) {
                out.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The records under the id as pairs: [type bytes, payload, type bytes, payload, ...]; null when none. */
    public byte[][] load(String id) {
        File f = file(id);
        if (!f.exists()) {
            return null;
        }
        ArrayList<byte[]> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            while (true) {
                byte[] type = new byte[4];
                try {
                    in.readFully(type);
                } catch (EOFException end) {
                    break;
                }
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                parts.add(type);
                parts.add(payload);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return parts.isEmpty() ? null : parts.toArray(new byte[0][]);
    }

    public boolean exists(String id) {
        return file(id).exists();
    }

    /** Removes what is stored under the id: 0, or ERROR_NOT_FOUND. */
    public int delete(String id, boolean records, boolean entry) {
        if (!(records || entry)) {
            return 0;
        }
        return file(id).delete() ? 0 : ERROR_NOT_FOUND;
    }

    public int deleteById(String id) {
        return delete(id, true, true);
    }

    /** Drops a record left half written by a failed save. */
    public void markFailed(String id, boolean keep, boolean records, boolean entry) {
        if (!keep) {
            delete(id, records, entry);
        }
    }
}
