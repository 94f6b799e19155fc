/*
 * Writes a boolean field on an object by reflection, including private fields, printing and
 * swallowing lookup and access errors.
 */
package viewutils;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    /**
     * 通过反射设置对象声明的 boolean 字段
     */
    public static void setBooleanField(Object target, String fieldName, boolean value) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field inherited from a
            // superclass ends in NoSuchFieldException.
            Field field = target.getClass().getDeclaredField(fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.setBoolean(target, value);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
