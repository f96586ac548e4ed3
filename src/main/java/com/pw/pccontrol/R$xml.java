package com.pw.pccontrol;

/**
 * Resource XML<br>
 */
public final class R$xml {

    /**
     * Private so the class is never instantiated. These are type 0x0f IDs with entries 0x0000 and
     * 0x0001, and each must agree with the resource table.
     */
    private R$xml() {
    }

    /**
     * R$xml.pw_device_admin<br>
     * xml文件:pw_device_admin.xml<br>
     */
    public static final int pw_device_admin = 0x7f0f0000;
    /**
     * R$xml.pw_file_paths<br>
     * xml文件:pw_file_paths.xml<br>
     */
    public static final int pw_file_paths = 0x7f0f0001;

}
