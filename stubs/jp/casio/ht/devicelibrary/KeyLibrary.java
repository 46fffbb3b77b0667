package jp.casio.ht.devicelibrary;

/** Stand-in for the Casio handheld device library's key settings (device SDK; no registry serves it). */
public class KeyLibrary {
    public int clearLaunchApplication(int key) {
        return 0;
    }

    public int setDefaultKeyCode(int key) {
        return 0;
    }

    public int setFnDefaultKeyCode(int key) {
        return 0;
    }

    public int setUserKeyCode(int key, int keyCode) {
        return 0;
    }
}
