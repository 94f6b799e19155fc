// Stand-in for the native video engine's jallarix.engine.base.StandInStore (the engine library is not available here): error codes, deep copies and the project file of the stand-in
package jallarix.engine.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import jallarix.utils.QSize;

/**
 * The stand-in's own helper: the engine's error codes, deep copies and the project file.
 * A project file is the storyboard's objects in Java serialization; values that are not
 * serializable (listeners, the engine) are left out.
 */
public final class StandInStore {
    public static final int ERR_INVALID_PARAM = 0x800002;
    public static final int ERR_INVALID_STATE = 0x800003;
    public static final int ERR_FILE_NOT_FOUND = 0x800004;
    public static final int ERR_IO = 0x800005;
    public static final int ERR_NOT_SUPPORTED = 0x800006;

    private StandInStore() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            write(value, bytes);
            return (T) read(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int save(Object value, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            write(value, out);
            return 0;
        } catch (IOException e) {
            return ERR_IO;
        }
    }

    public static Object load(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    private static void write(Object value, OutputStream out) throws IOException {
        ObjectOutputStream stream = new ObjectOutputStream(out) {
            {
                enableReplaceObject(true);
            }

            @Override
            protected Object replaceObject(Object obj) {
                if (obj instanceof QSize) {
                    return new SizeValue(((QSize) obj).mWidth, ((QSize) obj).mHeight);
                }
                return obj instanceof Serializable ? obj : null;
            }
        };
        stream.writeObject(value);
        stream.flush();
    }

    private static Object read(InputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream stream = new ObjectInputStream(in) {
            {
                enableResolveObject(true);
            }

            @Override
            protected Object resolveObject(Object obj) {
                if (obj instanceof SizeValue) {
                    return new QSize(((SizeValue) obj).width, ((SizeValue) obj).height);
                }
                return obj;
            }
        };
        return stream.readObject();
    }

    private static final class SizeValue implements Serializable {
        final int width;
        final int height;

        SizeValue(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
