/*
 * Deep-copies a Serializable object by writing it to an in-memory byte array and reading a new
 * object back from those bytes.
 */
package cn.evmevex.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BeanUtils {
    /**
     * Deep copy through serialization; null when the object can't be copied.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepClone(T obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the writer first flushes its buffered data into bytes before they are read
            // back.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(obj);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
