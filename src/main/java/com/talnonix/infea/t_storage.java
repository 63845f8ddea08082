package com.talnonix.infea;

import java.io.File;

/** Text files in the app's external files folder (the SD card). */
public class t_storage {
    private final MainActivity main;

    public t_storage(MainActivity pmain) {
        main = pmain;
    }

    public void writeToSDFile(String name, String data) {
        main.writeToFile(data, new File(main.getExternalFilesDir(null), name).getPath());
    }

    public String readFromSDFile(String name) {
        return main.readFromFile(new File(main.getExternalFilesDir(null), name).getPath());
    }
}
