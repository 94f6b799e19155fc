// Stand-in for the native video engine's jallarix.engine.clip.QUserData (the engine library is not available here): a byte buffer kept with a clip or effect
package jallarix.engine.clip;

import java.io.Serializable;

public class QUserData implements Serializable {
    public int dataLen;
    private byte[] data;

    public QUserData(int length) {
        dataLen = length;
        data = new byte[length];
    }

    public byte[] getUserData() {
        return data;
    }

    public void setUserData(byte[] bytes) {
        data = bytes;
        dataLen = bytes == null ? 0 : bytes.length;
    }

    public int getUserDataLength() {
        return dataLen;
    }
}
