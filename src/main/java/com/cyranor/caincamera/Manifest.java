/*
 * Holds one custom permission name as a compile-time string constant for other code to reference.
 */
package com.cyranor.caincamera;

public final class Manifest {

    // 自定义权限
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zidello.cameraiphone.permission.C2D_MESSAGE";
    }
}
