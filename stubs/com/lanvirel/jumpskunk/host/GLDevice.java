/*
 * Stand-in for the OpenGL ES 1.x device (javax.microedition.khronos.opengles GL10/GL11 and their
 * extension interfaces) that GLSurfaceView would hand to the renderer; not a GL implementation.
 * Under Robolectric a GLSurfaceView never calls its renderer, so runs and tests call
 * SkunkRenderer.onSurfaceCreated/onSurfaceChanged/onDrawFrame themselves with GLDevice.create().
 * glGen* calls hand out fresh ids (1, 2, 3, ...) into the given int[] or IntBuffer; every other
 * call is ignored and returns 0, false, "" or null, so glGet* queries leave their arrays as given.
 */
package com.lanvirel.jumpskunk.host;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class GLDevice {

    private GLDevice() {
    }

    /**
     * A new device with its own id counter. The object also implements GL10, GL10Ext, GL11Ext and
     * GL11ExtensionPack, so callers may cast it to any of them.
     */
    public static GL11 create() {
        AtomicInteger nextId = new AtomicInteger(1);
        return (GL11) Proxy.newProxyInstance(GLDevice.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL11.class, GL10Ext.class, GL11Ext.class, GL11ExtensionPack.class},
                (proxy, method, args) -> answer(proxy, method, args, nextId));
    }

    private static Object answer(Object proxy, Method method, Object[] args, AtomicInteger nextId) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "GLDevice@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        if (name.startsWith("glGen") && !name.startsWith("glGenerate") && args != null && args.length >= 2) {
            int n = (Integer) args[0];
            if (args[1] instanceof int[]) {
                int[] ids = (int[]) args[1];
                int offset = (Integer) args[2];
                for (int i = 0; i < n; i++) ids[offset + i] = nextId.getAndIncrement();
            } else if (args[1] instanceof IntBuffer) {
                IntBuffer ids = (IntBuffer) args[1];
                for (int i = 0; i < n; i++) ids.put(ids.position() + i, nextId.getAndIncrement());
            }
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0.0f;
        if (type == double.class) return 0.0;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == char.class) return (char) 0;
        if (type == String.class) return "";
        return null;
    }
}
