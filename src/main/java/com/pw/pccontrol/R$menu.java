package com.pw.pccontrol;

/**
 * Resource Menu<br>
 */
public final class R$menu {

    /**
     * Private so the class is never instantiated; it only holds constants. Menu IDs use type
     * 0x0a's neighbour 0x0b under package 0x7f, with entries 0x0000 to 0x0008 for the nine names
     * in order. Each value must agree with the resource table, and callers hold an inlined copy of
     * it.
     */
    private R$menu() {
    }

    /**
     * R$menu.activity_base_web<br>
     * Menu文件:activity_base_web.xml<br>
     */
    public static final int activity_base_web = 0x7f0b0000;
    /**
     * R$menu.activity_file_tasks<br>
     * Menu文件:activity_file_tasks.xml<br>
     */
    public static final int activity_file_tasks = 0x7f0b0001;
    /**
     * R$menu.activity_file_tasks_finished<br>
     * Menu文件:activity_file_tasks_finished.xml<br>
     */
    public static final int activity_file_tasks_finished = 0x7f0b0002;
    /**
     * R$menu.activity_main<br>
     * Menu文件:activity_main.xml<br>
     */
    public static final int activity_main = 0x7f0b0003;
    /**
     * R$menu.activity_pc_file_manager<br>
     * Menu文件:activity_pc_file_manager.xml<br>
     */
    public static final int activity_pc_file_manager = 0x7f0b0004;
    /**
     * R$menu.gzh_dark<br>
     * Menu文件:gzh_dark.xml<br>
     */
    public static final int gzh_dark = 0x7f0b0005;
    /**
     * R$menu.pw_cancel<br>
     * Menu文件:pw_cancel.xml<br>
     */
    public static final int pw_cancel = 0x7f0b0006;
    /**
     * R$menu.pw_manage<br>
     * Menu文件:pw_manage.xml<br>
     */
    public static final int pw_manage = 0x7f0b0007;
    /**
     * R$menu.share_dark<br>
     * Menu文件:share_dark.xml<br>
     */
    public static final int share_dark = 0x7f0b0008;

}
